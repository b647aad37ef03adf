/*
 * Describes one named, typed module parameter with a display name and default value. It answers
 * the other IParameterDescriptor queries with fixed values: always enabled and valid, with no
 * ranges, units or extensions. Subclasses can override these answers, and the owning
 * ParameterGroup must be set through setParent before getModule is used.
 */
package com.torrazo.parameters;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.List;
import java.util.Map;

public class Parameter<T> implements IParameterDescriptor<T> {
    protected String name;
    protected String displayName;
    protected T defaultValue;
    protected Class<T> type;
    protected boolean isDerived = false;
    protected boolean isVisible = true;
    protected ParameterGroup parent;

    public Parameter(String name, String displayName, T defaultValue, Class<T> type) {
        this.name = name;
        this.displayName = displayName;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    /**
     * Takes the type from the default's runtime class, so the default must be non-null. The
     * unchecked cast accepts whatever class that value has.
     */
    public Parameter(String name, String displayName, T defaultValue) {
        this(name, displayName, defaultValue, (Class<T>) defaultValue.getClass());
    }

    /**
     * Uses the name as the display name and null as the default. getDefaultValueString calls
     * toString on the default, so it needs one to have been set.
     */
    public Parameter(String name, Class<T> type) {
        this(name, name, null, type);
    }

    public List<Range<T>> getLegalRanges() {
        return null;
    }

    public boolean isDerived() {
        return isDerived;
    }

    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public boolean isCurrentlyValid() {
        return true;
    }

    /**
     * Follows isCurrentlyValid, so a subclass that overrides validity changes this answer too.
     */
    public boolean isRelatedToError() {
        return !isCurrentlyValid();
    }

    public EUnits getUnits() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    public T getDefaultValue(Map<String, Object> parameters) {
        return getDefaultValue();
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public String getDefaultValueString() {
        return defaultValue.toString();
    }

    public boolean hasExtension(Class clazz) {
        return false;
    }

    public <TT> TT getExtension(Class<TT> clazz) {
        return null;
    }

    public void setParent(ParameterGroup parent) {
        this.parent = parent;
    }

    /**
     * Needs setParent to have been called first; with no parent this throws NullPointerException.
     */
    public IModule getModule() {
        return parent.getIModule();
    }
}
