/*
 * Builds the board settings page from the OtherSettings parameters that isBoardSetting picks:
 * enable_mp_calibration and each name that starts with mp_ and ends with _percent. Tab2 uses the
 * same test to leave them out, so each such parameter appears on one page only.
 */
package com.torrazo.ui.phy;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.parameters.OtherSettings;
import com.torrazo.parameters.Parameter;

/**
 * The "Board Settings" page: memory chip calibration and its mp_*_percent fractions.
 */
public class Tab5 extends ParameterPage {

    public Tab5(IModule module) {
        super(module);
    }

    static boolean isBoardSetting(String name) {
        return name.equals("enable_mp_calibration") || (name.startsWith("mp_") && name.endsWith("_percent"));
    }

    public void initialise() {
        for (Parameter<?> parameter : parametersOf(OtherSettings.class)) {
            if (isBoardSetting(parameter.getName())) {
                addRow(parameter);
            }
        }
        refresh();
    }
}
