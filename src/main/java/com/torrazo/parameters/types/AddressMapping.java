/*
 * Text read as this enum must spell a constant name exactly, case included.
 */
package com.torrazo.parameters.types;

public enum AddressMapping {
    CHIP_ROW_BANK_COL, CHIP_BANK_ROW_COL
}
