/*
 * Builds the event identifiers, with their actions attached, for one base asset.
 */
package com.dorrovan.mmm.modules.utils.identifiers;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.List;

public interface TradableEventIdentifiersFactoryIfc {
	List<TradableEventIdentifierIfc> createIdentifiersAndActionsForBaseAsset(BaseAsset baseAsset);
}
