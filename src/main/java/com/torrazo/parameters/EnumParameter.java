package com.torrazo.parameters;

import altera.util.ReadINI;

import com.torrazo.entityinterfaces.IModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A parameter whose values are an enum's constants. The ini can narrow them: a setting named like
 * the parameter, holding a comma-separated list of constant names, replaces the legal values.
 */
public class EnumParameter<T extends Enum<T>> extends DiscreteRangeParameter<T> {
    private final ReadINI ini;

    /** The module is not kept: the parameter reads its group's module. */
    public EnumParameter(IModule module, ReadINI ini, String name, String displayName, T defaultValue, Class<T> type) {
        super(name, displayName, type);
        this.defaultValue = defaultValue;
        this.ini = ini;
    }

    @Override
    public List<Range<T>> getLegalRanges() {
        return singleValueRanges(legalValues(type, name, Arrays.asList(type.getEnumConstants()), ini));
    }

    /**
     * Puts the module's value back to the first legal value when it is missing or not legal. The
     * legal values are the defaults, in their order, unless the ini lists them.
     */
    public static <T extends Enum<T>> void validateAnEnumParam(IModule module, Class<T> type, String name, List<T> defaults, ReadINI ini) {
        List<T> legal = legalValues(type, name, defaults, ini);
        T value = module.getValue(name, type);
        if (value == null || !legal.contains(value)) {
            module.setValue(name, legal.get(0));
        }
    }

    private static <T extends Enum<T>> List<T> legalValues(Class<T> type, String name, List<T> defaults, ReadINI ini) {
        String setting = ini == null ? null : ini.getValue(name);
        if (setting == null) {
            return defaults;
        }
        List<T> values = new ArrayList<T>();
        for (String constant : setting.split(",")) {
            values.add(Enum.valueOf(type, constant.trim()));
        }
        return values;
    }
}
