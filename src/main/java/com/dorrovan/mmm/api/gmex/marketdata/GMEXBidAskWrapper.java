/*
 * Puts the bid and ask sides of a tradable's order book behind one abstract type. Callers pick a
 * side once through getWrapper and then call side-neutral methods. There are two shared instances,
 * and each subclass routes every call to either getBids() or getAsks(). dispatchRawChange hands
 * that side's nQuotes and auxQuotesCopy to the matching raw listener callback. The two reflect
 * methods rebuild the chosen quote list from the full order book.
 */
package com.dorrovan.mmm.api.gmex.marketdata;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

@Deprecated
public abstract class GMEXBidAskWrapper
{
    /**
     * Stateless apart from the name, so one instance per side is shared by all callers.
     */
    public static final GMEXBidAskWrapper bidWrapper = new GMEXBidWrapper();
    public static final GMEXBidAskWrapper askWrapper = new GMEXAskWrapper();
    
    public static GMEXBidAskWrapper getWrapper(BidAsk action)
    {
	// Any action whose isBid() is false maps to the ask side.
	return action.isBid() ? bidWrapper : askWrapper;
    }
    
    private final String name;
    
    /**
     * Package-private, so only code in this package can add further sides.
     */
    GMEXBidAskWrapper(String name)
    {
	this.name = name;
    }
    
    public final String getName()
    {
	return name;
    }
    
    public abstract void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, boolean implied);
    public abstract void reflectFullOrderBookToNQuotes(Tradable tradable);
    public abstract void reflectFullOrderBookToNQuotesCopy(Tradable tradable);
    
    public static class GMEXBidWrapper extends GMEXBidAskWrapper
    {
	GMEXBidWrapper()
	{
	    super("Bid");
	}
	
	@Override
	public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, boolean implied)
	{
	    // The fifth argument is always false here, while implied is passed through unchanged.
	    listeners.bidChanged(tradable, timestamp, tradable.getBids().nQuotes, tradable.getBids().auxQuotesCopy, false, implied);
	}
	
	@Override
	public void reflectFullOrderBookToNQuotes(Tradable tradable)
	{
	    // Fills the side's primary nQuotes list, whereas the Copy variant fills auxQuotesCopy from
	    // the same book.
	    tradable.getBids().reflectFullOrderBookToNQuotes(tradable.getBids().nQuotes);
	}
	
	@Override
	public void reflectFullOrderBookToNQuotesCopy(Tradable tradable)
	{
	    tradable.getBids().reflectFullOrderBookToNQuotes(tradable.getBids().auxQuotesCopy);
	}
    }
    
    public static class GMEXAskWrapper extends GMEXBidAskWrapper
    {
	GMEXAskWrapper()
	{
	    super("Ask");
	}
	
	@Override
	public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, boolean implied)
	{
	    listeners.askChanged(tradable, timestamp, tradable.getAsks().nQuotes, tradable.getAsks().auxQuotesCopy, false, implied);
	}
	
	@Override
	public void reflectFullOrderBookToNQuotes(Tradable tradable)
	{
	    tradable.getAsks().reflectFullOrderBookToNQuotes(tradable.getAsks().nQuotes);
	}
	
	@Override
	public void reflectFullOrderBookToNQuotesCopy(Tradable tradable)
	{
	    tradable.getAsks().reflectFullOrderBookToNQuotes(tradable.getAsks().auxQuotesCopy);
	}
    }
}
