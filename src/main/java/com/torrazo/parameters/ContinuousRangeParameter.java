/*
 * A parameter checked against one inclusive range, or against none when it was built without
 * bounds.
 */
package com.torrazo.parameters;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter whose one legal range is [min, max].
 */
public class ContinuousRangeParameter<T> extends Parameter<T> {
    private final T min;
    private final T max;

    public ContinuousRangeParameter(String name, String displayName, T defaultValue, T min, T max) {
        super(name, displayName, defaultValue);
        this.min = min;
        this.max = max;
    }

    /** No default and no range; a subclass supplies what it needs. */
    public ContinuousRangeParameter(String name, String displayName, Class<T> type) {
        super(name, displayName, null, type);
        this.min = null;
        this.max = null;
    }

    @Override
    public List<Range<T>> getLegalRanges() {
        // Only min is tested: a null min means no range, and isCurrentlyValid then accepts any
        // value.
        if (min == null) {
            return null;
        }
        List<Range<T>> ranges = new ArrayList<Range<T>>();
        ranges.add(new ArbitraryRange<T>(min, max));
        return ranges;
    }

    @Override
    public boolean isCurrentlyValid() {
        // For example, the range [1, 8] accepts 1 and 8 but rejects 9 and a missing value.
        return ArbitraryRange.contains(getLegalRanges(), getModule().getValue(name, type));
    }
}
