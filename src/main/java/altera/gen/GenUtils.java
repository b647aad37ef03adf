/*
 * Static tests that group device families: one defers to DeviceFamilyTool, the other lists its
 * families in a switch.
 */
package altera.gen;

import altera.util.DeviceFamilyTool;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;

public final class GenUtils {

    private GenUtils() {
    }

    /** The Stratix III-type I/O is exactly that of the Stratix III family. */
    public static boolean hasStratixIIITypeIOR(EDeviceFamily family) {
        return DeviceFamilyTool.isStratix3Family(family);
    }

    public static boolean isCycloneIIISeries(EDeviceFamily family) {
        // A null family throws NullPointerException, as any switch on an enum does; every family
        // not listed returns false.
        switch (family) {
            case CYCLONEIII:
            case TARPON:
            case STINGRAY:
            case CYCLONEIVE:
                return true;
            default:
                return false;
        }
    }
}
