package com.dorrovan.mmm.api.external.feed.server.api.data;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

/**
 * Asks for definitions of all instruments of one type under one base asset.
 */
public class MarketAPISecurityDefinitionRequest implements MarketAPIEntity
{
	//ID of the request
	public int id;
	
	//base asset of the instruments we want
	public BaseAsset baseAsset;
	
	//type of instruments we want
	public TradableType type;
}
