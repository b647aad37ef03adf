package com.torrazo.imodule;

import altera.util.QuartusExecutables;
import altera.util.ReadINI;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.parameters.LocalInterfaceSettings;
import com.torrazo.parameters.MemorySettings;
import com.torrazo.parameters.MemoryTiming;
import com.torrazo.parameters.OtherSettings;
import com.torrazo.parameters.Parameter;
import com.torrazo.parameters.ParameterGroup;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The module of one variation: it creates the four parameter groups, holds the values of their
 * parameters and of the module-level parameters they read, and validates them.
 */
public class NewXModel implements IModule {
    private static final String DEFAULTS = "defaults.properties";

    public ReadINI readINI = new ReadINI(QuartusExecutables.getDefaultQuartusExecutables(), null);

    private final String elementClass;
    private final String name;
    private final Map<String, Object> values = new HashMap<String, Object>();
    /** Every group's parameters by name, in declaration order. */
    private final Map<String, Parameter<?>> declared = new LinkedHashMap<String, Parameter<?>>();
    private final List<ParameterGroup> groups;

    /**
     * The values are, in this order: the module-level defaults, the variation's values over them,
     * and then each group parameter's default where it is still unset.
     */
    public NewXModel(String elementClass, String name, Map<String, String> variation) {
        this.elementClass = elementClass;
        this.name = name;
        values.putAll(loadDefaults());
        groups = Arrays.<ParameterGroup>asList(new MemorySettings(this), new MemoryTiming(this),
                new LocalInterfaceSettings(this), new OtherSettings(this));
        for (ParameterGroup group : groups) {
            for (Parameter<?> parameter : group.getParameters()) {
                declared.put(parameter.getName(), parameter);
            }
        }
        for (Map.Entry<String, String> entry : variation.entrySet()) {
            setValueString(entry.getKey(), entry.getValue());
        }
        for (Parameter<?> parameter : declared.values()) {
            if (!values.containsKey(parameter.getName())) {
                setValue(parameter.getName(), parameter.getDefaultValue(values));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<String, String> loadDefaults() {
        Properties defaults = new Properties();
        try {
            InputStream in = NewXModel.class.getResourceAsStream(DEFAULTS);
            try {
                defaults.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return (Map) defaults;
    }

    /** The group of the given class, e.g. MemorySettings.class; the pages list its parameters. */
    public <G extends ParameterGroup> G getGroup(Class<G> type) {
        for (ParameterGroup group : groups) {
            if (type.isInstance(group)) {
                return type.cast(group);
            }
        }
        throw new IllegalArgumentException("No group " + type.getSimpleName());
    }

    /** Every value the module holds, by name; the host keeps them with the variation. */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public <T> T getValue(String name, Class<T> type) {
        return convert(values.get(name), type);
    }

    /**
     * Reads a value as the type asked: text as a number, a boolean or an enum constant, a number
     * as another kind of number, anything as text.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T convert(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (type == String.class) {
            return type.cast(value.toString());
        }
        if (value instanceof Number && type == Integer.class) {
            return type.cast(((Number) value).intValue());
        }
        if (value instanceof Number && type == Double.class) {
            return type.cast(((Number) value).doubleValue());
        }
        String text = value.toString().trim();
        if (type == Integer.class) {
            return type.cast(Integer.valueOf(text));
        }
        if (type == Double.class) {
            return type.cast(Double.valueOf(text));
        }
        if (type == Boolean.class) {
            return type.cast(Boolean.valueOf(text));
        }
        if (type.isEnum()) {
            return (T) Enum.valueOf((Class) type, text);
        }
        throw new IllegalArgumentException("Cannot read \"" + value + "\" as " + type.getSimpleName());
    }

    @Override
    public String getValueString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    /** Stores the value; null leaves the parameter unset. */
    @Override
    public void setValue(String name, Object value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    /**
     * Stores the text as the declared parameter's type, so that "3" for mem_tcl reads back as
     * "3.0"; a module-level parameter keeps the text. Text that the type cannot read throws
     * IllegalArgumentException and leaves the value as it was.
     */
    @Override
    public void setValueString(String name, String value) {
        Parameter<?> parameter = declared.get(name);
        setValue(name, parameter == null ? value : convert(value, parameter.getType()));
    }

    @Override
    public IElementClass getElementClass() {
        return new IElementClass() {
            @Override
            public String getName() {
                return elementClass;
            }
        };
    }

    @Override
    public String getName() {
        return name;
    }

    /** Runs every group's validate, all four always; true only when all four pass. */
    public boolean validate(IMessageLogger logger) {
        boolean result = true;
        for (ParameterGroup group : groups) {
            result &= group.validate(logger);
        }
        return result;
    }
}
