package com.dalrolio.capital.model.enums;

/**
 * Where trading takes place, as stored with trading parameters (by constant name).
 */
public enum ExchangeEnum {
    /**
     * Read back by name, so renaming TA breaks stored trading parameters.
     */
    TA
}
