/*
 * Unchecked exception whose message names the family it was thrown for.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;

public class UnsupportedDeviceFamily extends RuntimeException {

    public UnsupportedDeviceFamily(EDeviceFamily family) {
        super("Unsupported device family " + family);
    }
}
