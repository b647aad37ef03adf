// Stand-in for the host tool (a CAD system that is not rebuilt here): only the members the plug-in calls.
package com.torrazo.entityinterfaces;

public interface IParameterDescriptor<T> {

    boolean isEnabled();

    String getName();

    String getDisplayName();

    Class<T> getType();

    /** An inclusive range of legal values. */
    interface Range<T> {
        T getMin();

        T getMax();
    }
}
