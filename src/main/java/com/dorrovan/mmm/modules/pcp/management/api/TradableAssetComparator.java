/*
 * Orders asset layers by value, highest first for Bid and lowest first for Ask. The typeMult sign
 * flips the result between the two sides.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import java.util.Comparator;

public class TradableAssetComparator implements Comparator<TradableAsset>{
	protected int typeMult; // for reversing the sort order
	
	
	public TradableAssetComparator(TradingManagerType type) {
		super();
		if (type == TradingManagerType.Ask)
			typeMult = -1;
		else
			typeMult = 1;
	}

	@Override
	public int compare(TradableAsset o1, TradableAsset o2) {
		int value;
		// Two layers with the same id compare equal whatever their values are.
		if (o1.getId() == o2.getId())
			value = 0;
		else if (o1.getValue() > o2.getValue())
			value = -1;
		else if (o1.getValue() < o2.getValue())
			value = 1;
		else
			value = 1; // id sense
		 
		return value * typeMult;
	}
	
	/**
	 * The same value ordering for raw floats, returning 0 on equal values.
	 */
	public int compare(float v1, float v2) {
		int res;
		if (v1 > v2) 
			res = -1 ;
		else if (v1 < v2)
			res = 1 ;
		else
			res = 0 ;
		
		return res*typeMult;
	}

}
