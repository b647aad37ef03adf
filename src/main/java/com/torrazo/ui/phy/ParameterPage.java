/*
 * Builds a two-column Swing form for a module's parameters, choosing a check box, a drop-down or a
 * text field for each one from its type and legal ranges. Each edit goes straight into the module
 * and then re-reads every row, so enablement and error marks follow the new value. The refreshing
 * flag guards that cycle: setting a combo box's selection fires its action listener, and the flag
 * stops that event from writing back. Rows are read when the panel becomes showing, so they must
 * be added before the page is shown.
 */
package com.torrazo.ui.phy;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.imodule.NewXModel;
import com.torrazo.parameters.Parameter;
import com.torrazo.parameters.ParameterGroup;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A wizard page that lists parameters, one row each: the display name and an editor for the value.
 * Every row is read again from the module when the page is shown and after each edit.
 */
class ParameterPage {
    protected final IModule module;
    /**
     * Zero rows and two columns: the grid grows one row per label/editor pair, so the order of
     * adding decides placement.
     */
    private final JPanel panel = new JPanel(new GridLayout(0, 2));
    private final List<Row> rows = new ArrayList<Row>();
    /** True while the rows are read, so that the editors' events write nothing back. */
    protected boolean refreshing;

    ParameterPage(IModule module) {
        this.module = module;
        panel.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                // Refreshes only when the panel has just become showing, not when it is hidden.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && panel.isShowing()) {
                    refresh();
                }
            }
        });
    }

    public JPanel getPanel() {
        return panel;
    }

    /** The parameters of one of the module's groups. */
    protected Collection<Parameter<?>> parametersOf(Class<? extends ParameterGroup> group) {
        // The module must be a NewXModel, or this throws ClassCastException; a group the model
        // lacks throws IllegalArgumentException from getGroup.
        return ((NewXModel) module).getGroup(group).getParameters();
    }

    protected void addRow(JLabel label, JComponent editor) {
        panel.add(label);
        panel.add(editor);
    }

    /** Adds a row for the parameter unless it is not visible. */
    protected void addRow(Parameter<?> parameter) {
        // Hidden parameters get no row, so this page never reads or writes them.
        if (parameter.isVisible()) {
            rows.add(new Row(parameter));
        }
    }

    protected void addRows(Collection<Parameter<?>> parameters) {
        for (Parameter<?> parameter : parameters) {
            addRow(parameter);
        }
    }

    /** Reads every row's value, enablement and error mark again. */
    public void refresh() {
        refreshing = true;
        try {
            for (Row row : rows) {
                row.read();
            }
        } finally {
            // The finally clears the flag even if a read throws, so later edits still write.
            refreshing = false;
        }
    }

    private final class Row {
        private final Parameter<?> parameter;
        private final JLabel label;
        private final JComponent editor;

        Row(Parameter<?> parameter) {
            this.parameter = parameter;
            label = new JLabel(parameter.getDisplayName());
            // The legal ranges are read once, here, and fix both the kind of editor and the
            // drop-down's items.
            List<? extends IParameterDescriptor.Range<?>> ranges = parameter.getLegalRanges();
            if (parameter.getType() == Boolean.class) {
                final JCheckBox box = new JCheckBox();
                box.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        write(box.isSelected());
                    }
                });
                editor = box;
            } else if (ranges != null && !ranges.isEmpty() && (parameter.getType() == String.class || singleValues(ranges))) {
                final JComboBox<Object> choice = new JComboBox<Object>();
                for (IParameterDescriptor.Range<?> range : ranges) {
                    // Each range contributes its min, which for a single-value range is the whole
                    // range.
                    choice.addItem(range.getMin());
                }
                choice.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        write(choice.getSelectedItem());
                    }
                });
                editor = choice;
            } else {
                final JTextField field = new JTextField();
                field.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        writeText(field.getText());
                    }
                });
                field.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent e) {
                        // Losing focus commits the text just as Enter does, so a value that is
                        // typed and then left is not lost.
                        writeText(field.getText());
                    }
                });
                editor = field;
            }
            editor.setName(parameter.getName());
            addRow(label, editor);
        }

        private boolean singleValues(List<? extends IParameterDescriptor.Range<?>> ranges) {
            for (IParameterDescriptor.Range<?> range : ranges) {
                if (!range.getMin().equals(range.getMax())) {
                    return false;
                }
            }
            return true;
        }

        private void write(Object value) {
            // Skipped during refresh, so a selection set by read does not write the same value
            // back and recurse.
            if (!refreshing) {
                module.setValue(parameter.getName(), value);
                // Re-reads every row, not just this one, so any row whose enablement or error mark
                // depends on this value is updated.
                refresh();
            }
        }

        /** Text that the parameter's type cannot read leaves the value as it was. */
        private void writeText(String text) {
            if (!refreshing) {
                try {
                    // The text is converted to the parameter's type; on NewXModel, text the type
                    // cannot read throws IllegalArgumentException and leaves the stored value
                    // unchanged.
                    module.setValueString(parameter.getName(), text);
                } catch (IllegalArgumentException e) {
                    // The value stays; the refresh below shows it again.
                }
                // Runs even after a rejected edit, so the field shows the stored value again
                // instead of the bad text.
                refresh();
            }
        }

        void read() {
            editor.setEnabled(parameter.isEnabled());
            // A null foreground makes the label inherit its parent's colour again.
            label.setForeground(parameter.isRelatedToError() ? Color.RED : null);
            Object value = module.getValue(parameter.getName(), parameter.getType());
            // The check box is ticked only for Boolean.TRUE; null or false clears it.
            if (editor instanceof JCheckBox) {
                ((JCheckBox) editor).setSelected(Boolean.TRUE.equals(value));
            } else if (editor instanceof JComboBox) {
                ((JComboBox<?>) editor).setSelectedItem(value);
            } else {
                ((JTextField) editor).setText(value == null ? "" : value.toString());
            }
        }
    }
}
