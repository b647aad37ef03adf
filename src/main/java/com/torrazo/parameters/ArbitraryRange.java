package com.torrazo.parameters;

import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.List;

/**
 * An inclusive range from min to max. A single legal value is the range (v, v).
 */
public class ArbitraryRange<T> implements IParameterDescriptor.Range<T> {
    private final T min;
    private final T max;

    public ArbitraryRange(T min, T max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public T getMin() {
        return min;
    }

    @Override
    public T getMax() {
        return max;
    }

    /**
     * True when there are no ranges, or when the value equals a range's min or lies between its
     * min and max.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> boolean contains(List<IParameterDescriptor.Range<T>> ranges, T value) {
        if (ranges == null || ranges.isEmpty()) {
            return true;
        }
        if (value == null) {
            return false;
        }
        for (IParameterDescriptor.Range<T> range : ranges) {
            if (value.equals(range.getMin())) {
                return true;
            }
            if (value instanceof Comparable && range.getMin() != null && range.getMax() != null
                    && ((Comparable) range.getMin()).compareTo(value) <= 0
                    && ((Comparable) value).compareTo(range.getMax()) <= 0) {
                return true;
            }
        }
        return false;
    }
}
