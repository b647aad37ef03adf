/*
 * Declares the memory-interface parameter group for a module and checks its settings against each
 * other. The constructor registers each parameter with a name, label and default. Some parameters
 * override isEnabled so that the device family, the memory type or another parameter decides
 * whether they apply. validate() reads the module's current values, recomputes
 * num_slots_or_devices when the chip-select width changes, logs errors and warnings for
 * conflicting settings and writes corrected values back for some of them. It returns false only
 * when the dedicated-clock, x4 DM/DQSN, QDR read-latency or DDR address-width check fails. The
 * private old_mem_if_cs_width field carries state from one validate() call to the next.
 */
package com.torrazo.parameters;

import altera.util.EMemoryType;
import altera.util.QuartusExecutables;
import altera.util.ReadINI;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.parameters.types.FastSimulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the memory parameters, with per-parameter enablement rules and a validate pass that runs
 * across all of them.
 */
public class MemorySettings extends ParameterGroup {

    /**
     * Shared with the fast_simulation_en EnumParameter and with its validation in validate(), so
     * both use the same reader instance.
     */
    ReadINI ini = new ReadINI(QuartusExecutables.getDefaultQuartusExecutables(), null);
    /**
     * Read-only list of the three FastSimulation values, passed to validateAnEnumParam in
     * validate().
     */
    List<FastSimulation> fastSimulationDefaults;
    {
        ArrayList<FastSimulation> f = new ArrayList<FastSimulation>();
        f.add(FastSimulation.FAST);
        f.add(FastSimulation.DISABLED);
        f.add(FastSimulation.SUPERFAST);
        fastSimulationDefaults = Collections.unmodifiableList(f);
    }

    /**
     * Registration order is not a dependency for the label parameters: they look up
     * mem_if_preset_rlat only when isEnabled is called, after construction.
     */
    public MemorySettings(IModule m) {
        super(m);
        // Legal chip-select widths are at least 1, so -1 never matches one, and the first
        // validate() call always recomputes num_slots_or_devices.
        old_mem_if_cs_width = -1;

        addParameter(new Parameter<Integer>(
                "mem_if_bankaddr_width", "Bank address width", 2));
        addParameter(new Parameter<Integer>(
                "mem_if_clk_pair_count", "Memory Clock Pairs", 3));
        addParameter(new Parameter<Integer>(
                "mem_if_coladdr_width", "Column address width", 10));
        addParameter(new Parameter<Integer>(
                "mem_if_cs_per_dimm", "Chip selects per DIMM", 1));
        addParameter(new Parameter<Integer>(
                "mem_if_cs_per_rank", "Chip selects per rank", 1));
        addParameter(new Parameter<Integer>(
                "mem_if_cs_width", "CS width", 1));
        addParameter(new Parameter<String>(
                "mirror_addressing", "Mirror Addressing", "0"));
        addParameter(new Parameter<Integer>(
                "mem_if_dq_per_dqs", "DQ Pins per DQS Group", 8));
        addParameter(new Parameter<String>(
                "mem_if_dm_pins_en", "Enable data mask", "Yes"));
        addParameter(new Parameter<Integer>(
                "mem_if_dwidth", "Data Width", 64));
        addParameter(new Parameter<Integer>(
                "mem_if_pchaddr_bit", "PCH Address Bit", 10));
        addParameter(new Parameter<Integer>(
                "mem_if_rowaddr_width", "Row Address Width", 13));
        // Defaults to off, and is enabled only for the families named in the first group of the
        // switch below.
        addParameter(new Parameter<Boolean>(
                "dedicated_memory_clk_en",
                "Dedicated Memory Clock Enabled",
                Boolean.FALSE) {

            @Override
            public boolean isEnabled() {
                // Allow dedicated clocks only on the HardCopy II and Stratix II families;
                // other supported families force the setting off.
                IDeviceFamily.EDeviceFamily family =
                        Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                // Families in neither case group fall out of the switch and reach the exception
                // below.
                switch (family) {
                    case HARDCOPYII:
                    case STRATIXII:
                    case STRATIXIIGX:
                    case STRATIXIIGXLITE:
                        return true;
                    case STRATIXIII:
                    case STRATIXIV:
                    case HARDCOPYIII:
                    case HARDCOPYIV:
                    case CYCLONEIII:
                    case TARPON:
                    case STINGRAY:
                    case CYCLONEIVE:
                    case ARRIAII:
                        // Writes false back as well as reporting disabled, so a stored true cannot
                        // trigger the dedicated-clock pair-count check in validate() on a family
                        // without dedicated clocks.
                        getModule().setValue("dedicated_memory_clk_en", false);
                        return false;
                }
                // Thrown for any family missing from both case lists, so adding a family means
                // adding it to one of them.
                throw new RuntimeException("Unsupported family " + family.toString());
            }
        });

        addParameter(new Parameter<String>(
                "vendor", "Vendor", ""));
        addParameter(new Parameter<String>(
                "chip_or_dimm", "Chip or DIMM", "Unbuffered DIMM"));
        addParameter(new Parameter<Double>(
                "mem_fmax", "Memory Fmax", 200.0));
        // Uses the module and the ini reader from the initializer; the default FAST is the first
        // entry of fastSimulationDefaults.
        addParameter(new EnumParameter<FastSimulation>(module, ini, "fast_simulation_en",
                "Fast simulation mode", FastSimulation.FAST, FastSimulation.class));
        addParameter(new Parameter<String>(
                "local_if_dwidth_label", "Data Width Label", "256"));
        addParameter(new Parameter<Integer>(
                "WIDTH_RATIO", "Data Width Ratio", 4));

        addParameter(new Parameter<String>(
                "mem_if_preset", "Memory Preset", "default"));

        // Dynamic deskew is always disabled
        addParameter(new Parameter<Boolean>(
                "mem_dyn_deskew_en",
                "Dynamic deskew",
                Boolean.FALSE) {

            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        // Shown or hidden together with mem_if_preset_rlat, because it reads that descriptor's
        // isEnabled by name.
        addParameter(new Parameter<String>(
                "post_latency_label",
                "post_latency_label",
                "cycles (0 cycles=minimum latency, non-deterministic)") {

            @Override
            public boolean isEnabled() {
                return MemorySettings.this.parameterDescriptors.get("mem_if_preset_rlat").isEnabled();
            }
        });
        // Same rule as the label above: both latency labels follow the enablement of
        // mem_if_preset_rlat.
        addParameter(new Parameter<String>(
                "pre_latency_label",
                "pre_latency_label",
                "Fix read latency at:") {

            @Override
            public boolean isEnabled() {
                return MemorySettings.this.parameterDescriptors.get("mem_if_preset_rlat").isEnabled();
            }
        });
        // Fixed read latency for QDR: 0 or 15 to 22 inclusive, the same limits validate() enforces
        // with 15 + 8 - 1 = 22.
        addParameter(new DiscreteRangeParameter<Integer>(
                "mem_if_preset_rlat",
                "mem_if_preset_rlat",
                Integer.class) {

            @Override
            public List<IParameterDescriptor.Range<Integer>> getLegalRanges() {
                ArrayList<IParameterDescriptor.Range<Integer>> res = new ArrayList<IParameterDescriptor.Range<Integer>>();
                res.add(new ArbitraryRange(0, 0));
                res.add(new ArbitraryRange(15, 22));
                return res;
            }

            @Override
            public Integer getDefaultValue() {
                return 0;
            }

            @Override
            public boolean isEnabled() {
                // With no memory type set, the parameter stays enabled; otherwise only QDR2 and
                // QDR2P enable it.
                String value = parent.module.getValueString("mem_if_memtype");
                if (value == null) {
                    return true;
                }
                EMemoryType memType = EMemoryType.fromString(value);
                return memType == EMemoryType.QDR2 || memType == EMemoryType.QDR2P;
            }
        });

        addParameter(new Parameter<Integer>(
                "register_control_word_size",
                "Register Control Word Size", 4, Integer.class));

        // Registers register_control_word_0 through register_control_word_15, each with the
        // default "0000".
        for (int c = 0; c < 16; c++) {
            String ParamName = "register_control_word_" + c;
            addParameter(new Parameter<String>(
                    ParamName,
                    ParamName, "0000", String.class));
        }

    }
    /**
     * Last chip-select width for which the slot count was derived; updated only after a successful
     * recomputation.
     */
    private int old_mem_if_cs_width;

    /**
     * Results are collected in result, but several checks only log a message and leave the return
     * value unchanged.
     */
    public boolean validate(IMessageLogger logger) {
        boolean result = true;
        // the label we will set
        getIModule().setValue("local_if_dwidth_label",
                String.valueOf(module.getValue("local_if_dwidth_after_ecc", Integer.class)));

        // Both values come from stored strings; memtype is used by the switches below, and a null
        // memtype there would throw.
        IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getIModule().getValueString("family"));
        EMemoryType memtype = EMemoryType.fromString(getIModule().getValueString("mem_if_memtype"));

        // check: cs count matches number of slots
        int mem_if_cs_width = module.getValue("mem_if_cs_width", Integer.class);
        // Skips the slot derivation when the width is unchanged since the last successful pass.
        if (mem_if_cs_width != old_mem_if_cs_width) {
            String num_slots_or_devices = "1";
            String chip_or_dimm = module.getValueString("chip_or_dimm");
            boolean is_rdimm = chip_or_dimm.equalsIgnoreCase("Registered DIMM");
            // Stratix IV DDR3 supports two slots both as registered DIMMs and otherwise.
            boolean is_siv_ddr3 = family.equals(IDeviceFamily.EDeviceFamily.STRATIXIV) && memtype.equals(EMemoryType.DDR3) && !is_rdimm;
            boolean is_siv_ddr3_rdimm = family.equals(IDeviceFamily.EDeviceFamily.STRATIXIV)&& memtype.equals(EMemoryType.DDR3) && is_rdimm;
            boolean is_siv_ddr2 = family.equals(IDeviceFamily.EDeviceFamily.STRATIXIV) && memtype.equals(EMemoryType.DDR2);
            boolean is_aiigx_ddr3 = family.equals(IDeviceFamily.EDeviceFamily.ARRIAII) && memtype.equals(EMemoryType.DDR3);
            boolean is_aiigx_ddr2 = family.equals(IDeviceFamily.EDeviceFamily.ARRIAII) && memtype.equals(EMemoryType.DDR2);
            // Two slots are possible only for Stratix IV with DDR3 (registered or not) or DDR2,
            // and for Arria II with DDR2 or DDR3.
            boolean support_2_slot = is_siv_ddr3 || is_siv_ddr3_rdimm || is_siv_ddr2 || is_aiigx_ddr3 || is_aiigx_ddr2;
            if (mem_if_cs_width == 1) {
                num_slots_or_devices = "1";
            } else if (mem_if_cs_width == 2) {
                // Example: Stratix IV unbuffered DDR3 with width 2 gives "2" when there is 1 CS
                // per DIMM and "1" when there are 2. With width 4 the result is "2" whatever the
                // per-DIMM count.
                if (module.getValue("mem_if_cs_per_dimm", Integer.class) == 1 && support_2_slot)
                    num_slots_or_devices = "2";
                else
                    num_slots_or_devices = "1";
            } else if (mem_if_cs_width > 2) {
                if (support_2_slot) {
                    num_slots_or_devices = "2";
                } else {
                    num_slots_or_devices = "1";
                }
            } else {
                // Zero or negative widths end here; old_mem_if_cs_width is not updated, so the
                // next call tries again.
                throw new RuntimeException("Illegal number of chip selects \"" + mem_if_cs_width + "\"");
            }
            // Written only on a change, so an unchanged value causes no module write.
            if (!module.getValueString("num_slots_or_devices").equals(num_slots_or_devices)) {
                module.setValue("num_slots_or_devices", num_slots_or_devices);
            }
            old_mem_if_cs_width = mem_if_cs_width;
        }

        // dedicated clock mode supports at most 3 output clock pairs
        if (getIModule().getValue("dedicated_memory_clk_en", Boolean.class) &&
                getIModule().getValue("mem_if_clk_pair_count", Integer.class) > 3) {

            // Reached when dedicated clock mode is on and more than 3 clock pairs are requested;
            // this fails validation.
            Utils.error(logger, module, "Device family " + family +
                    " can only support a maximum of 3 output clock pairs in dedicated clock mode. " +
                    "Click \"Modify Parameters\" to change the requirement or disable dedicated clock mode.");
            result = false;
        }

        // Sanity check mem_if_clk_pair_count for QDRII
        // Can only have same number of clocks as the number of DQS groups.
        //  Except for pseudo-x36, which has only a single DQS for 2 DQ groups.
        if (memtype == EMemoryType.QDR2 || memtype == EMemoryType.QDR2P) {
            // Applies only to QDR2 and QDR2P, which need one clock pair per DQS group unless the
            // pseudo-x36 option is enabled.
            int mem_if_clk_pair_count =
                    getIModule().getValue("mem_if_clk_pair_count", Integer.class);
            int mem_if_dwidth =
                    getIModule().getValue("mem_if_dwidth", Integer.class);
            int mem_if_dq_per_dqs =
                    getIModule().getValue("mem_if_dq_per_dqs", Integer.class);
            boolean mem_if_pseudo_x36 =
                    module.getValue("mem_if_pseudo_x36", String.class).equalsIgnoreCase("Enabled");
            // Only perform this check if it is not pseudo-x36.
            if (!mem_if_pseudo_x36) {
                // Integer division. Example: dwidth 36 with 8 DQ per DQS gives 4, and 4 * 8 = 32
                // differs from 36, so the first message fires. With 9 per DQS the result is 4, and
                // clock pairs must then equal 4.
                int num_dqs = mem_if_dwidth / mem_if_dq_per_dqs;
                String message;
                if (mem_if_dwidth != num_dqs * mem_if_dq_per_dqs) {
                    message =
                            "mem_if_dwidth != num_dqs * mem_if_dq_per_dqs ; "
                            + mem_if_dwidth + " != " + num_dqs + " * " + mem_if_dq_per_dqs;
                    Utils.error(logger, module, message);
                } else if (mem_if_clk_pair_count != num_dqs) {
                    message =
                            "\"Output clock pairs from FPGA\" must be set to "
                            + num_dqs + ".  Click \"Modify Parameters\" to change this setting.";
                    // Only a critical warning, and neither branch here changes result.
                    Utils.criticalWarning(logger, module, message);
                }
            }
        }

        // Applies when data-mask pins are enabled and DQ groups are x4.
        if (getIModule().getValue("mem_if_dm_pins_en", String.class).equalsIgnoreCase("yes")
                && getIModule().getValue("mem_if_dq_per_dqs", Integer.class) == 4) {

            // Differential DQS is what makes this combination invalid, so it fails validation.
            if (getIModule().getValue("mem_if_dqsn_en", Boolean.class)) {
                Utils.error(logger, module, "Differential DQS in x4 mode does" +
                        " not support \"Drive DM pins from FPGA\" setting of Yes." +
                        " Click \"Modify Parameters\" in \"Memory Settings\" page to" +
                        " adjust the parameter accordingly.");
                result = false;
            }
        }
        // Checks the stored fast-simulation value against the fastSimulationDefaults list using
        // the shared ini reader.
        EnumParameter.validateAnEnumParam(module, FastSimulation.class, "fast_simulation_en", fastSimulationDefaults, ini);

        Integer mem_if_preset_rlat = getIModule().getValue("mem_if_preset_rlat",Integer.class);
        switch(memtype) {
        case QDR2 :
        case QDR2P :
            // Example: 14 fails, while 0, 15 and 22 pass; the message computes its upper bound as
            // 15 + 8 - 1 = 22.
            if(mem_if_preset_rlat!=0 && (mem_if_preset_rlat<15 || mem_if_preset_rlat>22) )
            {
                final int MIN_LATENCY = 15;
                final int LATENCY_VARIATION = 8;
                Utils.error(logger,module,"mem_if_preset_rlat must be zero (for automatic latency detection during calibration) or a value between " +MIN_LATENCY + " and " + (MIN_LATENCY + LATENCY_VARIATION - 1) + " (inclusive).");
                result=false;
            }
            break;

        default :
            // For other memory types the latency is reset to 0, matching the parameter being
            // disabled for them.
            if (mem_if_preset_rlat !=0)
                getIModule().setValue("mem_if_preset_rlat",0);
        }
        
        Integer coladdr_width = module.getValue("mem_if_coladdr_width", Integer.class);
        Integer rowaddr_width = module.getValue("mem_if_rowaddr_width", Integer.class);
        switch(memtype){
            case DDR:
            case DDR2:
                // DDR and DDR2 only; the defaults, 10 columns and 13 rows, pass.
                if (coladdr_width >= rowaddr_width){
                    Utils.error(logger, module, "For DDR SDRAM and DDR2 SDRAM, column address width"
                        + " must be less than row address width."
                        + " Click \"Modify Parameters\" in"
                        + " \"Memory Settings\" page to adjust the parameters accordingly.");
                    result = false;
                }
                break;
             default:
                 break;
        }

        // Check use_mirror_addressing + leveling incompatibility
        boolean levelling = module.getValue("levelling", Boolean.class);
        // A string mask with one character per chip select, read from the right end; see
        // useMirrorAddressing.
        String mirror = module.getValue("mirror_addressing", String.class);

        boolean use_mirror_addressing = useMirrorAddressing(mirror);
        if (use_mirror_addressing) {
            // list the mirrored chip selects; the last character is chip select 0
            String message = "The \"Address Mirroring\" feature is enabled for chipselects";
            // Walks from the last character, which is chip select 0. Example: "0110" reports chip
            // selects 1 and 2.
            for (int i = mirror.length() - 1; i >= 0; i--) {
                if (mirror.charAt(i) == '1') {
                    message = message + " " + (mirror.length() - 1 - i);
                }
            }
            message = message + ".";
            Utils.info(logger, module, message);
            // Every element class except one named altmemphy (case-insensitive) also gets the
            // testbench-model warning.
            String gui_name = module.getElementClass().getName();
            boolean controller = !gui_name.equalsIgnoreCase("altmemphy");
            if (controller) {
                Utils.warning(logger, module, "Address mirroring is currently not supported by the memory" +
                        " simulation model generated with the example testbench. To simulate successfully" +
                        " you must replace it with a model which supports this feature.");
            }
        }
        // Mirroring without leveling is logged through the logger-only overload and does not
        // change result.
        if (use_mirror_addressing && !levelling) {
            String message = "The \"Address Mirroring\" feature is not supported " +
                    "for DDR3 SDRAM without leveling. Click" +
                    " \"Modify Parameters\" in \"Memory Settings\" " +
                    "page to change the parameter accordingly.";
            Utils.error(logger, message);

        }

        // Check registered DIMM parameters
        if (memtype == EMemoryType.DDR3) {
            // Only DDR3 is checked here; registered DIMMs and other chip_or_dimm values follow
            // separate rules.
            if (module.getValue("chip_or_dimm", String.class).equalsIgnoreCase("Registered DIMM")) {
                // Registered DDR3 is accepted only on Stratix III and Stratix IV.
                if (family != IDeviceFamily.EDeviceFamily.STRATIXIII && (family != IDeviceFamily.EDeviceFamily.STRATIXIV)) {
                    Utils.error(logger, "DDR3 Registered DIMMs not supported on this family!");
                }
                int cs_per_dimm = module.getValue("mem_if_cs_per_dimm", Integer.class);
                int cs_per_rank = module.getValue("mem_if_cs_per_rank", Integer.class);
                // The else-if chain reports only the first failing rule: total width 2 or 4, then
                // 2 CS per DIMM, then the per-rank count for that width.
                if (mem_if_cs_width != 2 && mem_if_cs_width != 4) {
                    Utils.error(logger, "For DDR3 Registered DIMMs, \"Total Memory chip selects\"" +
                            " must be equal to 2 (for single-slot, single-rank/dual-rank" +
                            " configuration) or 4 (for dual-slot configuration)." +
                            "");
                } // check constraints based on how many chip selects we have
                else if (cs_per_dimm != 2) {
                    Utils.error(logger, "For DDR3 Registered DIMMs, \"Chip Selects per DIMM\" must be equal to 2.");
                } else if (mem_if_cs_width == 2) {
                    // For width 2, a CS-per-rank value of 2 means single-rank and 1 means
                    // dual-rank.
                    if (cs_per_rank != 2 && cs_per_rank != 1) {
                        Utils.error(logger, "For DDR3 RDIMMs, \"Chip selects per Rank\""
                                + " must be 2 for single-rank, or"
                                + " 1 for dual-rank.");
                    }
                } else if (mem_if_cs_width == 4) {
                    if (cs_per_rank != 2) {
                        Utils.error(logger, "For a dual-slot DDR3 RDIMMs, \"Chip selects per rank\""
                                + " must be equal to 2.");
                    }
                }
            } else {
                // Without registered DIMMs, DDR3 allows at most one chip select per rank.
                if (module.getValue("mem_if_cs_per_rank", Integer.class) > 1) {
                    Utils.error(logger, "Only 1 chip select per rank is allowed!");
                }
            }
        }

        // False only if a check above set it; logged-only errors still leave it true.
        return result;
    }

    /**
     * Returns true if any character is '1'. An empty string gives false, and a null string throws
     * when length() is called.
     */
    public static boolean useMirrorAddressing(String mirror) {
        for (int i = 0; i < mirror.length(); i++) {
            if (mirror.charAt(i) == '1') {
                return true;
            }

        }
        return false;
    }
}
