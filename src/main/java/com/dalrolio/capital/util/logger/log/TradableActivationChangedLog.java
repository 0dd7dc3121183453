/*
 * Records a change in a Tradable's activation with an integer break code. Equality and hashing
 * extend the base calling-class and log-type rules with the tradable and the code.
 */
package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.logger.LogType;

public class TradableActivationChangedLog extends Log {
	private Tradable tradable;
	private int breakCode;

	public TradableActivationChangedLog(Class clazz, LogType logType, Tradable tradable, int breakCode) {
		super(clazz, logType);
		this.tradable = tradable;
		this.breakCode = breakCode;
	}

	@Override
	public String toString() {
		// Reads the tradable's identifier, so the tradable must be non-null for this text to be
		// built. The text starts with a space after the base text.
		return super.toString() + " tradable id : " +
				tradable.getTradableIdentifier().getStringId() +
				" breake code :" + breakCode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TradableActivationChangedLog)) return false;
		if (!super.equals(o)) return false;

		TradableActivationChangedLog that = (TradableActivationChangedLog) o;

		if (breakCode != that.breakCode) return false;
		if (tradable != null ? !tradable.equals(that.tradable) : that.tradable != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (tradable != null ? tradable.hashCode() : 0);
		result = 31 * result + breakCode;
		return result;
	}
}
