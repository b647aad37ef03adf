/*
 * Opens PhyGUI on modules built by Variations, setting the host preference string first. The tests
 * check which pages are added and in what order, how preferences set the speed grade, how rows
 * follow parameter enablement and reject bad text, and the memory-type filter. find searches only
 * a container's direct children by component name, so rows must be named after their parameters
 * and sit directly on the page.
 */
package com.torrazo.ui.phy;

import static com.torrazo.imodule.Variations.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.imodule.NewXModel;
import com.torrazo.parameters.LocalInterfaceSettings;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class PhyGUITest {

    private static PhyGUI open(NewXModel module, String preferences) {
        PhyGUI gui = new PhyGUI();
        // Set before init, which is where MWGUIBaseClass passes stored preferences to
        // setPreferences.
        gui.setHostPreferences(preferences);
        gui.init(module);
        return gui;
    }

    private static Component find(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName())) {
                return component;
            }
        }
        // Fails the test when no direct child of the page has the name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void initAddsThePagesInOrderAndClearsNewVariant() {
        NewXModel module = module("altmemphy", "new_variant=true");
        PhyGUI gui = open(module, null);

        // The pages map keeps the order in which they were added, so this checks their order, not
        // just their presence.
        assertEquals(Arrays.asList("Memory Settings", "PHY Settings", "Board Settings", "Controller Interface Settings"),
                Arrays.asList(gui.getPanels().keySet().toArray()));
        assertEquals("false", module.getValueString("new_variant"));

        // new_timing_analysis_flow_in_gui=false leaves out the Board Settings page.
        gui = open(module("altmemphy", "new_timing_analysis_flow_in_gui=false"), null);
        assertEquals(Arrays.asList("Memory Settings", "PHY Settings", "Controller Interface Settings"),
                Arrays.asList(gui.getPanels().keySet().toArray()));
    }

    @Test
    public void preferencesSetTheSpeedGradeOfANewVariantOnly() {
        NewXModel fresh = module("altmemphy", "new_variant=true", "speed_grade=3");
        open(fresh, "{device_speed=2, other=x}");
        // device_speed=2 overrides speed_grade 3 for a new variant; other entries are ignored.
        assertEquals("2", fresh.getValueString("speed_grade"));

        // an entry with no "=" is passed over
        fresh = module("altmemphy", "new_variant=true", "speed_grade=3");
        open(fresh, "{debug, device_speed=2}");
        assertEquals("2", fresh.getValueString("speed_grade"));

        NewXModel old = module("altmemphy", "new_variant=false", "speed_grade=3");
        open(old, "{device_speed=2}");
        // With new_variant=false the preference is ignored and 3 stays.
        assertEquals("3", old.getValueString("speed_grade"));
    }

    @Test
    public void aRowFollowsItsParametersEnablement() {
        NewXModel module = module("altmemphy", "auto_powerdn_en=false");
        Container page = open(module, null).getPanels().get("Controller Interface Settings");
        Component cycles = find(page, "auto_powerdn_cycles");
        // The cycles row is disabled while auto_powerdn_en is false. Clicking the checkbox writes
        // true and enables it.
        assertFalse(cycles.isEnabled());

        ((AbstractButton) find(page, "auto_powerdn_en")).doClick();
        assertEquals("true", module.getValueString("auto_powerdn_en"));
        assertTrue(cycles.isEnabled());

        // text that does not read as the parameter's type leaves the value as it was
        JTextField field = (JTextField) cycles;
        field.setText("many");
        field.postActionEvent();
        // "many" is rejected, and the field shows the stored 0 again; "12" is then read as an
        // Integer.
        assertEquals("0", module.getValueString("auto_powerdn_cycles"));
        assertEquals("0", field.getText());
        field.setText("12");
        field.postActionEvent();
        assertEquals(Integer.valueOf(12), module.getValue("auto_powerdn_cycles", Integer.class));
    }

    @Test
    public void theMemoryTypeOffersQdrOnlyOnceTheUserKeepsIt() {
        PhyGUI gui = open(module("altmemphy"), null);
        JComboBox<?> memoryType = (JComboBox<?>) find(gui.getPanels().get("Memory Settings"), "mem_if_memtype");
        // QDR2 and QDR2P are left out, so 3 of the 5 types are listed.
        assertEquals(3, memoryType.getItemCount());

        // user_wants_qdr is a static field shared by every test, so the finally puts it back to
        // false.
        LocalInterfaceSettings.user_wants_qdr = true;
        try {
            gui.updateGuiFilters();
            assertEquals(5, memoryType.getItemCount());
            // The rebuilt list keeps the module's current type selected.
            assertEquals("DDR2 SDRAM", memoryType.getSelectedItem());
        } finally {
            LocalInterfaceSettings.user_wants_qdr = false;
        }
    }
}
