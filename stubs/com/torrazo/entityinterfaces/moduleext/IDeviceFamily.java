// Stand-in for the host tool (a CAD system that is not rebuilt here): only the members the plug-in calls.
package com.torrazo.entityinterfaces.moduleext;

public interface IDeviceFamily {

    enum EDeviceFamily {
        HARDCOPYII, STRATIXII, STRATIXIIGX, STRATIXIIGXLITE,
        STRATIXIII, STRATIXIV, HARDCOPYIII, HARDCOPYIV,
        CYCLONEIII, TARPON, STINGRAY, CYCLONEIVE, ARRIAII
    }

    enum ESpeedGrade {
        SG_2, SG_3, SG_6
    }
}
