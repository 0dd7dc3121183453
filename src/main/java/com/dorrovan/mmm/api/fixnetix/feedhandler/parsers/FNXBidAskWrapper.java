/*
 * Maintains order books for each side, held as header-sentinel linked lists of NativeQuote, with
 * one shared instance per side. The bid side keeps prices highest first and the ask side lowest
 * first. addQuote and assimilateTicker rely on that order to stop early, while updateQuote and
 * removeQuote scan for an exact price match. dispatchRawChange routes a before-and-after pair of
 * quote arrays to the matching side of the raw listeners.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

abstract class FNXBidAskWrapper {
    public final static FNXBidWrapper bidWrapper = new FNXBidWrapper();
    public final static FNXAskWrapper askWrapper = new FNXAskWrapper();

    private final String name;

    FNXBidAskWrapper(String name){
        this.name = name;
    }

    public final String getName(){
        return name;
    }

    public abstract void addQuote(int amount, float price, CHeader<NativeQuote> quotes);

    /**
     * Changes only the first node whose price equals price exactly. If no level has that price,
     * nothing happens and no level is added.
     */
    public final void updateQuote(int amount, float price, CHeader<NativeQuote> quotes){
        NativeQuote curQuote;
        CNode<NativeQuote> curNode = quotes.next();
        for (; curNode.isNotHeader(); curNode = curNode.next()){
            curQuote = curNode.value;
            if(price == curQuote.price){
                curQuote.amount = amount;
                return;
            }
        }
    }

    /**
     * Unlinks the first node at exactly this price; a price that is not in the book is ignored.
     */
    public final void removeQuote(float price, CHeader<NativeQuote> quotes){
        NativeQuote curQuote;
        CNode<NativeQuote> curNode = quotes.next();
        for (; curNode.isNotHeader(); curNode = curNode.next()){
            curQuote = curNode.value;
            if(price == curQuote.price){
                curNode.remove();
                return;
            }
        }
    }

    public abstract boolean assimilateTicker(CHeader<NativeQuote> quotes, Ticker newTick);

    public abstract void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven);

    static class FNXBidWrapper extends FNXBidAskWrapper{

        FNXBidWrapper() {
            super("Bid");
        }

        @Override
        public void addQuote(int amount, float price, CHeader<NativeQuote> quotes){
            CNode<NativeQuote> marker = quotes.next();
            for(; marker.isNotHeader() && price < marker.value.price; marker = marker.next()) {}
            marker.addBefore(new NativeQuote(amount, price));
        }

        @Override
        public boolean assimilateTicker(CHeader<NativeQuote> quotes, Ticker newTick) {
            float tickerPrice = newTick.getPrice();

            CNode<NativeQuote> marker = quotes.next();
            for(; marker.isNotHeader() && tickerPrice < marker.value.price; marker = marker.next()) {}

            if(marker.isNotHeader() && marker.value.price == tickerPrice){
                NativeQuote nQuote = marker.value;
                int tickerAmount = newTick.getAmount();
                if(nQuote.amount == tickerAmount){
                    marker.remove();
                } else if(nQuote.amount > tickerAmount) {
                    nQuote.amount -= tickerAmount;
                }
            }

            return true;
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven) {
            listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven);
        }
    }

    static class FNXAskWrapper extends FNXBidAskWrapper{

        FNXAskWrapper() {
            super("Ask");
        }

        @Override
        public void addQuote(int amount, float price, CHeader<NativeQuote> quotes){
            CNode<NativeQuote> marker = quotes.next();
            for(; marker.isNotHeader() && price > marker.value.price; marker = marker.next()) {}
            marker.addBefore(new NativeQuote(amount, price));
        }

        @Override
        public boolean assimilateTicker(CHeader<NativeQuote> quotes, Ticker newTick) {
            float tickerPrice = newTick.getPrice();

            CNode<NativeQuote> marker = quotes.next();
            for(; marker.isNotHeader() && tickerPrice > marker.value.price; marker = marker.next());

            if(marker.isNotHeader() && marker.value.price == tickerPrice){
                NativeQuote nQuote = marker.value;
                int tickerAmount = newTick.getAmount();
                if(nQuote.amount == tickerAmount){
                    marker.remove();
                } else if(nQuote.amount > tickerAmount) {
                    nQuote.amount -= tickerAmount;
                }
            }

            return true;
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven) {
            listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven);
        }
    }
}
