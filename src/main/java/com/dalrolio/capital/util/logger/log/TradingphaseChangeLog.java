/*
 * Records a Tradable moving to a TradingPhase. Equality adds the tradable, compared with its
 * equals, and the phase, compared by reference, to the base check of calling class and log type.
 * hashCode mixes the same two fields.
 */
package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.logger.LogType;

public class TradingphaseChangeLog extends Log {
	private Tradable tradable;
	private TradingPhase tradingPhase;


	public TradingphaseChangeLog(Class clazz, LogType logType, Tradable tradable, TradingPhase tradingPhase) {
		super(clazz, logType);
		this.tradable = tradable;
		this.tradingPhase = tradingPhase;
	}

	@Override
	public String toString() {
		// Needs a non-null tradable because its identifier is read, while a null phase simply
		// prints as null.
		return  super.toString() +
				" tradable id : " + tradable.getTradableIdentifier().getStringId() +
				" trading phase : " + tradingPhase;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TradingphaseChangeLog)) return false;
		if (!super.equals(o)) return false;

		TradingphaseChangeLog that = (TradingphaseChangeLog) o;

		if (tradable != null ? !tradable.equals(that.tradable) : that.tradable != null) return false;
		if (tradingPhase != that.tradingPhase) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (tradable != null ? tradable.hashCode() : 0);
		result = 31 * result + (tradingPhase != null ? tradingPhase.hashCode() : 0);
		return result;
	}
}
