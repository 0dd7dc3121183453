package com.dalrolio.capital.model.assets;

import com.dalrolio.capital.model.barak.BarakModel;

/**
 * Two market kinds, declared as a BarakModel.
 */
public enum MarketType implements BarakModel {
    taMarket ,
    currency;
}
