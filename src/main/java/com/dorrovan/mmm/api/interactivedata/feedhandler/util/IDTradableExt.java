/*
 * Carries the feed's level-1 exchange and an optional level-2 exchange for a tradable, plus
 * mutable opened and closed flags. equals and hashCode use only the two exchanges, compared by
 * identity. Two instances that differ only in their flags are therefore equal.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;

public class IDTradableExt implements TradableExt
{
	public final IDExchange level1Exchange;
	public final IDExchange level2Exchange;
	public boolean opened = false;
	public boolean closed = false;
	
	public IDTradableExt(IDExchange level1Exchange)
	{
		// With this constructor the level-2 exchange is null.
		this(level1Exchange, null);
	}
	
	public IDTradableExt(IDExchange level1Exchange, IDExchange level2Exchange)
	{
		this.level1Exchange = level1Exchange;
		this.level2Exchange = level2Exchange;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		IDTradableExt that = (IDTradableExt) o;

		if (level1Exchange != that.level1Exchange) return false;
		//noinspection RedundantIfStatement
		if (level2Exchange != that.level2Exchange) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = level1Exchange != null ? level1Exchange.hashCode() : 0;
		result = 31 * result + (level2Exchange != null ? level2Exchange.hashCode() : 0);
		return result;
	}
}
