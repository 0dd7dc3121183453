/*
 * Compares by value only, ignoring ids. Because it never returns 0, binary searches with it always
 * give an insertion point.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

public class TradableAssetComparatorNoId extends TradableAssetComparator {
	
	public TradableAssetComparatorNoId(TradingManagerType type) {
		super(type);
	}

	@Override
	public int compare(TradableAsset o1, TradableAsset o2) {
		int value;

		if (o1.getValue() > o2.getValue())
			value = -1;
		else if (o1.getValue() < o2.getValue())
			value = 1;
		else
			value = 1; 
		 
		return value * typeMult;
	}



}
