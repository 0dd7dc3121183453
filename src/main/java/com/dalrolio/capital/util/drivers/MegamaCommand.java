package com.dalrolio.capital.util.drivers;

import com.dalrolio.capital.model.barak.BarakModel;

/**
 * One drivers.megama column, whose name getHebrewName() supplies to MegamaQueryHelper.
 */
public interface MegamaCommand extends BarakModel {
    String name();
    String getHebrewName();
    String getId();
}
