/*
 * Static helpers over EDeviceFamily: reading a family from any object's text, and testing for the
 * Stratix III group.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;

public final class DeviceFamilyTool {

    private DeviceFamilyTool() {
    }

    /** The family named by the value's text, read as Utils.deviceFamilyFromAnything reads it. */
    public static EDeviceFamily valueOf(Object family) {
        // A null argument throws NullPointerException here, before any text is parsed.
        return Utils.deviceFamilyFromAnything(family.toString());
    }

    public static boolean isStratix3Family(EDeviceFamily family) {
        // Four families count; all others return false.
        switch (family) {
            case STRATIXIII:
            case STRATIXIV:
            case HARDCOPYIII:
            case HARDCOPYIV:
                return true;
            default:
                return false;
        }
    }
}
