/*
 * Immutable record of one book change for a tradable: which entry type, whether it adds, changes
 * or deletes a level, and its price, level and amount.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

public class MarketAPITradableChange implements MarketAPIEntity
{
	public final String tradableId;
	public final MarketAPIDataEntryType type;
	public final MarketAPIUpdateAction updateAction;
	/**
	 * Price, level and amount are boxed, so each may be null.
	 */
	public final Float price;
	public final Integer level;
	public final Integer amount;

	public MarketAPITradableChange(String tradableId, MarketAPIDataEntryType type, MarketAPIUpdateAction updateAction, Float price, Integer level, Integer amount)
	{
		this.tradableId = tradableId;
		this.type = type;
		this.updateAction = updateAction;
		this.price = price;
		this.level = level;
		this.amount = amount;
	}

	@Override
	public String toString()
	{
		return "MarketAPITradableChange{" +
				"tradableId='" + tradableId + '\'' +
				", type=" + type +
				", updateAction=" + updateAction +
				", price=" + price +
				", level=" + level +
				", amount=" + amount +
				'}';
	}
}
