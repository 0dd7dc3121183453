/*
 * Reusable filters and extractors over tradable identifiers: a constant bond test, a constant
 * string-id extractor, and four predicate classes that match stock option identifiers by base
 * asset, call side, strike or month. Each predicate class stores its criterion in the constructor
 * and then checks it in evaluate. Each of those four checks the type with instanceof before
 * casting, so any identifier that is not a StockOptionTradableIdentifier, including null, yields
 * false instead of a ClassCastException.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.BondTradableIdentifier;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.TradableIdentifier;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class TradableIdentifierClosures {
	
	public static final Predicate<TradableIdentifier> isBond= new Predicate<TradableIdentifier>() {
		@Override
		public boolean evaluate(TradableIdentifier object) {
			// Subclasses of BondTradableIdentifier also match, and a null identifier gives false.
			return object instanceof BondTradableIdentifier;
		}
	};
	
	public static final Transformer<TradableIdentifier, String> tradableStringId = 
		new Transformer<TradableIdentifier, String>() {
		@Override
		public String transform(TradableIdentifier tradableIdentifier) {
			return tradableIdentifier.getStringId();
		}
	};

	public static class BaseAssetPredicate implements Predicate<TradableIdentifier> {
		private BaseAsset baseAsset;
		
		public BaseAssetPredicate(BaseAsset baseAsset) {
			this.baseAsset = baseAsset;
		}
		
		public boolean evaluate(TradableIdentifier i) {
		    // The && short-circuits, so the cast only runs once the type check passes; equals is
		    // called on the option's own base asset, with the stored one as argument.
		    return (i instanceof StockOptionTradableIdentifier &&
		            ((StockOptionTradableIdentifier) i).getBaseAsset().equals(baseAsset));
		}
	}
	
	public static class OptionTypePredicate implements Predicate<TradableIdentifier> {
		private boolean isCall;
	    public OptionTypePredicate(OptionType optionType) {
	    	// Call and Call1 both count as calls, and every other option type sets isCall false,
	    	// so the predicate then matches options whose isCallOption() is false; for example,
	    	// Call1 makes isCall true and only call options pass.
	    	isCall = optionType.equals(OptionType.Call) ||
	    			optionType.equals(OptionType.Call1);
	    }
	    
		public boolean evaluate(TradableIdentifier i) {
		    return (i instanceof StockOptionTradableIdentifier &&
					 ((StockOptionTradableIdentifier)i).isCallOption() == isCall);
		}
	}
	
	public static class StrikePredicate implements Predicate<TradableIdentifier> {
		private int strike;
	    public StrikePredicate(int strike) {
	    	this.strike = strike;
	    }
	    
		public boolean evaluate(TradableIdentifier i) {
		    return (i instanceof StockOptionTradableIdentifier &&
					 ((StockOptionTradableIdentifier)i).getStrike() == strike);
		}
	}

	public static class MonthPredicate implements Predicate<TradableIdentifier> {
		private Month month;
		
		public MonthPredicate(Month month) {
			this.month = month;
		}
		
		public boolean evaluate(TradableIdentifier i) {
		    return (i instanceof StockOptionTradableIdentifier &&
		    		((StockOptionTradableIdentifier)i).getMonthSettings().getMonth().equals(month.getName()));
		}
	}
}
