/*
 * Text read as this enum must spell one of these constants exactly.
 */
package com.torrazo.parameters.types;

public enum FastSimulation {
    FAST, DISABLED, SUPERFAST
}
