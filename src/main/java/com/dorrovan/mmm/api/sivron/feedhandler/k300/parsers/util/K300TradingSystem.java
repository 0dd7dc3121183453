/*
 * Maps a one-byte K300 trading-system code to a constant whose array lists the TABaseAsset values
 * that system covers. Constants built with no arguments get an empty array.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.util;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public enum K300TradingSystem {
	TA25Derivatives			(TABaseAsset.TA25),
	DollarDerivatives		(TABaseAsset.DOLLAR),
	InterestDerivatives		(),
	BanksDerivatives		(TABaseAsset.BANKS),
	EuroDerivatives			(TABaseAsset.URO),
	MediumShaharDerivatives	(),
	FarShaharDerivatives	(),
	StockOptionDerivatives	(TABaseAsset.CHIL,TABaseAsset.LEUMI,TABaseAsset.POALIM,TABaseAsset.TEVA)
;

	/**
	 * Lookup table indexed by the code byte. Only the eight letters set below are non-null, so
	 * translate returns null for every other byte.
	 */
	private static final K300TradingSystem[] mappings = new K300TradingSystem[256];
	static {
		mappings['M'] = TA25Derivatives;
		mappings['D'] = DollarDerivatives;
		mappings['I'] = InterestDerivatives;
		mappings['K'] = BanksDerivatives;
		mappings['E'] = EuroDerivatives;
		mappings['O'] = MediumShaharDerivatives;
		mappings['P'] = FarShaharDerivatives;
		mappings['Q'] = StockOptionDerivatives;
	}
	
	private final BaseAsset[] baseAssets;
	
	private K300TradingSystem(BaseAsset ... baseAssets) {
		this.baseAssets = baseAssets;
	}

	public BaseAsset[] getBaseAssets() {
		return baseAssets;
	}

	/**
	 * Works only for bytes 0–127, since a higher byte is negative in Java and indexes before the
	 * array start. For example, (byte)'Q' gives StockOptionDerivatives with its four base assets.
	 */
	public static K300TradingSystem translate(byte k300Byte) {
		return mappings[k300Byte];
	}

}
