// Stand-in for the host tool (a CAD system that is not rebuilt here): only the members the plug-in calls.
package com.torrazo.entityinterfaces;

/**
 * A module: one instance of an element class, holding the values of its parameters.
 */
public interface IModule {

    /** The value of the named parameter read as the given type, or null when it is unset. */
    <T> T getValue(String name, Class<T> type);

    String getValueString(String name);

    void setValue(String name, Object value);

    void setValueString(String name, String value);

    IElementClass getElementClass();

    String getName();

    /** The kind of module, e.g. altmemphy. */
    interface IElementClass {
        String getName();
    }
}
