/*
 * Builds a trade record from a string map, parsing price, volume, direction and the expiration
 * flag, and keeping id, instrument, time and type as raw strings.
 */
package com.dorrovan.mmm.api.ukraine.model;

import java.util.Map;

public class TradeInfo {
	public String tradeId;
	public String instrumentId;
	public UAOrderDirectionsInfo orderDirectionInfo;
	public float price;
	public int volume;
	public boolean isOptionExpirationType;
	public String tradeTime;
	public String instrumentType;
	
	public TradeInfo(Map<String, String> tradeInfo) {
		this.instrumentId = tradeInfo.get("instrumentId");
		this.tradeId = tradeInfo.get("tradeId");
		this.price = Float.parseFloat(tradeInfo.get("tradePrice"));
		// The key is spelled "tradeVlume" and must match the sender's map; if the key is missing,
		// parseInt throws NumberFormatException.
		this.volume = Integer.parseInt(tradeInfo.get("tradeVlume"));
		this.orderDirectionInfo = UAOrderDirectionsInfo.parse(tradeInfo.get("orderDirectionInfo"));
		this.isOptionExpirationType = Boolean.parseBoolean(tradeInfo.get("isOptionExpirationType"));
		this.tradeTime = tradeInfo.get("tradeTime");
		// instrumentType is read from the "instrumentType" key.
		this.instrumentType = tradeInfo.get("instrumentType");
	}
}
