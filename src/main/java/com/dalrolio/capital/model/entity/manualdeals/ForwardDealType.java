package com.dalrolio.capital.model.entity.manualdeals;

/**
 * Kind of a manual forward deal; stored by constant name.
 */
public enum ForwardDealType {
    /**
     * Values are read back by name, so renaming a constant breaks stored deals.
     */
    forward,
    swap
}
