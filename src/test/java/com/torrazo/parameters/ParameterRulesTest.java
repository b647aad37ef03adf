/*
 * Tests rules that hold for single parameters. These are whether a value outside its legal ranges
 * marks the parameter as related to an error, how MemorySettings restores a cleared fast
 * simulation mode, and how EnumParameter.validateAnEnumParam lets an ini line replace the legal
 * enum values passed to it.
 */
package com.torrazo.parameters;

import static com.torrazo.imodule.Variations.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import altera.util.ReadINI;

import com.torrazo.imodule.NewXModel;
import com.torrazo.imodule.Variations;
import com.torrazo.parameters.types.FastSimulation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParameterRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Parameter<?> parameter(NewXModel module, Class<? extends ParameterGroup> group, String name) {
        // Looks the parameter up by name in the group's descriptors.
        return module.getGroup(group).parameterDescriptors.get(name);
    }

    @Test
    public void aValueOutsideItsLegalRangesIsRelatedToAnError() {
        // 50.0 ns and depth 3 are out of range while 39.0 and 4 are in, so the tMRD limit lies
        // between 39.0 and 50.0.
        NewXModel module = module("altmemddr2", "mem_if_tmrd_ns=50.0", "ctl_lookahead_depth=3");

        assertTrue(parameter(module, MemoryTiming.class, "mem_if_tmrd_ns").isRelatedToError());
        assertTrue(parameter(module, LocalInterfaceSettings.class, "ctl_lookahead_depth").isRelatedToError());

        module.setValue("mem_if_tmrd_ns", 39.0);
        module.setValue("ctl_lookahead_depth", 4);
        // No validate runs between setValue and these checks, so isRelatedToError judges the
        // current value each time.
        assertFalse(parameter(module, MemoryTiming.class, "mem_if_tmrd_ns").isRelatedToError());
        assertFalse(parameter(module, LocalInterfaceSettings.class, "ctl_lookahead_depth").isRelatedToError());
    }

    @Test
    public void memorySettingsPutsAMissingFastSimulationModeBackToTheFirstDefault() {
        NewXModel module = module("altmemphy", "fast_simulation_en=SUPERFAST");
        // The value is cleared only after construction, so the group sees a missing value.
        module.setValue("fast_simulation_en", null);

        module.getGroup(MemorySettings.class).validate(new Variations.Messages());
        // FAST comes back although the module began with SUPERFAST, so the restore uses a default,
        // not the earlier value.
        assertEquals(FastSimulation.FAST, module.getValue("fast_simulation_en", FastSimulation.class));
    }

    @Test
    public void anIniListReplacesTheLegalEnumValues() throws Exception {
        File ini = folder.newFile("settings.ini");
        // The ini line lists DISABLED and SUPERFAST, with a trailing # comment.
        Files.write(ini.toPath(), "fast_simulation_en = DISABLED, SUPERFAST # no FAST\n".getBytes(StandardCharsets.UTF_8));
        ReadINI readIni = new ReadINI(null, ini.getPath());
        NewXModel module = module("altmemphy", "fast_simulation_en=FAST");

        EnumParameter.validateAnEnumParam(module, FastSimulation.class, "fast_simulation_en",
                Arrays.asList(FastSimulation.FAST, FastSimulation.DISABLED), readIni);
        // FAST is absent from the ini list, so it is replaced even though the list passed in
        // allows it.
        assertEquals(FastSimulation.DISABLED, module.getValue("fast_simulation_en", FastSimulation.class));

        module.setValue("fast_simulation_en", FastSimulation.SUPERFAST);
        EnumParameter.validateAnEnumParam(module, FastSimulation.class, "fast_simulation_en",
                Arrays.asList(FastSimulation.FAST, FastSimulation.DISABLED), readIni);
        // SUPERFAST is kept although the list passed in lacks it, which shows that the ini list
        // replaces that list rather than narrowing it.
        assertEquals(FastSimulation.SUPERFAST, module.getValue("fast_simulation_en", FastSimulation.class));
    }
}
