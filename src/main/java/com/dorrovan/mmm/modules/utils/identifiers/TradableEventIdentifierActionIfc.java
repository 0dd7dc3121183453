package com.dorrovan.mmm.modules.utils.identifiers;

import com.dalrolio.capital.model.entity.Tradable;

/**
 * In charge of doing something with the identifications
 */
public interface TradableEventIdentifierActionIfc {
	/**
	 * Called with the identifier that fired, so one action can serve several identifiers.
	 */
	void marketIdentificationOccurred(TradableEventIdentifierIfc identifierIfc, Tradable tradable, String tradableGroup);
}
