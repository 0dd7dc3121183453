package com.dalrolio.capital.model.enums;

public enum BaseAssetType {
	Index,		// Indexes (TA-100, S&P)
	Currency,
	forex,		// Currencies (NIS/USD, EUR/USD)
	Stock,
	Future
	;

	public boolean isStock () { return this==Stock; }
	public boolean isIndex ()	{ return this==Index; }
	/**
	 * Only forex is checked here; Currency is a separate constant.
	 */
	public boolean isForex() { return this==forex; }
}
