/*
 * Tests NewXModel validation and its four parameter groups on modules built by Variations.module
 * from name=value text. Each test checks the boolean that validate returns, the level and text of
 * logged messages, or values that validation rewrote in the module, such as cleared options or a
 * derived slot count.
 */
package com.torrazo.imodule;

import static com.torrazo.imodule.Variations.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.parameters.LocalInterfaceSettings;
import com.torrazo.parameters.MemorySettings;
import com.torrazo.parameters.MemoryTiming;
import com.torrazo.parameters.OtherSettings;

import org.junit.Test;

public class NewXModelTest {

    @Test
    public void defaultsAndVariationValuesMakeAValidModule() {
        NewXModel module = module("altmemphy", "mem_tcl=3");
        Variations.Messages messages = new Variations.Messages();

        // The logged lines are the failure text, so a failing run shows what validation said.
        assertTrue(messages.lines.toString(), module.validate(messages));
        // a declared parameter's text is stored as its type
        assertEquals("3.0", module.getValueString("mem_tcl"));
        // The pairs never name local_if_dwidth_label, so 256 is filled in by the module itself.
        assertEquals("256", module.getValueString("local_if_dwidth_label"));
    }

    @Test
    public void validateRunsEveryGroupEvenAfterOneFails() {
        // A column width of 13 equal to a row width of 13 breaks the "less than" rule. The
        // ac_clk_select and ac_phase pair only shows whether OtherSettings ran afterwards.
        NewXModel module = module("altmemphy", "mem_if_coladdr_width=13", "mem_if_rowaddr_width=13",
                "ac_clk_select=180", "ac_phase=90");
        Variations.Messages messages = new Variations.Messages();

        // The overall result is false once any group fails, even though later groups still run.
        assertFalse(module.validate(messages));
        assertTrue(messages.has("Error", "column address width must be less than row address width"));
        // OtherSettings, the last group, still ran: ac_phase follows ac_clk_select
        assertEquals(Integer.valueOf(180), module.getValue("ac_phase", Integer.class));
    }

    @Test
    public void memoryTimingChecksControllerClockLimits() {
        // At mem_if_clk_mhz 200.0 one memory clock is 5 ns, so 1.1 clocks come to 5.5 ns and tRRD
        // 2.0 ns is short.
        NewXModel module = module("altmemddr2", "local_if_clk_mhz=100.0", "mem_if_clk_mhz=200.0",
                "mem_trrd_ns=2.0", "mem_tfaw_ns=30.0", "mem_trtp_ns=7.5");
        MemoryTiming timing = module.getGroup(MemoryTiming.class);
        Variations.Messages messages = new Variations.Messages();

        // tRRD below 1.1 memory clocks (5.5 ns) is only a warning, yet it fails
        assertFalse(timing.validate(messages));
        assertTrue(messages.has("Warning", "the minimum is 5.5 ns"));
        // No Error is present, so the false result comes from the warning alone.
        assertFalse(messages.lines.toString().contains("Error"));

        // has matches by substring, so the two double spaces in the expected text must match the
        // message exactly.
        module.setValue("mem_if_tmrd_ns", 31.0);
        // A fresh logger, so only this second run's messages are searched.
        messages = new Variations.Messages();
        timing.validate(messages);
        assertTrue(messages.has("Error", "Cannot meet tMRD  requirement of  31.0 ns"));
    }

    @Test
    public void memoryTimingAcceptsItsOwnDefaultsOnADdr2Controller() {
        Variations.Messages messages = new Variations.Messages();

        // The defaults must pass with no message of any level, not merely without errors.
        assertTrue(messages.lines.toString(), module("altmemddr2").getGroup(MemoryTiming.class).validate(messages));
        assertTrue(messages.lines.toString(), messages.lines.isEmpty());
    }

    @Test
    public void memoryTimingLeavesThePhyUnchecked() {
        NewXModel module = module("altmemphy", "mem_if_tmrd_ns=31.0", "mem_trrd_ns=2.0");

        // The same tMRD and tRRD values that fail on altmemddr2 pass on altmemphy, so these
        // controller clock checks depend on the element class.
        assertTrue(module.getGroup(MemoryTiming.class).validate(new Variations.Messages()));
    }

    @Test
    public void localInterfaceChecksEccWidthInDdrxMode() {
        // 100 bits is a multiple of neither 40 nor 72 (100 / 40 = 2.5), with ECC on.
        NewXModel module = module("altmemddr2", "ctl_ecc_en=true", "mem_if_dwidth=100");
        Variations.Messages messages = new Variations.Messages();

        assertFalse(module.getGroup(LocalInterfaceSettings.class).validate(messages));
        assertTrue(messages.has("Error", "multiple of 40 or 72 bits"));
    }

    @Test
    public void localInterfaceClearsDdrxOptionsOfOtherControllers() {
        // With controller_type=hp_ctl the DDRx-only options are reset to false or 0 and a warning
        // is logged, yet validate still returns true.
        NewXModel module = module("altmemddr2", "controller_type=hp_ctl", "csr_en=true", "ctl_hrb_en=true",
                "auto_powerdn_en=true", "auto_powerdn_cycles=10");
        Variations.Messages messages = new Variations.Messages();

        assertTrue(module.getGroup(LocalInterfaceSettings.class).validate(messages));
        assertEquals("false", module.getValueString("csr_en"));
        assertEquals("false", module.getValueString("ctl_hrb_en"));
        assertEquals("false", module.getValueString("auto_powerdn_en"));
        assertEquals("0", module.getValueString("auto_powerdn_cycles"));
        assertTrue(messages.has("Warning", "High Performance Controller architecture"));
    }

    @Test
    public void otherSettingsRejectsBurstLength8ForDdr3InDdrxMode() {
        // DDR3 with burst length 8 must fail in DDRx mode, which accepts only on-the-fly burst
        // length.
        NewXModel module = module("altmemddr3", "mem_if_memtype=DDR3 SDRAM", "mem_bl=8");
        Variations.Messages messages = new Variations.Messages();

        assertFalse(module.getGroup(OtherSettings.class).validate(messages));
        assertTrue(messages.has("Error", "only supports \"Memory burst length\" setting of \"On the fly\""));
    }

    @Test
    public void otherSettingsForcesTheDedicatedClockOnStratixIIIFamilies() {
        // ac_clk_select=90 is replaced by dedicated, and ac_phase=90 lies outside 180 to 359,
        // which gives the Error.
        NewXModel module = module("altmemphy", "family=Stratix III", "speed_grade=2", "ac_clk_select=90", "ac_phase=90");
        Variations.Messages messages = new Variations.Messages();

        module.getGroup(OtherSettings.class).validate(messages);
        assertEquals("dedicated", module.getValueString("ac_clk_select"));
        assertTrue(messages.has("Error", "Address/command clock phase must be between 180 and 359"));
    }

    @Test
    public void stratixIvDdr3RegisteredDimmWithFourChipSelectsIsTwoSlots() {
        // 4 chip selects at 2 per DIMM are expected to give 2 slots; the second module, 2 at 2 per
        // DIMM, gives 1.
        NewXModel module = module("altmemphy", "family=Stratix IV", "mem_if_memtype=DDR3 SDRAM",
                "chip_or_dimm=Registered DIMM", "mem_if_cs_width=4", "mem_if_cs_per_dimm=2", "mem_if_cs_per_rank=2");
        Variations.Messages messages = new Variations.Messages();

        assertTrue(messages.lines.toString(), module.getGroup(MemorySettings.class).validate(messages));
        assertEquals("2", module.getValueString("num_slots_or_devices"));

        module = module("altmemphy", "family=Stratix IV", "mem_if_memtype=DDR3 SDRAM",
                "chip_or_dimm=Registered DIMM", "mem_if_cs_width=2", "mem_if_cs_per_dimm=2");
        // Reuses the first logger and checks only the derived slot count, not the result.
        module.getGroup(MemorySettings.class).validate(messages);
        assertEquals("1", module.getValueString("num_slots_or_devices"));
    }
}
