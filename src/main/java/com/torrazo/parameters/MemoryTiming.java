/*
 * Holds the memory timing parameters of a memory controller module and checks them against the
 * limits that the controller and memory clocks allow. The constructor registers each timing with a
 * default and two bounds. validate reads the module's clock frequencies and turns the cycle counts
 * from getHighestPeriod and getLowestPeriod into nanosecond or microsecond limits. It truncates
 * each limit to one decimal with rounding and logs an error or warning for every value outside it.
 * The checks never stop early, so one call reports every problem, and the method returns false if
 * any check other than tINIT failed.
 */
package com.torrazo.parameters;

import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.Message;

public class MemoryTiming extends ParameterGroup {

    /**
     * Registers the timings in a fixed order. The name suffix (_us, _ns, _ps, _ck) gives the unit
     * of each value, and in every range entry the last two arguments bracket the default. The type
     * argument must match the literals: Double entries need decimal literals such as 200., and
     * Integer entries need int literals, because an int does not autobox to Double.
     */
    public MemoryTiming(IModule module) {
        super(module);
        addParameter(new ContinuousRangeParameter<Double>("mem_if_tinit_us", "Memory Initialization Time", 200., 0.001, 1_000.));
        addParameter(new ContinuousRangeParameter<Double>("mem_if_tmrd_ns", "Load mode register command period", 10., 2., 39.));
        addParameter(new ContinuousRangeParameter<Double>("mem_if_tras_ns", "Acitve to Precharge Time", 40., 8., 200.));
        addParameter(new ContinuousRangeParameter<Double>("mem_if_trcd_ns", "Active to Read/Write Time", 15., 4., 65.));
        addParameter(new ContinuousRangeParameter<Double>("mem_if_trefi_us", "Refresh Command Interval", 7., 1., 65534.));
        addParameter(new ContinuousRangeParameter<Double>("mem_if_trfc_ns", "Auto-Refresh Command Interval", 70., 14., 1651.));
        addParameter(new ContinuousRangeParameter<Double>("mem_if_trp_ns", "Precharge Command Period", 15., 4., 65.));
        addParameter(new ContinuousRangeParameter<Double>("mem_if_twr_ns", "Write Recovery Time", 15., 4., 65.));
        // This is the only entry registered as a plain Parameter, so it carries no legal range
        // (Parameter.getLegalRanges returns null), and validate never checks it.
        addParameter(new Parameter<Integer>("mem_if_twtr_ck", "Write to Read Period", 2));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tac_ps", "Data output timing for non-DQS capture", 400, 300, 750));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tdha_ps", "DQ and DM Input Hold Time", 200, 10, 600));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tdqsck_ps", "DQS Output Access Time", 300, 100, 750));
        addParameter(new ContinuousRangeParameter<Double>("mem_tqh_ck", "DQ Output Hold Time", 0.36, 0., 1.));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tdqsq_ps", "DQS-DQ Skew", 200, 100, 500));
        addParameter(new ContinuousRangeParameter<Double>("mem_tdqss_ck", "First latching edge of DQS", 0.25, 0., 0.3));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tdsa_ps", "DQ and DM Input Setup Time", 200, 10, 600));
        addParameter(new ContinuousRangeParameter<Double>("mem_tdsh_ck", "DQS Falling Edge Hold Time", 0.2, 0.1, 0.5));
        addParameter(new ContinuousRangeParameter<Double>("mem_tdss_ck", "DQS Falling Edge to CK Setup Time", 0.2, 0., 0.3));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tiha_ps", "Address/Command Input Hold Time", 300, 100, 1000));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tisa_ps", "Address/Command Input Setup Time", 300, 100, 1000));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tqhs_ps", "DQ Hold Skew Factor", 300, 100, 700));
        addParameter(new ContinuousRangeParameter<Double>("mem_tfaw_ns", "Four Active Window Time", 37.5, 7.69, 256.0));
        addParameter(new ContinuousRangeParameter<Double>("mem_trrd_ns", "RAS to RAS Delay Time", 7.5, 2.06, 106.0));
        addParameter(new ContinuousRangeParameter<Double>("mem_trtp_ns", "Read to Precharge Time", 7.5, 2.06, 64.0));
    }

    
    /**
     * Checks a value against a limit only when the module reading it has a matching check here.
     * Each failing check logs through Utils and clears result, but the method goes on, so several
     * messages can come out of one call.
     */
    @Override
    public boolean validate(IMessageLogger logger) {
        boolean result = true;
        // The element class name gates every timing check. Only the three names below, compared
        // case-insensitively, run them, and any other module goes straight to the deskew messages
        // at the end.
        String wizardName = this.module.getElementClass().getName();

        if (wizardName.equalsIgnoreCase("altmemddr") ||
            wizardName.equalsIgnoreCase("altmemddr2") ||
            wizardName.equalsIgnoreCase("altmemddr3") ) {

            // The Double from getValue is unboxed, so a null frequency throws
            // NullPointerException. A zero frequency does not throw: 1 / 0.0 is Infinity, so the
            // controller-clock limits that follow become infinite.
            double clock_mhz = this.module.getValue("local_if_clk_mhz", Double.class);
            // Example: 200 MHz gives 0.005 us, and the next line turns that into 5 ns.
            double clock_us = 1 / clock_mhz;  // clock period in microseconds
            double clock_ns = clock_us * 1000;  // clock period in nanoseconds
            double memclk_mhz = this.module.getValue("mem_if_clk_mhz", Double.class);
            // Only the tRRD, tFAW and tRTP checks use this memory-clock period. For example, 400
            // MHz gives 2.5 ns.
            double memclk_ns = 1000.0 / memclk_mhz; // memory clock period in nanoseconds
            
            //     TMRD VALIDATION
            //
            double mem_if_tmrd_ns_high = rounding(getHighestPeriod("mem_if_tmrd_ns", clock_ns, 'n'), 1);
            double mem_if_tmrd_ns    = getValue("mem_if_tmrd_ns", Double.class);
            // For the controller-clock timings only an upper bound is checked. A value equal to
            // the truncated limit still passes.
            if (mem_if_tmrd_ns > mem_if_tmrd_ns_high) {
                Utils.error(logger, module,
                    "Cannot meet tMRD  requirement of  " + mem_if_tmrd_ns +
                    " ns. For a Controller clock frequency of " + clock_mhz +
                    " MHz, the maximum is " + mem_if_tmrd_ns_high +
                    " ns. Click \"Modify Parameters\" to change the requirement or adjust the Controller clock frequency.");
                result = false;
            }

            //     TRCD VALIDATION
            //
            double mem_if_trcd_ns_high = rounding(getHighestPeriod("mem_if_trcd_ns", clock_ns, 'n'), 1);
            double mem_if_trcd_ns    = getValue("mem_if_trcd_ns", Double.class);
            if (mem_if_trcd_ns > mem_if_trcd_ns_high) {
                Utils.error(logger, module,
                    "Cannot meet tRCD  requirement of " + mem_if_trcd_ns +
                    " ns. For a Controller clock frequency of " + clock_mhz +
                    " MHz, the maximum is " + mem_if_trcd_ns_high +
                    " ns. Click \"Modify Parameters\" to change the requirement or adjust the Controller clock frequency.");
                result = false;
            }

            //     TRAS VALIDATION
            //
            double mem_if_tras_ns_high = rounding(getHighestPeriod("mem_if_tras_ns", clock_ns, 'n'), 1);
            // At 200 MHz the tRAS ceiling is 15 × 5 = 75.0 ns, which admits the 40 ns default.
            double mem_if_tras_ns    = getValue("mem_if_tras_ns", Double.class);
            if (mem_if_tras_ns > mem_if_tras_ns_high) {
                Utils.error(logger, module,
                    "Cannot meet tRAS  requirement of " + mem_if_tras_ns +
                    " ns. For a Controller clock frequency of " + clock_mhz +
                    " MHz, the maximum is " + mem_if_tras_ns_high +
                    " ns. Click \"Modify Parameters\" to change the requirement or adjust the Controller clock frequency.");
                result = false;
            }

            //     TRP VALIDATION
            //
            double mem_if_trp_ns_high = rounding(getHighestPeriod("mem_if_trp_ns", clock_ns, 'n'), 1);
            double mem_if_trp_ns    = getValue("mem_if_trp_ns", Double.class);
            if (mem_if_trp_ns > mem_if_trp_ns_high) {
                Utils.error(logger, module,
                    "Cannot meet tRP  requirement of " + mem_if_trp_ns +
                    " ns. For a Controller clock frequency of " + clock_mhz +
                    " MHz, the maximum is " + mem_if_trp_ns_high +
                    " ns. Click \"Modify Parameters\" to change the requirement or adjust the Controller clock frequency.");
                result = false;
            }

            //     TREFI VALIDATION
            //
            double mem_if_trefi_us_low   = rounding(getLowestPeriod("mem_if_trefi_us", clock_ns, 'u'), 1);
            double mem_if_trefi_us    = getValue("mem_if_trefi_us", Double.class);
            if (mem_if_trefi_us  < mem_if_trefi_us_low) {
                Utils.error(logger, module,
                    "Cannot meet tREFI  requirement of " + mem_if_trefi_us +
                    " us. For a Controller clock frequency of " + clock_mhz +
                    " MHz, the minimum is " + mem_if_trefi_us_low +
                    " us. Click \"Modify Parameters\" to change the requirement or adjust the Controller clock frequency.");
                result = false;
            }

            //     TRFC VALIDATION
            //
            double mem_if_trfc_ns_high = rounding(getHighestPeriod("mem_if_trfc_ns", clock_ns, 'n'), 1);
            double mem_if_trfc_ns    = getValue("mem_if_trfc_ns", Double.class);
            if (mem_if_trfc_ns > mem_if_trfc_ns_high) {
                Utils.error(logger, module,
                    "Cannot meet tRFC  requirement of " + mem_if_trfc_ns +
                    " ns. For a Controller clock frequency of " + clock_mhz +
                    " MHz, the maximum is " + mem_if_trfc_ns_high +
                    " ns. Click \"Modify Parameters\" to change the requirement or adjust the Controller clock frequency.");
                result = false;
            }

            //     TWR VALIDATION
            //
            double mem_if_twr_ns_high = rounding(getHighestPeriod("mem_if_twr_ns", clock_ns, 'n'), 1);
            double mem_if_twr_ns    = getValue("mem_if_twr_ns", Double.class);
            if (mem_if_twr_ns > mem_if_twr_ns_high) {
                Utils.error(logger, module,
                    "Cannot meet  tWR  requirement of " + mem_if_twr_ns +
                    " ns. For a Controller clock frequency of " + clock_mhz +
                    " MHz, the maximum is " + mem_if_twr_ns_high +
                    " ns. Click \"Modify Parameters\" to change the requirement or adjust the Controller clock frequency.");
                result = false;
            }

            //   TINIT VALIDATION
            //
            if ( !this.module.getValue("phy_if_type_afi", Boolean.class)) { // Only verify TINIT when the PHY interface type is not AFI

                double mem_if_tinit_us = getValue("mem_if_tinit_us", Double.class);
                // This cap is 65534 cycles of the controller clock, the same count
                // getHighestPeriod uses for tREFI.
                int max_tinit_ck = (int)Math.pow(2,16) - 2; // 2^16 - 2
                // At 200 MHz the cap is 65534 × 0.005 us = 327.67 us. Unlike the other limits, it
                // is rounded up to the next 0.01 us instead of truncated to 0.1.
                double max_tinit_us = max_tinit_ck * clock_us;
                // Round up to the nearest 1/100 us
                max_tinit_us = Math.ceil(max_tinit_us*100)/100;

                // Exceeding the cap only logs a warning and leaves result unchanged. The message
                // reports the capped tINIT that the design will have.
                if (mem_if_tinit_us > max_tinit_us) {
                    Utils.warning(logger, module,
                        "Cannot achieve tINIT requirement of " + mem_if_tinit_us +
                        " us with a controller frequency of " + clock_mhz +
                        " MHz. The generated design will only have a tINIT of " + max_tinit_us + " us.");
                }
            }

            //   TRRD,TFAW,TRTP VALIDATION
            if (LocalInterfaceSettings.isDDRxMode(this.module)) { // Do these validations only for DDRx core

                // TRRD Validation
                double trrd_ns = getValue("mem_trrd_ns", Double.class);
                // These three timings use the memory-clock period and are checked against both
                // bounds. Each value is read from a mem_t... parameter, but the limit tables are
                // keyed by mem_if_t... names, so both spellings must stay as they are. At 400 MHz
                // tRRD runs from 1.1 × 2.5 = 2.75, truncated to 2.7 ns, up to 8 × 2.5 = 20.0 ns.
                double trrd_ns_max = rounding(getHighestPeriod("mem_if_trrd_ns", memclk_ns, 'n'), 1);
                double trrd_ns_min = rounding(getLowestPeriod("mem_if_trrd_ns", memclk_ns, 'n'), 1);
                // A value below the minimum logs only a warning, yet it also sets result to false,
                // so validate still returns false. A value above the maximum is logged as an
                // error.
                if (trrd_ns < trrd_ns_min) {
                    Utils.warning(logger, module,
                        "Cannot meet tRRD  requirement of " + trrd_ns +
                        " ns. For a Memory interface clock frequency of " + memclk_mhz +
                        " MHz, the minimum is " + trrd_ns_min +
                        " ns. Click \"Modify Parameters\" to change the requirement or adjust the Memory interface clock frequency.");
                        result = false;
                }
                if (trrd_ns > trrd_ns_max) {
                    Utils.error(logger, module,
                        "Cannot meet  tRRD  requirement of " + trrd_ns +
                        " ns. For a Memory interface clock frequency of " + memclk_mhz +
                        " MHz, the maximum is " + trrd_ns_max +
                        " ns. Click \"Modify Parameters\" to change the requirement or adjust the Memory interface clock frequency.");
                        result = false;
                }

                // MEMTYPE depending Validations 
                EMemoryType memType = EMemoryType.fromString(this.module.getValueString("mem_if_memtype"));
                // tFAW and tRTP are checked for every memory type except DDR, while the tRRD check
                // above runs for DDR as well.
                if (!memType.equals(EMemoryType.DDR) ) { // non-DDR specific validations

                    // TFAW Validation
                    double tfaw_ns = getValue("mem_tfaw_ns", Double.class);
                    // At 400 MHz the tFAW window runs from 4.1 × 2.5 = 10.25, truncated to 10.2
                    // ns, up to 32 × 2.5 = 80.0 ns, so the 37.5 ns default fits.
                    double tfaw_ns_max = rounding(getHighestPeriod("mem_if_tfaw_ns", memclk_ns, 'n'), 1);
                    double tfaw_ns_min = rounding(getLowestPeriod("mem_if_tfaw_ns", memclk_ns, 'n'), 1);
                    if (tfaw_ns < tfaw_ns_min) {
                        Utils.warning(logger, module,
                            "Cannot meet tFAW  requirement of " + tfaw_ns +
                            " ns. For a Memory interface clock frequency of " + memclk_mhz +
                            " MHz, the minimum is " + tfaw_ns_min +
                            " ns. Click \"Modify Parameters\" to change the requirement or adjust the Memory interface clock frequency.");
                            result = false;
                    }
                    if (tfaw_ns > tfaw_ns_max) {
                        Utils.error(logger, module,
                            "Cannot meet  tFAW  requirement of " + tfaw_ns +
                            " ns. For a Memory interface clock frequency of " + memclk_mhz +
                            " MHz, the maximum is " + tfaw_ns_max +
                            " ns. Click \"Modify Parameters\" to change the requirement or adjust the Memory interface clock frequency.");
                            result = false;
                    }
                
                    // TRTP Validation
                    double trtp_ns = getValue("mem_trtp_ns", Double.class);
                    // tRTP uses the same cycle limits as tRRD (1.1 and 8), so at 400 MHz it also
                    // spans 2.7 to 20.0 ns.
                    double trtp_ns_max = rounding(getHighestPeriod("mem_if_trtp_ns", memclk_ns, 'n'), 1);
                    double trtp_ns_min = rounding(getLowestPeriod("mem_if_trtp_ns", memclk_ns, 'n'), 1);
                    if (trtp_ns < trtp_ns_min) {
                        Utils.warning(logger, module,
                            "Cannot meet tRTP  requirement of " + trtp_ns +
                            " ns. For a Memory interface clock frequency of " + memclk_mhz +
                            " MHz, the minimum is " + trtp_ns_min +
                            " ns. Click \"Modify Parameters\" to change the requirement or adjust the Memory interface clock frequency.");
                            result = false;
                    }
                    if (trtp_ns > trtp_ns_max) {
                        Utils.error(logger, module,
                            "Cannot meet  tRTP  requirement of " + trtp_ns +
                            " ns. For a Memory interface clock frequency of " + memclk_mhz +
                            " MHz, the maximum is " + trtp_ns_max +
                            " ns. Click \"Modify Parameters\" to change the requirement or adjust the Memory interface clock frequency.");
                            result = false;
                    }


                }
            }
        }
        // Report for key messages for Calibrated Dynamic Read and Write Deskew
        boolean levelling = this.module.getValue("levelling", Boolean.class); 
        // These lines run for every module, not only the three element classes above. The
        // literal-first equalsIgnoreCase returns false for a null mode string, but levelling is
        // unboxed and must not be null.
        boolean dynamic_read_deskew =  "dynamic".equalsIgnoreCase( this.module.getValue("read_deskew_mode", String.class));
        boolean dynamic_write_deskew = "dynamic".equalsIgnoreCase( this.module.getValue("write_deskew_mode", String.class));
        // Without levelling nothing is logged. With it, both dynamic modes produce one combined
        // message, a single mode produces its own, and neither produces nothing. These info
        // messages never affect result.
        if (levelling)  {
            if (dynamic_read_deskew && dynamic_write_deskew) {
                Utils.info(logger, module, "Calibrated dynamic read and write deskew enabled for DDR3 SDRAM above 400 MHz.");
            } else if (dynamic_read_deskew) {
                Utils.info(logger, module, "Calibrated dynamic read deskew enabled for DDR3 SDRAM above 400 MHz.");
            } else if (dynamic_write_deskew) {
                Utils.info(logger, module, "Calibrated dynamic write deskew enabled for DDR3 SDRAM above 400 MHz.");
            }
        }
        return result;
    }

    /**
     * Looks up the minimum cycle count by exact name, and an unknown name leaves 0. The
     * independent ifs use distinct names, so at most one matches. The unit 'n' multiplies the
     * count by the period, 'p' scales to picoseconds and 'u' to microseconds. Any other character
     * returns 0.
     */
    private double getLowestPeriod(String name, double clock_ns, char unit) {
        double lowlimit_in_numberofcycles = 0;

        if (name.equals("mem_if_tmrd_ns")) {lowlimit_in_numberofcycles = 1.0;}
        if (name.equals("mem_if_trcd_ns")) {lowlimit_in_numberofcycles = 2.0;}
        if (name.equals("mem_if_tras_ns")) {lowlimit_in_numberofcycles = 4.0;}
        if (name.equals("mem_if_trp_ns"))  {lowlimit_in_numberofcycles = 2.0;}
        if (name.equals("mem_if_trefi_us")){lowlimit_in_numberofcycles = 1.0;}
        if (name.equals("mem_if_trfc_ns")) {lowlimit_in_numberofcycles = 7.0;}
        if (name.equals("mem_if_twr_ns"))  {lowlimit_in_numberofcycles = 2.0;}
        if (name.equals("mem_if_tfaw_ns")) {lowlimit_in_numberofcycles = 4.1;}
        if (name.equals("mem_if_trrd_ns")) {lowlimit_in_numberofcycles = 1.1;}
        if (name.equals("mem_if_trtp_ns")) {lowlimit_in_numberofcycles = 1.1;}

        double lowlimit_in_period = 0;
        switch (unit) {
            case 'n':
                lowlimit_in_period = lowlimit_in_numberofcycles * clock_ns;
                break;
            case 'p':
                lowlimit_in_period = lowlimit_in_numberofcycles * (clock_ns * 1000.0);
                break;
            case 'u':
                lowlimit_in_period = lowlimit_in_numberofcycles * (clock_ns / 1000.0);
                break;
        }


        return lowlimit_in_period;
    }


    /**
     * Mirrors getLowestPeriod with maximum cycle counts, and unlike it this method is public. An
     * unknown name or unit yields 0, so a check against it would reject any positive value. For
     * tREFI at 200 MHz with 'u', it gives 65534 × 0.005 = 327.67 us.
     */
    public double getHighestPeriod(String name, double clock_ns, char unit) {
        double highlimit_in_numberofcycles = 0;
        if (name.equals("mem_if_tmrd_ns")){highlimit_in_numberofcycles = 3.0;}
        if (name.equals("mem_if_trcd_ns")){highlimit_in_numberofcycles = 5.0;}
        if (name.equals("mem_if_tras_ns")){highlimit_in_numberofcycles = 15.0;}
        if (name.equals("mem_if_trp_ns")) {highlimit_in_numberofcycles = 5.0;}
        // (1 << 16) - 2 = 65534, the same cap used for tINIT in validate.
        if (name.equals("mem_if_trefi_us")) {highlimit_in_numberofcycles = (1 << 16) - 2;} // 2^16 - 2 cycles
        if (name.equals("mem_if_trfc_ns")){highlimit_in_numberofcycles = 127.0;}
        if (name.equals("mem_if_twr_ns")) {highlimit_in_numberofcycles = 5.0;}
        if (name.equals("mem_if_tfaw_ns")) {highlimit_in_numberofcycles = 32.0;}
        if (name.equals("mem_if_trrd_ns")) {highlimit_in_numberofcycles = 8.0;}
        if (name.equals("mem_if_trtp_ns")) {highlimit_in_numberofcycles = 8.0;}

        double highlimit_in_period = 0;
        switch (unit) {
            case 'n':
                highlimit_in_period = highlimit_in_numberofcycles * clock_ns;
                break;
            case 'p':
                highlimit_in_period = highlimit_in_numberofcycles * (clock_ns * 1000.0);
                break;
            case 'u':
                highlimit_in_period = highlimit_in_numberofcycles * (clock_ns / 1000.0);
                break;
        }

        return highlimit_in_period;
    }

    /**
     * Builds an Error-level message with ID Other and the given text, then hands it to the logger.
     * It returns false every time, so a caller can assign the call straight to a result flag.
     */
    public boolean submitErrorMessage(String message, IMessageLogger logger) {
        Message msg = Message.create(EMessageID.Other);
        msg.setLevel(EMessageLevel.Error);
        msg.setProblemDescription(message);
        logger.receiveMessage(msg);
        return false;
    }


    /**
     * Truncates to n decimal places instead of rounding. It scales up by 10 n times, floors, then
     * scales back down. For example, 16.67 with n = 1 becomes 166.7, then 166, then 16.6. A zero
     * or negative n skips both loops and floors to a whole number.
     */
    public double rounding(double value, int n_decimal_places) {
        for (int i = 0; i < n_decimal_places; i++)
        {
            value = value * 10;
        }
        // Math.floor moves toward negative infinity, so -1.25 becomes -12.5, then -13, and the
        // result is -1.3. Repeated multiplying and dividing by 10 can leave a small binary
        // floating-point residue in the result.
        value = Math.floor(value);
        for (int i = 0; i < n_decimal_places; i++)
        {
            value = value / 10;
        }
        return value;

    }

 }
