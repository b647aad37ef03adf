package com.torrazo.ui.phy;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.parameters.OtherSettings;
import com.torrazo.parameters.Parameter;

/**
 * The "PHY Settings" page: the other settings, less the board settings of Tab5.
 */
public class Tab2 extends ParameterPage {

    public Tab2(IModule module) {
        super(module);
    }

    public void initialise() {
        for (Parameter<?> parameter : parametersOf(OtherSettings.class)) {
            if (!Tab5.isBoardSetting(parameter.getName())) {
                addRow(parameter);
            }
        }
        refresh();
    }
}
