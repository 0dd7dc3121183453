/*
 * Carries extension fields for a tradable: order book id, security description and a price
 * denominator that defaults to 1.
 */
package com.dorrovan.mmm.api.itch.util;

import com.dalrolio.capital.model.entity.TradableExt;

public class ITCHTradableExt implements TradableExt 
{
	
	public int orderBookId;

	public String securityDesc = null;

	public float priceDenominator = 1;

}
