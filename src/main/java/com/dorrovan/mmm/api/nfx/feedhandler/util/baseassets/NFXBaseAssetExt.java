/*
 * Attaches feed settings to a base asset. Futures and multi-leg support follow whether a futures
 * extension is set, options support follows whether an options extension is set, and stocks are
 * never supported.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class NFXBaseAssetExt implements BaseAssetExt {

	public final NFXFuturesExt futuresExt;
	public final NFXOptionsExt optionsExt;
	public final boolean useMonthYear;

	public NFXBaseAssetExt(NFXFuturesExt futuresExt, NFXOptionsExt optionsExt, boolean useMonthYear){
		this.futuresExt = futuresExt;
		this.optionsExt = optionsExt;
		this.useMonthYear = useMonthYear;
	}

	@Override
	public boolean hasFutures(){
		return this.futuresExt != null;
	}

	@Override
	public boolean hasOptions(){
		return this.optionsExt != null;
	}

	@Override
	public boolean hasStocks() {
		return false;
	}

	/**
	 * Multi-leg support is tied to the futures extension, not to a separate setting.
	 */
	@Override
	public boolean hasMultiLegs() {
		return this.futuresExt != null ;
	}
}
