/*
 * Maps device families to display names through a fixed table, parses families and speed grades
 * from text, and turns plain text into host messages at a chosen level. The same table feeds
 * deviceFamilyFromAnything and quartusDeviceName, so a family absent from it has no display name.
 * Each message helper builds one message and hands it to the logger through send.
 */
package altera.util;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.ESpeedGrade;
import com.torrazo.sopcmodel.util.Message;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device family and speed grade conversions, and the messages the parameter groups report.
 */
public final class Utils {
    /**
     * Families not put here have no entry, so quartusDeviceName returns null for them.
     */
    private static final Map<EDeviceFamily, String> DEVICE_NAMES = new EnumMap<EDeviceFamily, String>(EDeviceFamily.class);
    static {
        DEVICE_NAMES.put(EDeviceFamily.HARDCOPYII, "HardCopy II");
        DEVICE_NAMES.put(EDeviceFamily.STRATIXII, "Stratix II");
        DEVICE_NAMES.put(EDeviceFamily.STRATIXIIGX, "Stratix II GX");
        DEVICE_NAMES.put(EDeviceFamily.STRATIXIIGXLITE, "Stratix II GX Lite");
        DEVICE_NAMES.put(EDeviceFamily.STRATIXIII, "Stratix III");
        DEVICE_NAMES.put(EDeviceFamily.STRATIXIV, "Stratix IV");
        DEVICE_NAMES.put(EDeviceFamily.HARDCOPYIII, "HardCopy III");
        DEVICE_NAMES.put(EDeviceFamily.HARDCOPYIV, "HardCopy IV");
        DEVICE_NAMES.put(EDeviceFamily.CYCLONEIII, "Cyclone III");
        DEVICE_NAMES.put(EDeviceFamily.TARPON, "Cyclone III LS");
        DEVICE_NAMES.put(EDeviceFamily.STINGRAY, "Cyclone IV GX");
        DEVICE_NAMES.put(EDeviceFamily.CYCLONEIVE, "Cyclone IV E");
        DEVICE_NAMES.put(EDeviceFamily.ARRIAII, "Arria II GX");
    }

    private Utils() {
    }

    /**
     * The family named by its display name or its constant name, case and spaces ignored, e.g.
     * "Stratix III" or "STRATIXIII". An unknown name throws IllegalArgumentException.
     */
    public static EDeviceFamily deviceFamilyFromAnything(String family) {
        String wanted = withoutSpaces(family);
        for (EDeviceFamily candidate : EDeviceFamily.values()) {
            // The constant name is tried before the display name. For example, "stratix iii"
            // becomes "STRATIXIII" and matches STRATIXIII by name, while "Cyclone III LS" matches
            // TARPON only through its display name.
            if (candidate.name().equals(wanted) || withoutSpaces(DEVICE_NAMES.get(candidate)).equals(wanted)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("Unknown device family \"" + family + "\"");
    }

    private static String withoutSpaces(String text) {
        // Only plain spaces are removed, and upper-casing with Locale.ROOT keeps the result
        // independent of the default locale.
        return text.replace(" ", "").toUpperCase(Locale.ROOT);
    }

    public static String quartusDeviceName(EDeviceFamily family) {
        return DEVICE_NAMES.get(family);
    }

    /** "2" gives SG_2. */
    public static ESpeedGrade speedGradeFromString(String speedGrade) {
        // Surrounding blanks are trimmed; text that names no SG_ constant throws
        // IllegalArgumentException from valueOf.
        return ESpeedGrade.valueOf("SG_" + speedGrade.trim());
    }

    /** SG_2 gives "2". */
    public static String speedGradeToString(ESpeedGrade speedGrade) {
        // Drops the first three characters of the constant name, the length of "SG_".
        return speedGrade.name().substring("SG_".length());
    }

    public static String paramS(IModule module, String name) {
        return module.getValueString(name);
    }

    /**
     * The module argument is not used by any of these helpers; the message carries only its level
     * and the text.
     */
    public static void error(IMessageLogger logger, IModule module, String text) {
        send(logger, EMessageLevel.Error, text);
    }

    public static void error(IMessageLogger logger, String text) {
        send(logger, EMessageLevel.Error, text);
    }

    public static void criticalWarning(IMessageLogger logger, IModule module, String text) {
        send(logger, EMessageLevel.CriticalWarning, text);
    }

    public static void warning(IMessageLogger logger, IModule module, String text) {
        send(logger, EMessageLevel.Warning, text);
    }

    public static void info(IMessageLogger logger, IModule module, String text) {
        send(logger, EMessageLevel.Info, text);
    }

    public static void info(IMessageLogger logger, String text) {
        send(logger, EMessageLevel.Info, text);
    }

    private static void send(IMessageLogger logger, EMessageLevel level, String text) {
        // Every message gets EMessageID.Other, and only its level and text are set before the
        // logger receives it.
        Message message = Message.create(EMessageID.Other);
        message.setLevel(level);
        message.setProblemDescription(text);
        logger.receiveMessage(message);
    }
}
