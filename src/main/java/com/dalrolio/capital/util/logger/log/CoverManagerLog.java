/*
 * Logs an order made by a cover step: side, amount, price, tradable name and a ratio, all final
 * once built. Equality checks the base calling class and log type, then each of these fields
 * exactly, comparing the two floats with Float.compare. hashCode folds in the same five fields, so
 * any two equal entries produce the same hash.
 */
package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.logger.LogType;

public class CoverManagerLog extends Log {
	private final BuySell buySell;
	private final int amount;
	private final float price;
	private final String tradable;
	private final float ratio;

	public CoverManagerLog(Class clazz, LogType logType, BuySell buySell, int amount, float price, String tradable, float ratio) {
		super(clazz, logType);
		this.buySell = buySell;
		this.amount = amount;
		this.price = price;
		this.tradable = tradable;
		this.ratio = ratio;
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

	public float getRatio() {
		return ratio;
	}

	public String getTradable() {
		return tradable;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CoverManagerLog)) return false;
		if (!super.equals(o)) return false;

		CoverManagerLog that = (CoverManagerLog) o;

		if (amount != that.amount) return false;
		// Unlike ==, Float.compare treats NaN as equal to NaN and -0.0 as unequal to +0.0, so two
		// entries with NaN prices can still be equal.
		if (Float.compare(that.price, price) != 0) return false;
		if (Float.compare(that.ratio, ratio) != 0) return false;
		if (buySell != that.buySell) return false;
		if (tradable != null ? !tradable.equals(that.tradable) : that.tradable != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (buySell != null ? buySell.hashCode() : 0);
		result = 31 * result + amount;
		result = 31 * result + (price != +0.0f ? Float.floatToIntBits(price) : 0);
		result = 31 * result + (tradable != null ? tradable.hashCode() : 0);
		result = 31 * result + (ratio != +0.0f ? Float.floatToIntBits(ratio) : 0);
		return result;
	}

	@Override
	public String toString() {
		// Builds its text without super.toString(), so the log type and calling class are absent.
		return "CoverManagerLog{" +
				"buySell=" + buySell +
				", amount=" + amount +
				", price=" + price +
				", tradable='" + tradable + '\'' +
				", ratio=" + ratio +
				'}';
	}
}
