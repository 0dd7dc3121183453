/*
 * Singleton extractor that returns a contract's existing extension if one is set, and otherwise a
 * new default ITCHTradableExt, with the same rule for futures, options and multi-leg spreads.
 */
package com.dorrovan.mmm.api.itch.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class ITCHTradableExtExtractor implements TradableExtExtractor 
{

	/**
	 * Private, so the shared extractor field is the only instance.
	 */
	private ITCHTradableExtExtractor()
	{
		
	}
	
	public static final ITCHTradableExtExtractor extractor = new ITCHTradableExtExtractor();
	
	@Override
	public TradableExt extractFutExt(Contract c) 
	{
		// The new default object is returned but not assigned to the contract, so each call on a
		// contract without an extension yields a separate instance.
		return null != c.extension ? c.extension : new ITCHTradableExt();
	}

	@Override
	public TradableExt extractOptExt(Contract c) 
	{
		return null != c.extension ? c.extension : new ITCHTradableExt();
	}

	@Override
	public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract c) 
	{
		return null != c.extension ? c.extension : new ITCHTradableExt();
	}

}
