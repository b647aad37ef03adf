package altera.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The host tool's ini settings: key=value lines, where # starts a comment.
 */
public class ReadINI {
    private final Map<String, String> settings = new HashMap<String, String>();

    /**
     * Reads iniFile or, when that is null, settings.ini in the installation's root folder. No
     * installation or no file means no settings.
     */
    public ReadINI(QuartusExecutables qexec, String iniFile) {
        File file = iniFile != null ? new File(iniFile)
                : qexec != null ? new File(qexec.getRootDir(), "settings.ini") : null;
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int comment = line.indexOf('#');
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                int equals = line.indexOf('=');
                if (equals > 0) {
                    settings.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The setting's value, or null when it is unset. */
    public String getValue(String key) {
        return settings.get(key);
    }

    private boolean isOn(String key) {
        String value = settings.get(key);
        return value != null && (value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true") || value.equals("1"));
    }

    public boolean isNonAfiEnabled() {
        return isOn("non_afi_enabled");
    }

    public boolean isQDREnabled() {
        return isOn("qdr_enabled");
    }

    public boolean isStratix3Ddr3NonLevellingAfiSequencerAllowed() {
        return isOn("stratix3_ddr3_non_levelling_afi_sequencer_allowed");
    }
}
