package com.torrazo.parameters;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group of parameters that live in one module. The group declares them, in the order they are
 * added, and validate checks the module's current values against its rules.
 */
public abstract class ParameterGroup {
    protected IModule module;
    /** Name to parameter, in the order the parameters were added. */
    protected Map<String, Parameter<?>> parameterDescriptors = new LinkedHashMap<String, Parameter<?>>();

    public ParameterGroup(IModule module) {
        this.module = module;
    }

    /**
     * Registers the parameter under its name; a later parameter of the same name replaces the
     * earlier one.
     */
    public void addParameter(Parameter<?> parameter) {
        parameter.setParent(this);
        parameterDescriptors.put(parameter.getName(), parameter);
    }

    /** The group's parameters in the order they were added. */
    public Collection<Parameter<?>> getParameters() {
        return Collections.unmodifiableCollection(parameterDescriptors.values());
    }

    public IModule getIModule() {
        return module;
    }

    public <T> T getValue(String name, Class<T> type) {
        return module.getValue(name, type);
    }

    /**
     * Checks the module's values, reporting errors, warnings and infos to the logger. Returns
     * false when the configuration is not valid.
     */
    public abstract boolean validate(IMessageLogger logger);
}
