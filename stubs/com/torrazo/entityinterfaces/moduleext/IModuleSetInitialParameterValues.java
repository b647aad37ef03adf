// Stand-in for the host tool (a CAD system that is not rebuilt here): only the members the plug-in calls.
package com.torrazo.entityinterfaces.moduleext;

public interface IModuleSetInitialParameterValues {

    /** The tool that the module is edited in. */
    enum EToolContext {
        STANDALONE, SOPC_BUILDER
    }
}
