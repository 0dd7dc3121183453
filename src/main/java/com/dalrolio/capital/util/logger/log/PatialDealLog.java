/*
 * Logs part of a deal with a side, an integer amount, a price and a tradable id. Equality builds
 * on the base calling-class and log-type check with exact matches on all four fields, the price
 * through Float.compare. hashCode combines the same fields in the 31-multiplier chain, so equal
 * entries hash alike.
 */
package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.logger.LogType;

public class PatialDealLog extends Log {
	private BuySell buySell;
	private int amount;
	private float price;
	private String tradableId;

	public PatialDealLog(Class clazz, LogType logType, BuySell buySell, int amount, float price, String tradableId) {
		super(clazz, logType);
		this.buySell = buySell;
		this.amount = amount;
		this.price = price;
		this.tradableId = tradableId;
	}

	public BuySell getBuySell() {
		return buySell;
	}

	public int getAmount() {
		return amount;
	}


	public float getPrice() {
		return price;
	}

	public String getTradableId() {
		return tradableId;
	}

	@Override
	public String toString() {
		// Prints only its own fields, so the log type and calling class from Log are not included.
		return "PatialDealLog{" +
				"buySell=" + buySell +
				", amount=" + amount +
				", price=" + price +
				", tradableId='" + tradableId + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PatialDealLog)) return false;
		if (!super.equals(o)) return false;

		PatialDealLog that = (PatialDealLog) o;

		if (amount != that.amount) return false;
		if (Float.compare(that.price, price) != 0) return false;
		if (buySell != that.buySell) return false;
		if (tradableId != null ? !tradableId.equals(that.tradableId) : that.tradableId != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (buySell != null ? buySell.hashCode() : 0);
		result = 31 * result + amount;
		// Both +0.0 and -0.0 prices hash as 0, since -0.0f compares equal to +0.0f under !=.
		result = 31 * result + (price != +0.0f ? Float.floatToIntBits(price) : 0);
		result = 31 * result + (tradableId != null ? tradableId.hashCode() : 0);
		return result;
	}
}
