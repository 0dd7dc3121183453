/*
 * Logs a buy or sell of a basket with a price and an amount. Its equals is looser than the other
 * entries: prices count as equal when they differ by at most 0.5. The side and the amount must
 * still match exactly, on top of the base class and type check.
 */
package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.logger.LogType;

public class BuySellBasketLog extends Log {
	private BuySell buySell;
	private float price;
	private float amount;

	public BuySellBasketLog(Class cazz, LogType logType, BuySell buySell, float price, float amount) {
		super(cazz, logType);
		this.buySell = buySell;
		this.price = price;
		this.amount = amount;
	}

	@Override
	public String toString() {
		return super.toString() + buySell.toString() +
				" basket :  price : " + price + " amount : " + amount;
	}

	public float getAmount() {
		return amount;
	}

	public BuySell getBuySell() {
		return buySell;
	}

	public float getPrice() {
		return price;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BuySellBasketLog)) return false;
		if (!super.equals(o)) return false;

		BuySellBasketLog basketLog = (BuySellBasketLog) o;

		if (amount != basketLog.amount) return false;
		// Example: prices 100.0 and 100.4 differ by 0.4 and pass, while 100.0 and 100.6 differ by
		// 0.6 and make the entries unequal.
		if (Math.abs(basketLog.price -price)>0.5) return false;
		if (buySell != basketLog.buySell) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (buySell != null ? buySell.hashCode() : 0);
		// price is left out, as equals matches prices within 0.5. An amount of +0.0 hashes to 0,
		// the same as the floatToIntBits value.
		result = 31 * result + (amount != +0.0f ? Float.floatToIntBits(amount) : 0);
		return result;
	}
}
