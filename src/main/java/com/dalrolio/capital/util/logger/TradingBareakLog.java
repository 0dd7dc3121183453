/*
 * Records a break on a Tradable, together with an integer break code, as a Log entry. Equality
 * adds the tradable and the code to the base check of calling class and log type. hashCode folds
 * in the same two fields, so equal entries hash alike.
 */
package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.logger.log.Log;

public class TradingBareakLog extends Log {
	private Tradable tradable;
	private int breakCode;

	public TradingBareakLog(Class clazz, LogType logType, Tradable tradable, int breakCode) {
		super(clazz, logType);
		this.tradable = tradable;
		this.breakCode = breakCode;
	}

	@Override
	public String toString() {
		// Appends to the base text with no separating space, and reads the tradable's identifier,
		// so the tradable must be non-null for this text to be built.
		return super.toString() + "tradable id : " +
				tradable.getTradableIdentifier().getStringId() +
				" breakCode " + breakCode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TradingBareakLog)) return false;
		if (!super.equals(o)) return false;

		TradingBareakLog that = (TradingBareakLog) o;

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
