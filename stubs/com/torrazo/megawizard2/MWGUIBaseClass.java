// Stand-in for the host tool (a CAD system that is not rebuilt here): only the members the plug-in calls.
package com.torrazo.megawizard2;

import com.torrazo.entityinterfaces.IModule;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The wizard base that a plug-in's GUI extends. The plug-in adds its pages; the host's own pages
 * (summary, simulation) are only recorded as settings.
 */
public abstract class MWGUIBaseClass {

    public enum EIPType {
        MEGAFUNCTION
    }

    private final Map<String, JComponent> panels = new LinkedHashMap<String, JComponent>();
    private String hostPreferences;
    protected boolean summaryPageEnabled;
    protected boolean megacoreSimulationPageEnabled;
    protected EIPType ipType;

    /** Adds a page; the pages are shown in the order they are added. */
    public void addPanel(String title, JComponent panel) {
        panels.put(title, panel);
    }

    /** The pages by title, in the order they were added. */
    public Map<String, JComponent> getPanels() {
        return Collections.unmodifiableMap(panels);
    }

    public void enableSummaryPage(boolean enable) {
        summaryPageEnabled = enable;
    }

    public void setIPType(EIPType type) {
        ipType = type;
    }

    public void enableMegacoreSimulationPage(boolean enable) {
        megacoreSimulationPageEnabled = enable;
    }

    /** The preference string the host was started with, e.g. "{device_speed=2}", or null. */
    public void setHostPreferences(String preferences) {
        hostPreferences = preferences;
    }

    /** Hands the host's preferences, where it has any, to setPreferences. */
    public void init(IModule module) {
        if (hostPreferences != null) {
            setPreferences(hostPreferences);
        }
    }

    public void setPreferences(String prefs) {
    }
}
