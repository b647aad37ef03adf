package com.torrazo.parameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A parameter whose legal values are a list of ranges, most often single values.
 */
public class DiscreteRangeParameter<T> extends Parameter<T> {
    private final T[] values;

    /** Subclasses override getLegalRanges and getDefaultValue. */
    public DiscreteRangeParameter(String name, String displayName, Class<T> type) {
        super(name, displayName, null, type);
        this.values = null;
    }

    /** The legal values are the given values, one single-value range each. */
    public DiscreteRangeParameter(String name, String displayName, T defaultValue, T[] values) {
        super(name, displayName, defaultValue);
        this.values = values;
    }

    @Override
    public List<Range<T>> getLegalRanges() {
        return values == null ? null : singleValueRanges(Arrays.asList(values));
    }

    /** One single-value range per value, in their order. */
    static <T> List<Range<T>> singleValueRanges(List<T> values) {
        List<Range<T>> ranges = new ArrayList<Range<T>>();
        for (T value : values) {
            ranges.add(new ArbitraryRange<T>(value, value));
        }
        return ranges;
    }

    @Override
    public boolean isCurrentlyValid() {
        return ArbitraryRange.contains(getLegalRanges(), getModule().getValue(name, type));
    }
}
