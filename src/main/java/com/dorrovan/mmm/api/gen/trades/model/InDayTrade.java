/*
 * Immutable record of one trade, with a comma-joined text form that the backup file stores one per
 * line; deSerialize reverses serialize as long as no field contains a comma.
 */
package com.dorrovan.mmm.api.gen.trades.model;

import com.dalrolio.capital.model.enums.BuySell;

public class InDayTrade {
	
	public final String tradeId;
	public final String tradableId;
	public final String user;
	public final int amount;
	public final float price;
	public final BuySell side;
	
	public InDayTrade(String tradeId, String tradableId, String user, int amount, float price, BuySell side) {
		this.tradeId = tradeId;
		this.tradableId = tradableId;
		this.user = user;
		this.amount = amount;
		this.price = price;
		this.side = side;
	}
	
	public String serialize() {
		// Field order here must match the indexes read in deSerialize; side is written by enum
		// name so valueOf can restore it.
		return tradeId + "," + tradableId + "," + user + "," + amount + "," + price + "," + side.name();
	}
	
	public static InDayTrade deSerialize(String str) {
		// A comma inside any field shifts the columns, and fewer than six parts or bad numbers
		// make parsing throw.
		String[] split = str.split(",");
		return new InDayTrade(split[0], split[1], split[2], Integer.parseInt(split[3]), Float.parseFloat(split[4]),
						BuySell.valueOf(split[5]));
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("InDayTrade");
		sb.append("{tradeId='").append(tradeId).append('\'');
		sb.append(", tradableId='").append(tradableId).append('\'');
		sb.append(", user='").append(user).append('\'');
		sb.append(", amount=").append(amount);
		sb.append(", price=").append(price);
		sb.append(", side=").append(side);
		sb.append('}');
		return sb.toString();
	}
}
