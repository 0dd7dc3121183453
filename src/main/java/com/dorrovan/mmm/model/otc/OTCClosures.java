/*
 * Collects reusable, stateless function objects for the predicates library; they pull fields out
 * of OTC deals, deal details and positions for grouping, sorting and filtering. Most return null
 * when the tradable or its identifier is not an option, so callers must allow null results.
 * isOtcOption composes getTradable with the generic instanceOf helper to select details whose
 * tradable is an OTC option adapter.
 */
package com.dorrovan.mmm.model.otc;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableIdentifier;
import com.dalrolio.capital.model.entity.refactor.OtcPosition;
import com.dalrolio.capital.util.predicates.F;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;

import java.util.Iterator;

public abstract class OTCClosures {
	
	/**
	 * Unlike getMonth below, this tests the tradable's own type rather than the type of its
	 * identifier.
	 */
	public static final F<OtcDealDetail, String> dealMonth =
            new F<OtcDealDetail, String>() {
                @Override
                public String transform(OtcDealDetail otcDealDetail) {
                	Tradable tradable = otcDealDetail.getTradable();
                	if (tradable instanceof StockOption)
                		return ((StockOption) tradable).getMonth();
                	return null;
                }
            };
            
    public static final Transformer<OtcDealDetail, OtcDealDetailSummary> toSummary =
    		new Transformer<OtcDealDetail, OtcDealDetailSummary>() {
				@Override
				public OtcDealDetailSummary transform(OtcDealDetail detail) {
					// Copies the greeks through the detail's getters, so vega and theta arrive
					// already multiplied by 100.
					return new OtcDealDetailSummary(detail.getDelta(),detail.getVega(), detail.getGamma(), detail.getTheta());
				}
            };
        
    public static final Predicate<OtcDealDetail> isNew =
    		new Predicate<OtcDealDetail>() {
				@Override
				public boolean evaluate(OtcDealDetail otcDealDetail) {
					// Reads the flag of the parent deal, so every detail of one deal gives the
					// same answer.
					return otcDealDetail.getOtcDeal().isNew();
				}
			};

	public static final F<OtcDealDetail, Boolean> isCall =
    		new F<OtcDealDetail, Boolean>() {
				@Override
				public Boolean transform(OtcDealDetail otcDealDetail) {
					Tradable tradable = otcDealDetail.getTradable();
					// Relies on isOption meaning the tradable is a StockOption; a non-option gives
					// null, not false.
					return tradable.isOption() ? ((StockOption)tradable).isCall() : null;
				}
			};
        
	public static final F<OtcStrikeViewModel, Float> getStrikeValue =
            new F<OtcStrikeViewModel, Float>() {
                @Override
                public Float transform(OtcStrikeViewModel otcMonthViewModel) {
                	return otcMonthViewModel.getStrike().getStrikeValue();
                }
            };
            
    /**
     * Yields the index from the month settings of option identifiers, and null for any other
     * identifier.
     */
    public static final F<OtcDealDetail, Integer> getMonthIndex =
            new F<OtcDealDetail, Integer>() {
                @Override
                public Integer transform(OtcDealDetail otcDealDetail) {
                	TradableIdentifier identifier = otcDealDetail.getTradable().getTradableIdentifier();
                	return identifier instanceof StockOptionTradableIdentifier ? 
                			((StockOptionTradableIdentifier)identifier).getMonthSettings().getIndex() :
                			null;
                }
            };
            
    public static final F<OtcDealDetail, String> getMonth =
            new F<OtcDealDetail, String>() {
                @Override
                public String transform(OtcDealDetail otcDealDetail) {
                	TradableIdentifier identifier = otcDealDetail.getTradable().getTradableIdentifier();
                	return identifier instanceof StockOptionTradableIdentifier ? 
                			((StockOptionTradableIdentifier)identifier).getMonthSettings().getMonth() :
                			null;
                }
            };
    
    /**
     * The same strike value as getStrikeValue, but read from a deal detail's tradable; null when
     * the tradable is not an option.
     */
    public static final F<OtcDealDetail, Float> getStrikeValue2 =
            new F<OtcDealDetail, Float>() {
                @Override
                public Float transform(OtcDealDetail otcDealDetail) {
                	Tradable tradable = otcDealDetail.getTradable();
                	return tradable.isOption() ? ((StockOption)tradable).getStrikeValue() : null;
                }
            };
        
    public static final Transformer<OtcDeal, String> getId =
            new Transformer<OtcDeal, String>() {
                @Override
                public String transform(OtcDeal otcDeal) {
                	return otcDeal.getId();
                }
            };
    
    public static final Transformer<OtcPosition, StockOption> getOtcOption =
    		new Transformer<OtcPosition, StockOption>() {
				@Override
				public StockOption transform(OtcPosition otcPosition) {
					Tradable tradable = otcPosition.getTradable();
					return tradable instanceof StockOption ? (StockOption)tradable : null;
				}
    };
    
    /**
     * Yields an iterator over the tradable's OTC positions, so one tradable can expand to many
     * positions.
     */
    public static final Transformer<Tradable, Iterator<OtcPosition>> getOtcPositions =
    		new Transformer<Tradable, Iterator<OtcPosition>>() {
				@Override
				public Iterator<OtcPosition> transform(Tradable tradable) {
					return tradable.getPosition().getOtcPositions().iterator();
				}
    };
    
    public static final Transformer<OtcPosition, String> getOtcId =
    		new Transformer<OtcPosition, String>() {
				@Override
				public String transform(OtcPosition otcPosition) {
					return otcPosition.getId();
				}
	};
	
	/**
	 * Likewise expands one deal into its detail rows.
	 */
	public static final Transformer<OtcDeal, Iterator<OtcDealDetail>> getOtsDealDetails =
			new Transformer<OtcDeal, Iterator<OtcDealDetail>>() {
				@Override
				public Iterator<OtcDealDetail> transform(OtcDeal otcDeal) {
					return otcDeal.getDealDetails().iterator();
				}
	};

	public static final F<OtcDealDetail, Tradable> getTradable =
            new F<OtcDealDetail, Tradable>() {
                @Override
                public Tradable transform(OtcDealDetail otcDealDetail) {
                	return otcDealDetail.getTradable();
                }
            };        
	
	public static final Predicate<? super OtcDealDetail> isOtcOption =
			getTradable.is(instanceOf(Tradable.class, OtcStockOptionAdapter.class));
	
	public static <S, T> Predicate<S> instanceOf(final Class<S> classS, final Class<T> classT) {
		return new Predicate<S>() {
			@Override
			public boolean evaluate(S value) {
				// isAssignableFrom also accepts subclasses of classT; a null value throws
				// NullPointerException at getClass.
				return classT.isAssignableFrom(value.getClass());
			}
		};
	}
}
