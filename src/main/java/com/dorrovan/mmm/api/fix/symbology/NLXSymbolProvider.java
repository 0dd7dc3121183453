/*
 * Reads the symbol from a tradable's ITCHTradableExt securityDesc; a different or null extension,
 * or a null description, logs an error and yields the tradable id instead. No ID source is given.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.itch.util.ITCHTradableExt;

import org.apache.log4j.Logger;

import quickfix.field.IDSource;

public class NLXSymbolProvider implements SymbolProvider {

	private static final Logger log = Logger.getLogger(NLXSymbolProvider.class);

	@Override
	public String getSymbol(Tradable tradable) {

		if (tradable.ext instanceof ITCHTradableExt) {
			@SuppressWarnings("unchecked")
			String securityDesc =
					((ITCHTradableExt)tradable.ext).securityDesc;
			if (securityDesc != null)
				return securityDesc;
		}

		log.error("Could not get symbol for tradable: " + tradable.getId());

		return tradable.getId();
	}

	@Override
	public IDSource getSymbolSource() {
		return null;
	}
}
