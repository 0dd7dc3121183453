/*
 * Applies FIX 4.4 Quote messages to FX pair tradables. The symbol (tag 55) is split into two
 * currencies, and their joined names are looked up in a static map of registered FX tradable
 * groups built by the constructor. The first quote for a registered symbol creates and registers
 * its FxPair. When the number of pairs this instance has created reaches the map's size, a feed
 * handler that is a FixDataProcessListener is told. Each present price or size field is written to
 * the tradable and flagged, and then the ask, bid and tradable-change listeners are called in that
 * order.
 */
package com.dorrovan.mmm.api.fix.feedhandler.parsers;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.TradableFactory;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.model.markets.FxMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.FxTradableGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.HashMap;

import quickfix.DoubleField;
import quickfix.Field;
import quickfix.FieldNotFound;
import quickfix.IntField;
import quickfix.StringField;
import quickfix.fix44.Quote;

public class Fix44QuoteParserUpdates {

    private final MarketsManager mm;
    private final IDFeedHandlerListeners idfF;
    private final FxMarket fxMarket;
    /**
     * Counts the pairs this instance has created; parse compares it with the number of registered
     * groups.
     */
    private int countFxPairElements = 0;
    /**
     * Number of depth levels that setTradablesBid and setTradablesAsk write.
     */
    private int nLayers=3;
    /**
     * Static, so it is shared by every instance, and each constructor adds its groups to the same
     * map. Keys have the form lead currency name followed by base currency name.
     */
    static HashMap<String,FxTradableGroup> fxGroupsH = new HashMap<String,FxTradableGroup>();
    private FeedHandler feedHandler;

    public Fix44QuoteParserUpdates(IDFeedHandlerListeners idfF, MarketsManager mm, FeedHandler feedHandler) {

        this.mm = mm;
        this.fxMarket = mm.getFxMarket();
        this.idfF = idfF;
        this.feedHandler = feedHandler;
        for(TradableGroup tradableGroup:mm.getTradableGroups()){
        	if (tradableGroup instanceof FxTradableGroup){
        		FxTradableGroup fxTG = (FxTradableGroup)tradableGroup;
        		// Builds the key in the same form parse builds from the symbol, so a quote's
        		// symbol matches its group.
        		fxGroupsH.put(fxTG.getLeadCurrency().getName()+fxTG.getBaseCurrency().getName(),fxTG);
        	}
        }

    }
    public void parse(Quote message) throws FieldNotFound {

        BarakTimestamp now = BarakTimestamp.now();
        int quoteType = 0;
        String quoteID = null;
        Double BidPx = null;
        Double OfferPx = null;
        Integer BidSize = null;
        Integer OfferSize = null;
        Currency LeadCurrency = null;
        Currency BaseCurrency = null;
        // Index 0 is bid price, 1 bid size, 2 ask price and 3 ask size, matching the argument
        // order of BidAskChange.fromBooleans below.
        boolean[] changeClassification = new boolean[4];
        String Sym = null;

        // string
        if (message.isSetField((Field) new IntField(117))){
        	// Presence is tested by tag number, so the field type used in the isSetField probe
        	// does not affect the result.
        	quoteID = message.getField(new StringField(117)).getValue();
        }
        if (message.isSetField((Field) new IntField(537))){
        	quoteType = message.getField(new IntField(537)).getValue();
        }
        if (message.isSetField((Field) new IntField(55))){
        //make Currencies from symbol  
        	String symbol = message.getField(new StringField(55)).getValue();
        	// The symbol must have at least six characters, or subSequence throws. For a symbol
        	// ABCDEF the lead part is ABC and the base part is DEF.
        	LeadCurrency = Currency.fromName((String)symbol.subSequence(0, 3));
        	BaseCurrency = Currency.fromName((String)symbol.subSequence(3,6));
        	// An unrecognised currency ends parsing before any tradable or listener is touched.
        	if (LeadCurrency == null || BaseCurrency == null) return;
        	Sym = LeadCurrency.getName().concat(BaseCurrency.getName());
        }
        // the tradable group is not registered, return
        if(!fxGroupsH.containsKey(Sym)) return;
        
    	// Reached only for symbols with a registered group. A missing tag 55 leaves Sym null, and
    	// the map check above rejects null because no key is ever null.
    	FxPair tradable = (FxPair) mm.getTradable(Sym);
    	
    	// On a miss, the pair is created and registered with the FX market, and it is counted
    	// toward the completion signal.
    	if (tradable==null) {
        	tradable = parseFxPairFixData(LeadCurrency,BaseCurrency);
        	fxMarket.register(Sym, tradable);
        	countFxPairElements++;
        	// Fires only when the count equals the map size. With three registered groups, it
        	// fires when the third new pair is created.
        	if (countFxPairElements==fxGroupsH.size() && feedHandler instanceof FixDataProcessListener){
				((FixDataProcessListener) feedHandler).fixDataProcessed();
        	}
        }

        if (message.isSetField((Field) new IntField(132))){
        	BidPx = message.getField(new DoubleField(132)).getValue();
        	changeClassification[0] = true;
         	// The price is narrowed from double to float before it is stored on the tradable.
         	tradable.setBid((float)((double)BidPx));	
        }
 
       
        if (message.isSetField((Field) new IntField(133))){
        	OfferPx = message.getField(new DoubleField(133)).getValue();
        	changeClassification[2] = true;
         	tradable.setAsk((float)((double)OfferPx));	
        }
  

        if (message.isSetField((Field) new IntField(134))){
        	BidSize = message.getField(new IntField(134)).getValue();
        	changeClassification[1] = true;
         	tradable.setBidAmount((int)BidSize);	
        }

       if (message.isSetField((Field) new IntField(135))){
       	OfferSize = message.getField(new IntField(135)).getValue();
        	changeClassification[3] = true;
         	tradable.setAskAmount((int)OfferSize);	
        }
  
        // Listeners get the current quote array and a fresh copy of it. These events are sent even
        // when the message carried no price or size field.
        NativeQuote[] oldNQuotes = tradable.getAsks().nQuotes;
        NativeQuote[] newNQuotes = tradable.getAsks().copyNQuotes();
        idfF.rawBidAskChange.askChanged(tradable, now, oldNQuotes, newNQuotes, false);
        
        oldNQuotes = tradable.getBids().nQuotes;
        newNQuotes = tradable.getBids().copyNQuotes();
        idfF.rawBidAskChange.bidChanged(tradable, now, oldNQuotes, newNQuotes, false);
 
        // The flags report which of the four fields this message actually set.
        idfF.tradableChange.tradableChanged(tradable, BidAskChange.fromBooleans(changeClassification[0],
				changeClassification[1], changeClassification[2], changeClassification[3]), now);
        
    }
	
	/**
	 * Writes the first nLayers bid levels, skipping any level whose price is 0 so that level keeps
	 * its current value. Both arrays need at least nLayers entries. With prices {1.1, 0, 1.2},
	 * only levels 0 and 2 are written.
	 */
	private void setTradablesBid(FxPair tradable, double[] price, int[] amount){
		for (int i = 0 ; i < this.nLayers ; ++i){
			if (price[i]!=0){
				tradable.setBid(i,(float)price[i]);	
				tradable.setBidAmount(i, amount[i]);
			}
		}
	}

	/**
	 * Same as the bid version, but writes ask levels. A zero price leaves that ask level
	 * unchanged.
	 */
	private void setTradablesAsk(FxPair tradable, double[] price, int[] amount){
		for (int i = 0 ; i < this.nLayers ; ++i){
			if (price[i]!=0){
				tradable.setAsk(i,(float)price[i]);	
				tradable.setAskAmount(i, amount[i]);
			}
		}
	}
	
    /**
     * The name has the same lead-then-base form as the group map key, and the exchange is always
     * Forex.
     */
    private FxPair parseFxPairFixData(Currency curLead,Currency curBase){
        return TradableFactory.createTradable(curLead.getName()+ curBase.getName(),
        		curLead, curBase, Exchange.Forex);
    }

	
	
}
