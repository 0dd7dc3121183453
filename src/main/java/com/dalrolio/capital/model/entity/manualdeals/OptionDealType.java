package com.dalrolio.capital.model.entity.manualdeals;

/**
 * Kind of a manual OTC option deal; stored by constant name.
 */
public enum OptionDealType {
    /**
     * Values are read back by name, so renaming a constant breaks stored deals.
     */
    vanilla,
    digital
}
