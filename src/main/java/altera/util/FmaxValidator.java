package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.ESpeedGrade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks a memory clock against the frequency table, fmax_table.txt beside this class: the
 * highest frequency per family, speed grade and memory type on the top/bottom and the left/right
 * I/O banks, and the lowest frequency per family and memory type.
 */
public class FmaxValidator {
    private static final String TABLE = "fmax_table.txt";

    /** Top/bottom and left/right maximum, in MHz. */
    private final Map<String, double[]> fmax = new HashMap<String, double[]>();
    private final Map<String, Double> fmin = new HashMap<String, Double>();

    public FmaxValidator() throws IOException {
        InputStream in = FmaxValidator.class.getResourceAsStream(TABLE);
        if (in == null) {
            throw new IOException("Frequency table " + TABLE + " not found");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("fmax")) {
                    fmax.put(key(EDeviceFamily.valueOf(f[1]), Utils.speedGradeFromString(f[2]), EMemoryType.valueOf(f[3])),
                            new double[]{Double.parseDouble(f[4]), Double.parseDouble(f[5])});
                } else if (f[0].equals("fmin")) {
                    fmin.put(key(EDeviceFamily.valueOf(f[1]), EMemoryType.valueOf(f[2])), Double.valueOf(f[3]));
                }
            }
        } finally {
            reader.close();
        }
    }

    private static String key(Object... parts) {
        StringBuilder key = new StringBuilder();
        for (Object part : parts) {
            key.append(part).append('/');
        }
        return key.toString();
    }

    /** True when mhz is at or above the table's minimum. */
    public boolean satisfiesMinimumFrequency(EDeviceFamily family, EMemoryType memtype, double mhz) throws FminMissingException {
        return mhz >= getFmin(family, memtype);
    }

    public Double getFmin(EDeviceFamily family, EMemoryType memtype) throws FminMissingException {
        Double min = fmin.get(key(family, memtype));
        if (min == null) {
            throw new FminMissingException(key(family, memtype));
        }
        return min;
    }

    private double[] getFmax(EDeviceFamily family, ESpeedGrade speedGrade, EMemoryType memtype) throws FmaxMissingException {
        double[] max = fmax.get(key(family, speedGrade, memtype));
        if (max == null) {
            throw new FmaxMissingException(key(family, speedGrade, memtype));
        }
        return max;
    }

    public Double getFmaxTopBottom(EDeviceFamily family, ESpeedGrade speedGrade, EMemoryType memtype) throws FmaxMissingException {
        return getFmax(family, speedGrade, memtype)[0];
    }

    public Double getFmaxLeftRight(EDeviceFamily family, ESpeedGrade speedGrade, EMemoryType memtype) throws FmaxMissingException {
        return getFmax(family, speedGrade, memtype)[1];
    }

    /** True when mhz is at or below the top/bottom maximum. */
    public boolean isValidOnTopBottom(EDeviceFamily family, ESpeedGrade speedGrade, EMemoryType memtype, double mhz) throws FmaxMissingException {
        return mhz <= getFmaxTopBottom(family, speedGrade, memtype);
    }

    /** True when mhz is at or below the left/right maximum. */
    public boolean isValidOnLeftRight(EDeviceFamily family, ESpeedGrade speedGrade, EMemoryType memtype, double mhz) throws FmaxMissingException {
        return mhz <= getFmaxLeftRight(family, speedGrade, memtype);
    }
}
