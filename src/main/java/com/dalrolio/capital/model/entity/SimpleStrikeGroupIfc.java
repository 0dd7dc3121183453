/*
 * Declares a named strike group's lookups: strike by price, closest strike, base asset.
 */
package com.dalrolio.capital.model.entity;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

public interface SimpleStrikeGroupIfc {

	Strike getStrike(float price);

	String getName();

	float getClosestStrike(float strikePrice);

	BaseAsset getBaseAsset();

}
