/*
 * Builds a settings page whose first row is a memory-type combo box, followed by rows for every
 * MemorySettings and then every MemoryTiming parameter. initialise stores the ReadINI and must run
 * before updateGuiFilters, which reads it. Choosing an item writes it to the module as
 * mem_if_memtype and asks the owning PhyGUI to refilter its pages. updateGuiFilters rebuilds the
 * item list while the inherited refreshing flag is set, so the rebuild's own events are not
 * written back.
 */
package com.torrazo.ui.phy;

import altera.util.EMemoryType;
import altera.util.ReadINI;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.parameters.LocalInterfaceSettings;
import com.torrazo.parameters.MemorySettings;
import com.torrazo.parameters.MemoryTiming;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The "Memory Settings" page: the memory type, then the memory settings and timing parameters.
 */
public class Tab1 extends ParameterPage {
    private final PhyGUI gui;
    private final JComboBox<String> memoryType = new JComboBox<String>();
    /**
     * Null until initialise runs; updateGuiFilters dereferences it.
     */
    private ReadINI readIni;

    public Tab1(IModule module, PhyGUI gui) {
        super(module);
        this.gui = gui;
    }

    public void initialise(ReadINI readIni) {
        this.readIni = readIni;
        memoryType.setName("mem_if_memtype");
        memoryType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // While refreshing, the item changes made by updateGuiFilters fire action events
                // with passing selections, and without this check they would be written into the
                // module. The selection is null right after removeAllItems.
                if (!refreshing && memoryType.getSelectedItem() != null) {
                    module.setValue("mem_if_memtype", memoryType.getSelectedItem());
                    gui.updateGuiFilters();
                }
            }
        });
        addRow(new JLabel("Memory type"), memoryType);
        addRows(parametersOf(MemorySettings.class));
        addRows(parametersOf(MemoryTiming.class));
        updateGuiFilters();
    }

    /**
     * Offers QDR2 and QDR2P only when the ini enables QDR, the user chose to keep QDR, or the
     * current type is one of them; then reads every row again.
     */
    public void updateGuiFilters() {
        EMemoryType current = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
        // With QDR off in the ini, the flag false and DDR2 SDRAM current, qdr is false and QDR2
        // and QDR2P are dropped; PhyGUITest then expects 3 items.
        boolean qdr = readIni.isQDREnabled() || LocalInterfaceSettings.user_wants_qdr
                || current == EMemoryType.QDR2 || current == EMemoryType.QDR2P;
        refreshing = true;
        try {
            memoryType.removeAllItems();
            for (EMemoryType type : EMemoryType.values()) {
                if (qdr || (type != EMemoryType.QDR2 && type != EMemoryType.QDR2P)) {
                    memoryType.addItem(type.toString());
                }
            }
            // current was read from the module before the list was cleared, so the module's type
            // is reselected.
            memoryType.setSelectedItem(current.toString());
        } finally {
            // Reset in finally so that a failure here cannot leave the page ignoring every later
            // user choice.
            refreshing = false;
        }
        refresh();
    }
}
