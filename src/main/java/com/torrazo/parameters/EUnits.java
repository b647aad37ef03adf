package com.torrazo.parameters;

/**
 * The unit a parameter's value is given in. No parameter reports one yet.
 */
public enum EUnits {
}
