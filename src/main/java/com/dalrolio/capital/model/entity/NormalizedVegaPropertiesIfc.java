/*
 * Supplies nullable vega and vomma power values keyed by base asset and expiration date.
 */
package com.dalrolio.capital.model.entity;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.Date;

public interface NormalizedVegaPropertiesIfc
{
    Float getExpirationDateVegaPower(BaseAsset baseAsset, Date date);

    Float getExpirationDateVommaPower(BaseAsset baseAsset, Date date);
}
