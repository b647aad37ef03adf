package altera.util;

import java.io.File;

/**
 * The host tool's installation, found through the environment variable QUARTUS_ROOTDIR.
 */
public class QuartusExecutables {
    private final File rootDir;

    private QuartusExecutables(File rootDir) {
        this.rootDir = rootDir;
    }

    /** Null when QUARTUS_ROOTDIR is unset or names no folder. */
    public static QuartusExecutables getDefaultQuartusExecutables() {
        String root = System.getenv("QUARTUS_ROOTDIR");
        if (root == null || !new File(root).isDirectory()) {
            return null;
        }
        return new QuartusExecutables(new File(root));
    }

    public File getRootDir() {
        return rootDir;
    }
}
