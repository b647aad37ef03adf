/*
 * Tests how OtherSettings validation checks the memory clock against limits per family and speed
 * grade. It also tests the upgrade prompt that PhyGUI.forceConversionAFI gives to designs with
 * phy_if_type_afi=false. validate builds an altmemphy module from name=value pairs and returns the
 * messages that this one group logs.
 */
package altera.util;

import static com.torrazo.imodule.Variations.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.imodule.NewXModel;
import com.torrazo.imodule.Variations;
import com.torrazo.parameters.OtherSettings;
import com.torrazo.ui.phy.PhyGUI;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FrequencyTableTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Variations.Messages validate(String... pairs) {
        NewXModel module = module("altmemphy", pairs);
        Variations.Messages messages = new Variations.Messages();
        module.getGroup(OtherSettings.class).validate(messages);
        return messages;
    }

    @Test
    public void theClockIsCheckedAgainstEachSidesMaximum() {
        // Stratix II speed grade 3 DDR2: top/bottom 267 MHz, left/right 233 MHz
        Variations.Messages messages = validate("family=Stratix II", "speed_grade=3", "mem_if_clk_mhz=250.0");
        // 250 MHz lies between the two side limits, so only an Info about the left and right banks
        // is expected.
        assertTrue(messages.has("Info", "above 233.0MHz on the left or right I/O banks"));

        messages = validate("family=Stratix II", "speed_grade=3", "mem_if_clk_mhz=300.0");
        // 300 MHz is above both limits, which gives a Warning naming the higher one.
        assertTrue(messages.has("Warning", "Stratix II speed grade 3 does not support DDR2 SDRAM operation above 267.0MHz."));

        messages = validate("family=Stratix II", "speed_grade=3", "mem_if_clk_mhz=200.0");
        // Comparing the whole list with "[]" proves that 200 MHz logs nothing of any level, not
        // just no warning.
        assertEquals("[]", messages.lines.toString());
    }

    @Test
    public void aClockBelowTheMinimumIsAnError() {
        Variations.Messages messages = validate("family=Cyclone III", "speed_grade=6", "mem_if_clk_mhz=100.0");

        // 100 MHz is below the 125.0 minimum for Cyclone III, and that is an Error, not a warning.
        assertTrue(messages.has("Error", "The minimum recommended frequency of operation for DDR2 SDRAM on Cyclone III is 125.0"));
    }

    @Test
    public void aCombinationMissingFromTheTableIsNotSupported() {
        // No clock is given, so the warning rests on the family and grade pair alone.
        Variations.Messages messages = validate("family=Stratix II", "speed_grade=6");

        assertTrue(messages.has("Warning", "Stratix II speed grade 6 does not support DDR2 SDRAM."));
    }

    @Test
    public void anIniThatEnablesNonAfiLeavesANonAfiDesignWithoutAPrompt() throws Exception {
        File ini = folder.newFile("settings.ini");
        Files.write(ini.toPath(), "non_afi_enabled=on\n".getBytes(StandardCharsets.UTF_8));
        NewXModel module = module("altmemphy", "phy_if_type_afi=false");

        // With non_afi_enabled=on the call returns without prompting and without touching
        // phy_if_type_afi.
        PhyGUI.forceConversionAFI(module, new ReadINI(null, ini.getPath()), false);
        assertEquals("false", module.getValueString("phy_if_type_afi"));

        // Without the setting the design is offered the upgrade, a dialog that headless can't show.
        try {
            PhyGUI.forceConversionAFI(module, new ReadINI(null, folder.newFile("empty.ini").getPath()), false);
            // Reaching this line means no dialog was attempted, so the test fails. The catch works
            // only when the tests run without a display.
            throw new AssertionError("no prompt");
        } catch (HeadlessException expected) {
            assertEquals("false", module.getValueString("phy_if_type_afi"));
        }
    }
}
