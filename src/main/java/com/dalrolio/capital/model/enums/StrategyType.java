package com.dalrolio.capital.model.enums;

/**
 * Direction a strategy takes for one of its instrument groups; stored by constant name.
 */
public enum StrategyType {
    /**
     * Read back by name, so renaming a constant breaks stored strategies.
     */
    LONG,
    SHORT
}
