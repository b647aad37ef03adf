/*
 * Registers a group of memory-interface parameters on a module and checks their combined values.
 * The constructor adds each parameter, many as anonymous subclasses whose isEnabled,
 * getDefaultValue or getLegalRanges read other module values such as family and mem_if_memtype, so
 * their answers change whenever those values change. validate then reads the module's current
 * values, forces several dependent settings through module.setValue, and reports problems to the
 * logger as warnings, infos or errors. It returns false only when the CAS-latency check fails or a
 * later check assigns ok = false. The FmaxValidator built in the constructor supplies the
 * frequency limits checked near the end of validate.
 */
package com.torrazo.parameters;

import altera.gen.GenUtils;
import altera.util.DeviceFamilyTool;
import altera.util.EMemoryType;
import altera.util.FmaxMissingException;
import altera.util.FmaxValidator;
import altera.util.FminMissingException;
import altera.util.UnsupportedDeviceFamily;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.ESpeedGrade;
import com.torrazo.parameters.types.FastSimulation;
import com.torrazo.sopcmodel.util.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uses addParameter and the module field from ParameterGroup; the anonymous parameters reach the
 * same module through getModule().
 */
public class OtherSettings extends ParameterGroup {
    /**
     * Built once in the constructor and used only by validate, which asks it for the minimum
     * frequency and the top/bottom and left/right maximum frequencies per family, speed grade and
     * memory type.
     */
    private FmaxValidator fmaxValidator;

    public OtherSettings(final IModule module) {
        super(module);

        try {
            // FmaxValidator's constructor can throw the checked IOException, so it is rethrown
            // unchecked and the group cannot be created without a working validator.
            fmaxValidator = new FmaxValidator();
        } catch (IOException e) {
            throw new RuntimeException("Creation of FmaxValidator failed.");
        }

        // OCT can be edited only on families for which GenUtils.hasStratixIIITypeIOR is true, and
        // never for QDR2 or QDR2P memory; for example, QDR2P on any family yields false. validate
        // also writes false for QDR types and for every family outside STRATIXIII, STRATIXIV,
        // HARDCOPYIII and HARDCOPYIV.
        addParameter(new Parameter<Boolean>("mem_if_oct_en", "OCT Enabled", false) {
            @Override
            public boolean isEnabled() {
                EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                EMemoryType mem = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));

                if (GenUtils.hasStratixIIITypeIOR(family)) {
                    if (mem != EMemoryType.QDR2 && mem != EMemoryType.QDR2P) {
                        return true;
                    }
                }

                return false;
            }
        });

        addParameter(new Parameter<Integer>("input_period", "Clock Input Period", 0));

        // Burst length is held as a string; validate compares it to "2", "4", "8" and "on the
        // fly", so new values must keep that exact text.
        addParameter(new Parameter<String>("mem_bl", "Memory Burst Length", "4"));


        addParameter(new DiscreteRangeParameter<String>("mem_btype", "Memory Burst Type", "Sequential", new String[]{"Sequential", "Interleaved"}));


        addParameter(new DiscreteRangeParameter<String>("mem_dll_en", "DLL Enable", "Yes", new String[]{"Yes", "No"}));


        addParameter(new DiscreteRangeParameter<String>("mem_drv_str", "Memory Drive Strength", "Normal", new String[]{"Normal", "Reduced"}));


        // validate's pipeline_commands rule compares this value to "Disabled" without regard to
        // case.
        addParameter(new DiscreteRangeParameter<String>("mem_odt", "Memory On-Die Termination", "Disabled", new String[]{"Disabled", "Enabled"}));


        // Default depends on the parameter map passed in rather than on the module: 3.0 normally,
        // 5.0 when the map's mem_if_memtype parses to DDR3.
        addParameter(new DiscreteRangeParameter<Double>("mem_tcl", "CAS Latency", Double.class) {
            public Double getDefaultValue(Map<String, Object> parameters) {
                Double mem_tcl = 3.0;
                try {
                    // If mem_if_memtype is missing, get returns null and toString throws a
                    // NullPointerException; the catch keeps the 3.0 default in that case and for
                    // any parse failure.
                    EMemoryType mem = EMemoryType.fromString(parameters.get("mem_if_memtype").toString());
                    if (mem == EMemoryType.DDR3) {
                        mem_tcl = 5.0;
                    }

                } catch (Exception e) {
                    // Do nothing, as the values aren't valid
                }

                return mem_tcl;
            }
        });

        // These seven names must match the key isCASLatencyValid builds from mem_tcl with the dot
        // removed, so 2.5 looks up mem_tcl_25_fmax; a CAS latency without a matching entry here
        // has no limit of its own.
        addParameter(new Parameter<Double>("mem_tcl_15_fmax", "Max Frequency for CAS Latency 1.5", 533.0));

        addParameter(new Parameter<Double>("mem_tcl_20_fmax", "Max Frequency for CAS Latency 2.0", 533.0));

        addParameter(new Parameter<Double>("mem_tcl_25_fmax", "Max Frequency for CAS Latency 2.5", 533.0));

        addParameter(new Parameter<Double>("mem_tcl_30_fmax", "Max Frequency for CAS Latency 3.0", 533.0));

        addParameter(new Parameter<Double>("mem_tcl_40_fmax", "Max Frequency for CAS Latency 4.0", 533.0));

        addParameter(new Parameter<Double>("mem_tcl_50_fmax", "Max Frequency for CAS Latency 5.0", 533.0));

        addParameter(new Parameter<Double>("mem_tcl_60_fmax", "Max Frequency for CAS Latency 6.0", 533.0));

        // Enablement is decided per family and memory type; the switches use no default inside the
        // second family group, so a memory type not listed there drops out of both switches to the
        // exception below.
        addParameter(new Parameter<Boolean>("mem_if_dqsn_en", "Enabled Differential DQS", true) {
            public boolean isEnabled() {
                EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                EMemoryType memtype = EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class));

                // The first group of families never allows differential DQS to be edited; in the
                // second group only DDR2 does, because validate forces the value for DDR, DDR3 and
                // the QDR types.
                switch (family) {
                    case CYCLONEIII:
                    case TARPON: // Tarpon
                    case STINGRAY: // Stingray
                    case CYCLONEIVE: // Cyclone-IV
                    case STRATIXII: // Stratix-II
                    case STRATIXIIGX:
                    case STRATIXIIGXLITE: // Stratix-II GX & Stratix-II GX Lite
                    case HARDCOPYII: // Hardcopy-II
                        return false;
                    case STRATIXIII: // Stratix-III
                    case STRATIXIV: // Stratix-IV
                    case HARDCOPYIII: // HardCopy-III
                    case HARDCOPYIV: // HardCopy-IV
                    case ARRIAII: // ArriaII
                        switch (memtype) {
                            case DDR:
                                return false;
                            case DDR2:
                                return true;
                            case DDR3:
                                return false;
                            case QDR2: // QDRII
                            case QDR2P: // QDRII+
                                return false;
                        }
                }
                // Reached for any family not listed above and for a listed second-group family
                // with an unlisted memory type; the message names the family even when the memory
                // type was the cause.
                throw new RuntimeException("Unsupported family " + family.toString());
            }
        });


        // Selects the clock for address/command outputs: a phase string of "0", "90", "180" or
        // "270", or "dedicated" on four families; validate later converts the phase strings with
        // Integer.valueOf.
        addParameter(new Parameter<String>("ac_clk_select", "Address/Command Clock Select", "90") {
            @Override
            public boolean isEnabled() {
                EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));

                // Families with hasStratixIIITypeIOR cannot edit this; validate forces "dedicated"
                // on STRATIXIII, STRATIXIV, HARDCOPYIII and HARDCOPYIV.
                if (GenUtils.hasStratixIIITypeIOR(family)) {
                    return false;
                } else {
                    return true;
                }
            }

            // Default follows the family: "dedicated" for STRATIXIII, STRATIXIV, HARDCOPYIII and
            // HARDCOPYIV, "90" for every other family, so ARRIAII defaults to "90" and matches its
            // legal ranges below.
            @Override
            public String getDefaultValue() {
                EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));

                switch (family) {
                    case STRATIXIII: // Stratix-III
                    case STRATIXIV: // Stratix-IV
                    case HARDCOPYIII: // HardCopy-III
                    case HARDCOPYIV: // HardCopy-IV
                        return "dedicated";
                    default:
                        return "90";
                }
            }

            // Builds a new list on each call: four phase choices for the first family group and
            // only "dedicated" for the second; any other family throws, so adding a family means
            // adding it here and in validate's switches.
            public List<IParameterDescriptor.Range<String>> getLegalRanges() {
                EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                List<IParameterDescriptor.Range<String>> legalRanges = new ArrayList<IParameterDescriptor.Range<String>>();

                switch (family) {
                    case CYCLONEIII: // Cyclone-III & Cyclone-IIILS
                    case TARPON: // Tarpon
                    case STINGRAY: // Stingray
                    case CYCLONEIVE: // Cyclone-IV
                    case STRATIXII: // Stratix-II
                    case STRATIXIIGX:
                    case STRATIXIIGXLITE: // Stratix-II GX & Stratix-II GX Lite
                    case HARDCOPYII: // Hardcopy-II
                    case ARRIAII: {
                        legalRanges.add(new ArbitraryRange<String>("0", ""));
                        legalRanges.add(new ArbitraryRange<String>("90", ""));
                        legalRanges.add(new ArbitraryRange<String>("180", ""));
                        legalRanges.add(new ArbitraryRange<String>("270", ""));
                        break;
                    }
                    case STRATIXIII: // Stratix-III
                    case STRATIXIV: // Stratix-IV
                    case HARDCOPYIII: // HardCopy-III
                    case HARDCOPYIV: {
                        legalRanges.add(new ArbitraryRange<String>("dedicated", ""));
                        break;
                    }
                    default:
                        throw new RuntimeException("Invalid device family: " + family.toString());
                }

                return legalRanges;
            }
        });


        // Phase in degrees. For families with hasStratixIIITypeIOR the default is computed from
        // data rate, memory type and levelling; for the rest it mirrors ac_clk_select, which
        // validate also enforces.
        addParameter(new ContinuousRangeParameter<Integer>("ac_phase", "Address/Command Clock Phase", Integer.class) {
            @Override
            public Integer getDefaultValue(Map<String, Object> parameters) {
                Integer ac_phase = 90;
                try {
                    EDeviceFamily family = DeviceFamilyTool.valueOf(parameters.get("family"));
                    EMemoryType memtype = EMemoryType.fromString(parameters.get("mem_if_memtype").toString());
                    // levelling is read from the module, not from the map; a null Boolean unboxed
                    // into the primitive throws a NullPointerException, which the catch below
                    // turns into the 90 default.
                    boolean levelling = getModule().getValue("levelling", Boolean.class);

                    if (GenUtils.hasStratixIIITypeIOR(family)) {
                        String drate = parameters.get("local_if_drate").toString();

                        // Worked cases: STRATIXIV, DDR3, half rate, levelling on gives 270;
                        // STRATIXIII DDR2 at half rate gives 240; STRATIXIII DDR2 at full rate
                        // gives 255; QDR2 at half rate falls to 270, and so does any other
                        // full-rate case.
                        if (drate.equalsIgnoreCase("half") && memtype.equals(EMemoryType.DDR3) && family == EDeviceFamily.STRATIXIV && levelling) {
                            ac_phase = 270;
                        } else if (drate.equalsIgnoreCase("half") && !(memtype.equals(EMemoryType.QDR2) || memtype.equals(EMemoryType.QDR2P))) {
                            ac_phase = 240;
                        } else if (drate.equalsIgnoreCase("full") && memtype.equals(EMemoryType.DDR2) && (family == EDeviceFamily.STRATIXIII || family == EDeviceFamily.HARDCOPYIII)) {
                            ac_phase = 255;
                        } else {
                            ac_phase = 270;
                        }
                    } else {
                        // Parses the selected phase, so "180" gives 180; a non-numeric value such
                        // as "dedicated" throws NumberFormatException, which the catch turns into
                        // 90.
                        ac_phase = Integer.valueOf(parameters.get("ac_clk_select").toString());
                    }
                } catch (Exception e) {
                    // Do nothing, as the values aren't valid
                }

                return ac_phase;
            }

            // Returns null so that the default comes only from the map-based overload above.
            @Override
            public Integer getDefaultValue() {
                return null;
            }

            // Editable only where hasStratixIIITypeIOR is true; on other families validate copies
            // ac_clk_select into ac_phase, so there is nothing to edit.
            @Override
            public boolean isEnabled() {
                EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));

                if (GenUtils.hasStratixIIITypeIOR(family)) {
                    return true;
                } else {
                    return false;
                }
            }
        });


        // Editable on the STRATIXII, HARDCOPY, STRATIXIII/IV and ARRIAII families; unlisted
        // families throw UnsupportedDeviceFamily rather than returning false.
        addParameter(new Parameter<Boolean>("dll_external", "External DLL", false) {
            @Override
            public boolean isEnabled() {
                EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));

                switch (family) {
                    case CYCLONEIII: // Cyclone-III & Cyclone-IIILS
                    case TARPON: // Tarpon
                    case STINGRAY: // Stingray
                    case CYCLONEIVE: // Cyclone-IV
                        // isEnabled also writes the value, so merely querying enablement on these
                        // four families clears a true setting.
                        getModule().setValue("dll_external", false);
                        return false;
                    case STRATIXII: // Stratix-II
                    case STRATIXIIGX:
                    case STRATIXIIGXLITE: // Stratix-II GX & Stratix-II GX Lite
                    case HARDCOPYII: // Hardcopy-II
                    case STRATIXIII: // Stratix-III
                    case STRATIXIV: // Stratix-IV
                    case HARDCOPYIII: // HardCopy-III
                    case HARDCOPYIV: // HardCopy-IV
                    case ARRIAII: // Arria II
                        return true;
                    default:
                        throw new UnsupportedDeviceFamily(family);
                }
            }
        });


        // Same pattern as dll_external, except that ARRIAII is in the disabled group here;
        // validate repeats the same false write for those five families.
        addParameter(new Parameter<Boolean>("pll_reconfig_ports_en", "PLL Reconfig Ports Enabled", false) {
            @Override
            public boolean isEnabled() {
                EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));

                switch (family) {
                    case CYCLONEIII: // Cyclone-III & Cyclone-IIILS
                    case TARPON: // Tarpon
                    case STINGRAY: // Stingray
                    case CYCLONEIVE: // Cyclone-IV
                    case ARRIAII: // Arria II
                        // Side effect of an enablement query: a true value is reset to false
                        // whenever these families are queried.
                        getModule().setValue("pll_reconfig_ports_en", false);
                        return false;
                    case STRATIXII: // Stratix-II
                    case STRATIXIIGX:
                    case STRATIXIIGXLITE: // Stratix-II GX & Stratix-II GX Lite
                    case HARDCOPYII: // Hardcopy-II
                    case STRATIXIII: // Stratix-III
                    case STRATIXIV: // Stratix-IV
                    case HARDCOPYIII: // HardCopy-III
                    case HARDCOPYIV: // HardCopy-IV
                        return true;
                    default:
                        throw new RuntimeException("Unsupported family " + family.toString());
                }
            }
        });


        // Enablement follows new_timing_analysis_flow directly; unboxing a null Boolean here would
        // throw a NullPointerException.
        addParameter(new Parameter<Boolean>("enable_mp_calibration", "Enable Memory Chip Calibration in Timing Analysis", true) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class);
            }
        });


        // Each mp_ parameter is a fraction from 0.0 to 1.0, with its own default, and can be
        // edited only when both new_timing_analysis_flow and enable_mp_calibration are true; the
        // same two-flag test is repeated in each one below.
        addParameter(new ContinuousRangeParameter<Double>("mp_DSS_percent", "DQS falling edge to CK setup time (tDSS)", 0.6, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_DSH_percent", "DQS falling edge hold time from CK (tDSH)", 0.6, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_DQSS_percent", "First latching edge of DQS to associated clock edge, + or - (tDQSS)", 0.5, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_QH_percent", "DQ output hold time (tQH)", 0.5, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_QHS_percent", "DQ hold skew factor (tQHS)", 0.5, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_DS_percent", "DQ and DM input setup time relative to DQS (tDS)", 0.6, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_DH_percent", "DQ and DM input hold time relative to DQS (tDH)", 0.5, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_IS_percent", "Address and command input setup time (tIS)", 0.7, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_IH_percent", "Address and command input hold time (tIH)", 0.6, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_WLH_percent", "Write leveling hold time from rising DQS to rising CK (tWLH)", 0.6, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_WLS_percent", "Write leveling setup time from rising CK to rising DQS (tWLS)", 0.7, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_DQSQ_percent", "DQS-DQ skew for DQS and associated DQ signals (tDQSQ)", 0.65, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });


        addParameter(new ContinuousRangeParameter<Double>("mp_DQSCK_percent", "DQS output access time from CK/CK# (tDQSCK)", 0.5, 0.0, 1.0) {
            @Override
            public boolean isEnabled() {
                return getModule().getValue("new_timing_analysis_flow", Boolean.class)
                        && getModule().getValue("enable_mp_calibration", Boolean.class);
            }
        });

        addParameter(new Parameter<Boolean>("export_bank_info", "Export Bank Info", false));
    }

    /**
     * Looks up the maximum memory clock for the current CAS latency and compares it with
     * mem_if_clk_mhz. For example, latency 3.0 gives key mem_tcl_30_fmax; with the default 533.0
     * and a 600 MHz clock the method warns and returns false.
     */
    private boolean isCASLatencyValid(IMessageLogger logger) {
        String mem_tcl = module.getValue("mem_tcl", Double.class).toString();
        // Double.toString always prints a dot, so removing it turns 1.5 into "15" and 6.0 into
        // "60", the suffixes used by the fmax parameter names.
        mem_tcl = mem_tcl.replace(".", "");

        Double fMax = module.getValue("mem_tcl_" + mem_tcl + "_fmax", Double.class);
        Double memClock = module.getValue("mem_if_clk_mhz", Double.class);
        EMemoryType memtype = EMemoryType.fromString(module.getValue("mem_if_memtype", String.class));

        // QDR2 and QDR2P skip the warning, but the comparison below still returns false for them
        // when the clock is above the limit, and validate takes that result.
        if (memClock > fMax && !memtype.equals(EMemoryType.QDR2P) && !memtype.equals(EMemoryType.QDR2)) {
            Utils.warning(logger, module, "This memory device supports a maximum memory clock frequency of " + fMax + "MHz" + " for a CAS latency of " + module.getValue("mem_tcl", Double.class));
        }

        return memClock <= fMax;
    }

    /**
     * Runs the checks in a fixed order, several of which write settings that later steps read: the
     * ac_clk_select correction must come before the phase copy, which must come before the phase
     * range check. Most findings only log; the return value covers the CAS check and the checks
     * that assign ok = false.
     */
    @Override
    public boolean validate(IMessageLogger logger) {
        // Replaced by the CAS-latency result on the next line, so that check alone sets the
        // starting value and later checks can only lower it.
        boolean ok = true;

        // Make sure the CAS latency is set to a legal value for the memory clock speed
        ok = isCASLatencyValid(logger);

        // Make sure the Differential DQS is set to a sane value.
        EDeviceFamily family = Utils.deviceFamilyFromAnything(module.getValue("family", String.class));
        // The raw family text is kept for messages, while family, the parsed enum, drives the
        // switches.
        String familyString = module.getValue("family", String.class);
        EMemoryType memtype = EMemoryType.fromString(module.getValue("mem_if_memtype", String.class));
        Double mem_if_clk_mhz = module.getValue("mem_if_clk_mhz", Double.class);
        // Used by the fmax lookups and the SG_2 levelling check at the end.
        ESpeedGrade speed_grade = Utils.speedGradeFromString(module.getValue("speed_grade", String.class));

        // Forces the differential DQS setting for every family/memory pair except DDR2 on the
        // second family group, where the user's choice stays and is only warned about.
        switch (family) {
            case CYCLONEIII: // Cyclone-III
            case TARPON: // Tarpon
            case STINGRAY: // Stingray
            case CYCLONEIVE: // Cyclone-IV
            case STRATIXII: // Stratix-II
            case STRATIXIIGX:
            case STRATIXIIGXLITE: // Stratix-II GX
            case HARDCOPYII: // Hardcopy-II
                module.setValue("mem_if_dqsn_en", false);
                break;
            case STRATIXIII: // Stratix-III
            case STRATIXIV: // Stratix-IV
            case HARDCOPYIII: // HardCopy-III
            case HARDCOPYIV: // HardCopy-IV
            case ARRIAII: // ARRIAII
                switch (memtype) {
                    case DDR: {
                        module.setValue("mem_if_dqsn_en", false);
                        break;
                    }
                    case DDR2: {
                        Double memClock = module.getValue("mem_if_clk_mhz", Double.class);
                        Boolean memIfDqsnEn = module.getValue("mem_if_dqsn_en", Boolean.class);
                        // Warns at 340.0 MHz or above when differential DQS is off; the setting is
                        // left as it is.
                        if (memClock >= 340.0 && !memIfDqsnEn) {
                            // XXX: Not currently an error
                            Utils.warning(logger, module, "Differential DQS is recommended for frequencies above 333MHz");
                        }
                        break;
                    }
                    case DDR3: {
                        module.setValue("mem_if_dqsn_en", true);
                        break;
                    }
                    case QDR2: // QDR-2
                    case QDR2P: { // QDR2+
                        module.setValue("mem_if_dqsn_en", true);
                        break;
                    }
                }
                break;
            default:
                throw new RuntimeException("Unsupported family " + family.toString());
        }

        // Make sure we don't have OCT enabled for QDR-II/QDR-II+ (not supported)
        switch (memtype) {
            // QDR2 and QDR2P always get OCT turned off, whatever the family.
            case QDR2: // QDR-II
            case QDR2P: // QDR-II+
                module.setValue("mem_if_oct_en", false);
                break;
            default:
                break;
        }

        //PLL Reconfig Ports Enabled
        switch (family) {
            // Repeats the write done by the pll_reconfig_ports_en enablement check, so the value
            // is corrected even if enablement is never queried; unlisted families throw.
            case CYCLONEIII: // Cyclone-III
            case TARPON: // Tarpon
            case STINGRAY: // Stingray
            case CYCLONEIVE: // Cyclone-IV
            case ARRIAII: // Arria II
                module.setValue("pll_reconfig_ports_en", false);
                break;
            case STRATIXII: // Stratix-II
            case STRATIXIIGX:
            case STRATIXIIGXLITE: // Stratix-II GX & Stratix-II GX Lite
            case HARDCOPYII: // Hardcopy-II
            case STRATIXIII: // Stratix-III
            case STRATIXIV: // Stratix-IV
            case HARDCOPYIII: // HardCopy-III
            case HARDCOPYIV: // HardCopy-IV
                break;
            default:
                throw new RuntimeException("Unsupported family " + family.toString());
        }

        /*
         * Addressing and command group
         */

        // Update Address/command drop down
        switch (family) {
            // On these families "dedicated" is not a legal choice, so it is reset to "90"; any
            // other value is left alone.
            case CYCLONEIII: // Cyclone-III & Cyclone-IIILS
            case TARPON: // Tarpon
            case STINGRAY: // Stingray
            case CYCLONEIVE: // Cyclone-IV
            case STRATIXII: // Stratix-II
            case STRATIXIIGX:
            case STRATIXIIGXLITE: // Stratix-II GX & Stratix-II GX Lite
            case HARDCOPYII: // Hardcopy-II
            case ARRIAII: // Arria II
                if (module.getValueString("ac_clk_select").equals("dedicated")) {
                    module.setValue("ac_clk_select", "90");
                }
                break;
            case STRATIXIII: // Stratix-III
            case STRATIXIV: // Stratix-IV
            case HARDCOPYIII: // HardCopy-III
            case HARDCOPYIV:
                // On these four families only "dedicated" is legal, so any phase value is
                // replaced.
                if (!module.getValueString("ac_clk_select").equals("dedicated")) {
                    module.setValueString("ac_clk_select", "dedicated");
                }
                break;
            default:
                throw new RuntimeException("Invalid device family: " + family.toString());
        }

        // Update Address/command phase text box
        switch (family) {
            case STRATIXIII: // Stratix-III
            case STRATIXIV: // Stratix-IV
            case HARDCOPYIII: // HardCopy-III
            case HARDCOPYIV: // HardCopy-IV
                break;
            default:
                // Relies on the step above having replaced "dedicated" with "90" for these
                // families; otherwise Integer.valueOf would throw NumberFormatException. ARRIAII
                // comes here too, since it is not in the skipped group.
                int ac_clk_select = Integer.valueOf(module.getValue("ac_clk_select", String.class));
                int ac_phase = module.getValue("ac_phase", Integer.class);
                if (ac_clk_select != ac_phase) {
                    module.setValue("ac_phase", ac_clk_select);
                }
                break;
        }

        Integer acPhase = module.getValue("ac_phase", Integer.class);
        switch (family) {
            case STRATIXIII: // Stratix-III
            case STRATIXIV: // Stratix-IV
            case HARDCOPYIII: // HardCopy-III
            case HARDCOPYIV: // HardCopy-IV
                // Legal range on these four families is 180 up to but not including 360; anything
                // outside logs an error with a recommended value but leaves ok unchanged.
                if (180 <= acPhase && acPhase < 360) {
                    // Yes. Ignore
                } else { // no
                    String drate = module.getValue("local_if_drate", String.class);

                    // Compute recommendation for phase setting so we can insert into message
                    int recommendation = 0;
                    // Recommendation mirrors the simpler branches of ac_phase's default: for
                    // example, DDR2 at half rate gives 240, while QDR2 at half rate or any memory
                    // at full rate gives 270.
                    if (drate.equalsIgnoreCase("half") && !memtype.equals(EMemoryType.QDR2) && !memtype.equals(EMemoryType.QDR2P)) {
                        recommendation = 240;
                    } else {
                        recommendation = 270;
                    }

                    Utils.error(logger, module, "Address/command clock phase must be between 180 and 359 on " + familyString + " devices.  Recommended phase is " + recommendation + " degrees.");
                }
                break;
            default:
                // All other families accept 0 through 359; an out-of-range phase is logged as an
                // error without changing ok.
                if (0 <= acPhase && acPhase <= 359) {
                    // ignore
                } else {
                    Utils.error(logger, module, "Address/Command clock phase must be between 0 and 359 degrees");
                }
                break;
        }

        /*
         * Pipeline commands
         */
        Double mem_tcl = module.getValue("mem_tcl", Double.class);
        String mem_odt = module.getValueString("mem_odt");
        String drate = module.getValueString("local_if_drate");

        // pipeline_commands is always overwritten here. In DDRx mode it is true for DDR2 with CAS
        // latency 3 and ODT not disabled, or for DDR at half rate; outside DDRx mode only the DDR2
        // rule applies.
        if (LocalInterfaceSettings.isDDRxMode(module)) {
            // mem_tcl == 3 unboxes the Double and compares numerically, so 3.0 matches; for
            // example, DDR2, latency 3.0 and mem_odt "Enabled" gives true, while "Disabled" gives
            // false.
            if ((memtype == EMemoryType.DDR2 && mem_tcl == 3 && !mem_odt.equalsIgnoreCase("Disabled")) ||
                    (memtype == EMemoryType.DDR && drate.equalsIgnoreCase("half"))) {
                module.setValue("pipeline_commands", true);
            } else {
                module.setValue("pipeline_commands", false);
            }
        } else {
            if (memtype == EMemoryType.DDR2 && mem_tcl == 3 && !mem_odt.equalsIgnoreCase("Disabled")) {
                module.setValue("pipeline_commands", true);
            } else {
                module.setValue("pipeline_commands", false);
            }
        }

        /*
         * Force disable OCT for certain combinations of device family and memory type
         */
        switch (family) {
            // OCT is kept only on these four families; every other family gets it written false,
            // on top of the QDR rule earlier.
            case STRATIXIII: // Stratix-III
            case STRATIXIV: // Stratix-IV
            case HARDCOPYIII: // HardCopy-III
            case HARDCOPYIV: // HardCopy-IV
                break;
            default:
                module.setValue("mem_if_oct_en", false);
                break;
        }

        // DDR3 SDRAM physical + leveling interface:
        //   -- check for Superfast Calibration warnings(CAS latency, frequency...),
        // under the simulation options section.
        if ((memtype == EMemoryType.DDR3) && (module.getValue("fast_simulation_en", FastSimulation.class) == FastSimulation.SUPERFAST)) {
            // Skip-calibration simulation for DDR3 is warned about unless all hold: latency 6.0,
            // write latency 5.0, additive latency "Disabled", clock at most 400 MHz and not
            // "Registered DIMM"; only warnings, ok is unchanged.
            if ((module.getValue("mem_tcl", Double.class) != 6.0)
                    || (module.getValue("mem_wtcl", Double.class) != 5.0)
                    || !module.getValue("mem_atcl", String.class).equalsIgnoreCase("Disabled")
                    || module.getValue("mem_if_clk_mhz", Double.class) > 400.0
                    || module.getValueString("chip_or_dimm").equalsIgnoreCase("Registered DIMM")) {
                // The list of conditions is logged before the heading line that introduces it; the
                // DDR2 and DDR blocks below keep the same order.
                Utils.warning(logger, module, "CAS latency = 6, CAS write latency = 5, no additive latency, frequency <= 400 MHz, no Registered DIMM");
                Utils.warning(logger, module, "DDR3 SDRAM simulation option \"Skip Calibration\" is only supported under these specific conditions:");
            }
        }
        // DDR2 SDRAM:
        //   -- check for Superfast Calibration warnings(CAS latency...),
        // under the simulation options section.
        if ((memtype == EMemoryType.DDR2) && (module.getValue("fast_simulation_en", FastSimulation.class) == FastSimulation.SUPERFAST)) {
            // DDR2 skip-calibration warning fires for a latency below 3.0 or above 6.0, or when
            // additive latency is not "Disabled"; 3.0 and 6.0 themselves pass.
            if ((module.getValue("mem_tcl", Double.class) < 3.0)
                    || (module.getValue("mem_tcl", Double.class) > 6.0)
                    || !module.getValue("mem_atcl", String.class).equalsIgnoreCase("Disabled")) {
                Utils.warning(logger, module, "CAS latency = 3-6, no additive latency.");
                Utils.warning(logger, module, "DDR2 SDRAM simulation option \"Skip Calibration\" is only supported under these specific conditions:");
            }
        }

        // DDR SDRAM:
        //   -- check for Superfast Calibration warnings(CAS latency...),
        // under the simulation options section.
        if ((memtype == EMemoryType.DDR) && (module.getValue("fast_simulation_en", FastSimulation.class) == FastSimulation.SUPERFAST)) {
            // DDR skip-calibration requires latency exactly 3.0; any other value warns.
            if ((module.getValue("mem_tcl", Double.class) != 3.0)) {
                Utils.warning(logger, module, "CAS latency = 3.");
                Utils.warning(logger, module, "DDR SDRAM simulation option \"Skip Calibration\" is only supported under these specific conditions:");
            }
        }

        /*
         * Non-existent combinations
         */

        // QDR2(plus) pseudo x36 mode
        if (GenUtils.hasStratixIIITypeIOR(family) && (memtype == EMemoryType.QDR2 || memtype == EMemoryType.QDR2P)) {
            // Pseudo x36 is checked only for QDR memory on families with hasStratixIIITypeIOR;
            // both findings are warnings that leave ok unchanged.
            boolean mem_if_pseudo_x36 = module.getValue("mem_if_pseudo_x36", String.class).equalsIgnoreCase("Enabled");
            int mem_if_dq_per_dqs = module.getValue("mem_if_dq_per_dqs", Integer.class);
            int mem_if_clk_pair_count = module.getValue("mem_if_clk_pair_count", Integer.class);
            int mem_if_dwidth = module.getValue("mem_if_dwidth", Integer.class);

            if (mem_if_pseudo_x36 && (mem_if_dq_per_dqs != 18)) {
                Utils.warning(logger, module, "For QDRII SRAM x36 emulation mode, set the number of DQ pins per chip to 18 in the preset editor.");
            }
            // Width must be 36 bits per clock pair: 72 bits with 2 pairs passes, 72 bits with 1
            // pair warns.
            if (mem_if_pseudo_x36 && (mem_if_dwidth != 36 * mem_if_clk_pair_count)) {
                Utils.warning(logger, module, "For QDRII SRAM x36 emulation mode set the number of output clock pairs in the preset editor such that there is one pair for every 36 DQ pins.");
            }
        }

        // DQ x32 DQS group size is only supported by DDR SDRAM on Cyclone III,
        // Cyclone III LS, and Cyclone IV GX devices
        if (module.getValue("mem_if_dq_per_dqs", Integer.class) == 32) {
            // A group size of 32 is accepted only for DDR on CYCLONEIII, TARPON, STINGRAY or
            // CYCLONEIVE; any other pairing logs an error but leaves ok unchanged.
            if (!(memtype == EMemoryType.DDR)
                    || (!(family == EDeviceFamily.CYCLONEIII) && !(family == EDeviceFamily.TARPON) && !(family == EDeviceFamily.STINGRAY) && !(family == EDeviceFamily.CYCLONEIVE))) {
                Utils.error(logger, module, "DDR SDRAM is only supported with \"DQ bits per DQS bit\" setting of 32 on Cyclone III, Cyclone III LS and Cyclone IV GX devices. Click "
                        + "\"Modify Parameters\" in \"Memory Settings\" page to change the \"DQ bits per DQS bit\" setting.");
            }
        }

        // Outside the Cyclone III series, DDR SDRAM only supports a CAS latency of 3.0
        final EDeviceFamily EDF_family = Utils.deviceFamilyFromAnything(Utils.paramS(module, "family"));
        final String STR_family = Utils.paramS(module, "family");
        // Compared as text below, so the latency must read exactly "3.0" (ignoring case) to pass
        // on non-Cyclone III series families.
        final String tcl = module.getValueString("mem_tcl");

        if (memtype.equals(EMemoryType.DDR)) {
            // DDR with any latency other than "3.0" is an error unless GenUtils.isCycloneIIISeries
            // accepts the family; this error also leaves ok unchanged.
            if (!tcl.equalsIgnoreCase("3.0") && GenUtils.isCycloneIIISeries(family) == false) {
                Utils.error(logger, module, "DDR SDRAM does not support CAS latency of " + tcl + " with " + STR_family
                        + ". Click \"Modify Parameters\" in \"Memory Settings\" page to change the CAS latency setting.");
            }
        }

        // DQ per DQS group size of 4 is not supported on the Cyclone III series
        final String STR_mem_if_dq_per_dqs = Utils.paramS(module, "mem_if_dq_per_dqs");

        Utils.paramS(module, "mem_if_dm_pins_en");

        final String STR_dedicated_memory_clk_en = Utils.paramS(module, "dedicated_memory_clk_en");

        final double DBL_mem_if_clk_mhz = Double.parseDouble(Utils.paramS(module, "mem_if_clk_mhz"));

        // Group size 4 on these four families logs an error and sets ok to false.
        if ((EDF_family.equals(EDeviceFamily.CYCLONEIII) || EDF_family.equals(EDeviceFamily.TARPON) || EDF_family.equals(EDeviceFamily.STINGRAY) || EDF_family.equals(EDeviceFamily.CYCLONEIVE))
                && STR_mem_if_dq_per_dqs.equals("4")) {
            Utils.error(logger, module, STR_family + " does not support \"DQ bits per DQS bit\" setting of 4. Click "
                    + "\"Modify Parameters\" in \"Memory Settings\" page to change the \"DQ bits per DQS bit\" setting.");
            ok = false;
        }

        // Dedicated PLL outputs for memory clocks are allowed only on STRATIXII, STRATIXIIGX,
        // STRATIXIIGXLITE and HARDCOPYII; elsewhere a value of exactly "true" fails validation.
        if (!EDF_family.equals(EDeviceFamily.STRATIXII) && !EDF_family.equals(EDeviceFamily.STRATIXIIGX)
                && !EDF_family.equals(EDeviceFamily.STRATIXIIGXLITE) && !EDF_family.equals(EDeviceFamily.HARDCOPYII)) {
            if (STR_dedicated_memory_clk_en.equals("true")) {
                Utils.error(logger, module, "The \"Use dedicated PLL outputs to drive memory clocks\" option is not supported by " + STR_family + " devices.");
                ok = false;
            }
        }

        // Make sure Memory burst length of 2 is used only for DDR in full-rate mode
        final String wizardName = module.getElementClass().getName();
        final String mem_bl = module.getValueString("mem_bl");
        // The element class name picks the rule set: these three names use the High Performance
        // Controller II rules in DDRx mode and the High Performance Controller rule otherwise;
        // every other name falls to the ALTMEMPHY rule.
        if (wizardName.equalsIgnoreCase("altmemddr") || wizardName.equalsIgnoreCase("altmemddr2")
                || wizardName.equalsIgnoreCase("altmemddr3")) {
            // High Performance Controller II
            if (LocalInterfaceSettings.isDDRxMode(module)) {
                // In DDRx mode DDR and DDR2 need burst length "8" at half rate and "4" at full
                // rate, and DDR3 needs "on the fly"; any other memory type throws, and a data rate
                // that is neither half nor full passes.
                switch (memtype) {
                    case DDR: // DDR
                    case DDR2: // DDR2
                        // DDR/DDR2 only support BL=8 at half rate, BL=4 at
                        // full rate
                        if (module.getValueString("local_if_drate").equalsIgnoreCase("HALF") && !mem_bl.equals("8")) {
                            Utils.error(logger, module, "DDR and DDR2 SDRAM controllers in High Performance Controller II architecture only support "
                                    + "\"Memory burst length\" setting of 8 at half rate. Click " + "\"Modify Parameters\" in \"Memory Settings\" page to change the "
                                    + "\"Memory burst length\" or change the controller data rate.");
                            ok = false;
                        } else if (module.getValueString("local_if_drate").equalsIgnoreCase("FULL") && !mem_bl.equals("4")) {
                            Utils.error(logger, module, "DDR and DDR2 SDRAM controllers in High Performance Controller II architecture only support "
                                    + "\"Memory burst length\" setting of 4 at full rate. Click " + "\"Modify Parameters\" in \"Memory Settings\" page to change the "
                                    + "\"Memory burst length\" or change the controller data rate.");
                            ok = false;
                        }
                        break;

                    case DDR3: // DDR3
                        if (!mem_bl.equalsIgnoreCase("on the fly")) {
                            Utils.error(logger, module, "DDR3 SDRAM controller in High Performance Controller II architecture only supports "
                                    + "\"Memory burst length\" setting of \"On the fly\". Click "
                                    + "\"Modify Parameters\" in \"Memory Settings\" page to change the " + "\"Memory burst length\".");
                            ok = false;
                        }
                        break;

                    // QDR2 and QDR2P reach this throw only if isDDRxMode returns true for them.
                    default:
                        throw new RuntimeException("Invalid memory type: " + memtype.toString());
                }
            } else {
                // High Performance Controller
                if (mem_bl.equals("2")) {
                    // Burst length "2" is allowed only for DDR at full rate; for example, DDR2
                    // with "2", or DDR at half rate, fails.
                    if (memtype != EMemoryType.DDR || !drate.equalsIgnoreCase("full")) {
                        Utils.error(logger, module, "DDR SDRAM High Performance Controller architecture only supports "
                                + "\"Memory burst length\" setting of 2 in full-rate mode. Click "
                                + "\"Modify Parameters\" in \"Memory Settings\" page to change the "
                                + "\"Memory burst length\" or change the controller data rate.");
                        ok = false;
                    }
                }
            }
        } else {
            // Regular ALTMEMPHY
            if (mem_bl.equals("2")) {
                // Same burst length "2" rule as the High Performance Controller branch, with an
                // ALTMEMPHY message.
                if (memtype != EMemoryType.DDR || !drate.equalsIgnoreCase("full")) {
                    Utils.error(logger, module, "DDR SDRAM ALTMEMPHY only supports "
                            + "\"Memory burst length\" setting of 2 in full-rate mode. Click "
                            + "\"Modify Parameters\" in \"Memory Settings\" page to change the "
                            + "\"Memory burst length\" or change the controller data rate.");

                    /*
                     * XXX: Consider adding a popup to select an alternative
                     * Memory burst length.
                     */

                    ok = false;
                }
            }
        }

        // Unsupported controller/family/frequency combos
        Message fmax_msg = null;
        try {
            // Clocks below the table's minimum for this family and memory type log an error
            // without changing ok; when the table has no minimum, FminMissingException skips the
            // check.
            boolean satisfied = fmaxValidator.satisfiesMinimumFrequency(family, memtype, DBL_mem_if_clk_mhz);
            if (!satisfied) {
                Double fmin = fmaxValidator.getFmin(family, memtype);
                Utils.error(logger, module, "The minimum recommended frequency of operation for " + memtype + " on "
                        + Utils.quartusDeviceName(family) + " is " + fmin);
            }
        } catch (FminMissingException e) {
            // fMin is not provided by the table for the given controller and
            // family. Hence we do not make any exception on frequency.
        }

        try {
            // Both limits are fetched before the validity tests, so a table missing either side
            // raises FmaxMissingException and goes straight to the unsupported-combination
            // warning.
            Double tb_fmax = fmaxValidator.getFmaxTopBottom(family, speed_grade, memtype);
            Double lr_fmax = fmaxValidator.getFmaxLeftRight(family, speed_grade, memtype);
            if (!fmaxValidator.isValidOnTopBottom(family, speed_grade, memtype, DBL_mem_if_clk_mhz) &&
                    !fmaxValidator.isValidOnLeftRight(family, speed_grade, memtype, DBL_mem_if_clk_mhz)) {
                Double fmax;
                // When the clock exceeds both sides the warning quotes the larger limit: with
                // top/bottom 400 and left/right 333, a 450 MHz clock reports 400.
                if (tb_fmax > lr_fmax) {
                    fmax = tb_fmax;
                } else {
                    fmax = lr_fmax;
                }
                Utils.warning(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade)
                        + " does not support " + memtype + " operation above " + fmax + "MHz.");
            } else if (!fmaxValidator.isValidOnTopBottom(family, speed_grade, memtype, DBL_mem_if_clk_mhz)) {
                // Only the top/bottom limit is exceeded, so the message is an info that steers
                // placement to the left or right banks rather than a warning.
                Utils.info(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade)
                        + " does not support " + memtype + " operation above  " + tb_fmax + "MHz on the top or bottom I/O banks."
                        + "  This design should be placed on the left or right I/O banks.");
            } else if (!fmaxValidator.isValidOnLeftRight(family, speed_grade, memtype, DBL_mem_if_clk_mhz)) {
                // Mirror case: only the left/right limit is exceeded, so placement must be on the
                // top or bottom banks.
                Utils.info(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade)
                        + " does not support " + memtype + " operation above " + lr_fmax + "MHz on the left or right I/O banks."
                        + "  This design must be placed on the top or bottom I/O banks.");
            }
        } catch (FmaxMissingException e) {
            // A missing table entry is treated as the speed grade not supporting this memory type
            // at all.
            Utils.warning(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade)
                    + " does not support " + memtype + ".");
        }

        boolean levelling = module.getValue("levelling", Boolean.class);
        // SG_2 parts without levelling warn above 400 MHz; exactly 400.0 passes, and a null
        // levelling value would throw when unboxed.
        if (speed_grade == ESpeedGrade.SG_2 && !levelling && DBL_mem_if_clk_mhz > 400.0) {
            Utils.warning(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade)
                    + " does not support " + memtype + " without leveling operation above 400MHz.");
        }

        // send out fmax/fmin validator message here
        if (fmax_msg != null) {
            logger.receiveMessage(fmax_msg);
        }

        // false here means the CAS check failed or one of the checks that assign ok = false fired;
        // errors from the other checks appear only in the logger.
        return ok;
    }
}
