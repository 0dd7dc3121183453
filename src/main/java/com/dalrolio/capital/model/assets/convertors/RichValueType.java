package com.dalrolio.capital.model.assets.convertors;

import com.dalrolio.capital.model.barak.BarakModel;

/**
 * Enum constants implement BarakModel, so they can be held in BarakListModel and serialized with
 * the rest of the model.
 */
public enum RichValueType implements BarakModel {
    /**
     * Represents a value measure much contract multipliers 
     */
    value,
    /**
     * Represent a value measure much NOT contract multipliers
     */
    amount;
}
