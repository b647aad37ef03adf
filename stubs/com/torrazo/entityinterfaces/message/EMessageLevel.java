// Stand-in for the host tool (a CAD system that is not rebuilt here): only the members the plug-in calls.
package com.torrazo.entityinterfaces.message;

public enum EMessageLevel {
    Error, CriticalWarning, Warning, Info
}
