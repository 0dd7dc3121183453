package com.dorrovan.mmm.model.otc;

import com.dalrolio.capital.logic.calculators.BlackScholesCalculator;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.options.FarStrikeGroup;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.markets.options.StrikeGroupImpl;
import com.dorrovan.mmm.model.markets.options.StrikeImpl;
import com.dorrovan.mmm.utils.ContinuousTimeHelper;
import com.dorrovan.mmm.utils.vv.NormalizedVegaProperties;

import org.joda.time.DateMidnight;

/**
 * Adapter from OtcOptionModel to StockOption.
 */
public class OtcStockOptionAdapter extends StockOption {
    
	private final OtcOptionModel otcOptionModel;
	private final OptionsMarket optionsMarket;
	private boolean useCT = false;

    public OtcStockOptionAdapter(OtcOptionModel otcOptionModel, OptionsMarket optionsMarket) {
        this.otcOptionModel = otcOptionModel;
        this.optionsMarket = optionsMarket;
        
        setNormalizedVegaProperties(NormalizedVegaProperties.getInstance());
        
        // Both dates are truncated to midnight, so month and year logic ignores time of day.
        DateMidnight now = new DateMidnight();
        DateMidnight exp = new DateMidnight(otcOptionModel.getExpirationDate());

        // Multiplier is taken at the expiration date; throws if the model has no expiration or
        // base asset.
        this.setBaseAssetMultiplier(
                (float) otcOptionModel.getBaseAsset().getBaseAssetMultiplier(exp.toDate()));

        // An explicit month in the model overrides the expiration month.
        int otcMonth = otcOptionModel.getMonth() != null ? otcOptionModel.getMonth() :
                        exp.getMonthOfYear();

        // an expiration in a later year whose month is not yet past in the current year is mapped to the current year
        int otcYear =  exp.getYear() > now.getYear() && otcMonth >= now.getMonthOfYear() ?
                        now.getYear() : exp.getYear();

        // Example: now is March 2024, otcYear 2024 and otcMonth 5 gives 24293-24291 = 2.
        int monthIndex = ((otcYear * 12 + otcMonth) - (now.getYear() * 12 + now.getMonthOfYear()));

        /* create and fill a month settings object - all fields */
        MonthSettingsImpl monthSettings = new MonthSettingsImpl(monthIndex) {
        /* reads and updates are directed to otcOptionModel */
            @Override
            public float getShortInterest() { return otcOptionModel.getLocalInterest(); }
            @Override
            public float getLongInterest() { return otcOptionModel.getForeignInterest(); }
            @Override
            public float getInterval() { return otcOptionModel.getInterval(); }
            @Override
            public void setInterval(Float interval) {otcOptionModel.setInterval(interval);}
        };
        monthSettings.setMonth(Month.fromId(otcMonth).getName());
        // Year of expiration could be adjusted to a near term year if the expiration is in far months
        monthSettings.setYear(String.valueOf(otcYear));
        // Partial days are floored then one is added, so an expiration later today counts as one
        // day.
        monthSettings.setDaysToExpiration((int) Math.floor(DateUtils.calcDayDiffBetweenDates(
        		MarketTimeManager.instance.getMarketTime(), otcOptionModel.getExpirationDate().getTime())) + 1);
        monthSettings.setExpirationDate(exp.toDate());
        monthSettings.setShortInterest(otcOptionModel.getLocalInterest() != null ? otcOptionModel.getLocalInterest() : 0);
        monthSettings.setLongInterest(otcOptionModel.getForeignInterest() != null ? otcOptionModel.getForeignInterest() : 0);

        setTradableIdentifier(new StockOptionTradableIdentifier(getId(), null, otcOptionModel.getBaseAsset(),
        		getStrikeValue(), monthSettings, isCall()));

        FarStrikeGroup strikeGroup = new FarStrikeGroup(monthSettings, optionsMarket, otcOptionModel.getBaseAsset());
        setStrikeGroup(strikeGroup);
        // Construction still succeeds if the market value cannot be set yet.
        try {
            updateMarketValue(strikeGroup);
        } catch (Exception e){
            // ignored: the market value is refreshed again before each calculation
        }

        StrikeImpl strikeImpl = new StrikeImpl(getStrikeValue());
        strikeImpl.setStrikeGroup(strikeGroup);
        // Volatility is stored as a percentage, e.g. 20 becomes 0.2.
        strikeImpl.setVolatility(otcOptionModel.getVolatility() / 100F);
        setStrike(strikeImpl);
    }

    /** sets the strike group market to the options market value plus the OTC interval */
    private void updateMarketValue(StrikeGroupImpl strikeGroup) {
        // Without an options market the strike group keeps its previous market value.
        if (optionsMarket != null) {
            float interval = otcOptionModel.getInterval() != null ?  otcOptionModel.getInterval() : 0;
            float marketValue = optionsMarket.getMarketValue() + interval;
            strikeGroup.setMarket(marketValue);
        }
    }

	public OtcOptionModel getOtcOptionModel() {
		return otcOptionModel;
	}

	@Override
	public boolean isPut() {
		return otcOptionModel.getType() == OtcOptionModel.Type.put;
	}

	@Override
	public boolean isCall() {
		return otcOptionModel.getType() == OtcOptionModel.Type.call;	
	}

	@Override
	public String getPutCallString() {
        return String.valueOf((otcOptionModel.getType()).character);
	}

	@Override
	public StockOption getOtherStrikeOption() {
		return null;
	}

    /** OTC legs are always considered to be call from the point of view of aggregation calculations */
	@Override
	public BuySell fromDeltaAction(BuySell deltaAction) {
		// Puts invert the action, so calls and puts map onto one delta direction.
		return isCall() ? deltaAction : deltaAction.getOpposite();
	}

	@Override
	public BuySell toDeltaAction(BuySell action) {
		return isCall() ? action: action.getOpposite();
	}

	@Override
	public float getDelta() {
		return (float) (isCall() ? bs().callDelta() : bs().putDelta());
	}

	@Override
	public float getVega() {
		// Vega and gamma are the same for calls and puts, so the call form serves both.
		return (float) bs().callVega();
	}

	@Override
	public float getGamma() {
		return (float) bs().callGamma();
	}

	@Override
	public float getTheta() {
		return (float) (isCall() ? bs().callTheta() : bs().putTheta());
	}

	@Override
	public float getVanna() {
		return (float) bs().vanna();
	}

	@Override
	public float getVomma() {
		return (float) bs().vomma();
	}

	@Override
	public double getZomma() {
		return bs().zomma();
	}

	@Override
	public double getUltima() {
		return bs().ultima();
	}

	@Override
	public double getSpeed() {
		return bs().speed();
	}

	@Override
	public double getDVDT() {
		return bs().dvdt();
	}

	@Override
	public float getBsValue() {
        return (float) (isCall() ? bs().callPrice(this.getBaseAssetMultiplier()) : bs().putPrice(this.getBaseAssetMultiplier()));
	}
	
    /** if time is continuous, during day or weekend days should be counted towards time until expiration.
     * Otherwise, exclude intra-trading day non-working hours */
	public boolean isUseCT() {
		return useCT;
	}

	public void setUseCT(boolean useCT) {
		this.useCT = useCT;
	}

	@Override
	public String getName() {
		return otcOptionModel.getTradableName();
	}

	@Override
	public String getId() {
		return getName();
	}

	@Override
	public float getStrikeValue() {
	    // make strike configurable in USD
		return calcUSDPrice(otcOptionModel.getStrike());
	}

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return otcOptionModel.equals(((OtcStockOptionAdapter) o).otcOptionModel);
	}

	@Override
    public int hashCode() {
        // Mixes in the superclass hash while equals ignores superclass state, so equal adapters
        // can hash differently unless that hash is identity-independent.
        return 31 * super.hashCode() + otcOptionModel.hashCode();
    }

	@Override
    public String toString() {
    	return otcOptionModel.getTradableName();
    }
	
	@Override
	protected Tradable getNewCopyImpl() {
		return null;
	}
	
	private float mult() {
		return otcOptionModel.getBaseAsset().getBaseAssetMultiplier();
	}
        
    private BlackScholesCalculator bs() {
    	
    	// Refreshes the strike group market on every request so values follow the live market.
    	StrikeGroupImpl sg = (StrikeGroupImpl) getStrikeGroup();
    	/* 
    	 * This line may affect performance but it allows not updating sg until
    	 * a value is requested. 
    	 */
    	updateMarketValue(sg);
    	// in case an OTC is used in the OTC dialog, we use StrikeGroup calculated here
    	// if OTCOptionModel corresponds to a listed tradable, it's StrikeGroup is matching, 
    	// so it is used for for price and interest
    	StrikeGroup sgMatcing = getMatchingStrikeGroupForIntervalAndInterest(); 
    	// Price comes from the matching strike group, which may belong to the listed market rather
    	// than this adapter.
    	float marketValue = sgMatcing.getMarketValue();
		return bs(marketValue);
    }

	private BlackScholesCalculator bs(float market) {
		return bs(market, getDaysToExpBSFormat());
	}

	private BlackScholesCalculator bs(float market, float daysToExpBSFormat) {
		// in case an OTC is used in the OTC dialog, we use StrikeGroup calculated here
    	// if OTCOptionModel corresponds to a listed tradable, it's StrikeGroup is matching, 
    	// so it is used for for price and interest
    	StrikeGroup sgMatcing = getMatchingStrikeGroupForIntervalAndInterest(); 
		Float strike = calcUSDPrice(otcOptionModel.getStrike());
        // STIR quotes are rates; 100 minus the quote turns them into prices, for both market and
        // strike.
        if (isSTIR()) {
			// convert from STIR to price
			market = 100 - market;
			strike = 100 - strike;
		}

		return BlackScholesCalculator.createBlackScholesCalculatorWithDividend(
				market,
				strike,
				// short and long interests 
				sgMatcing.getShortInterest() / 100F,
				sgMatcing.getLongInterest() / 100F,
				daysToExpBSFormat,
				otcOptionModel.getVolatility() / 100F);
	}
	
	/**
	 * Returns the StrikeGroup used for price, interval and interest of this OTC option.
	 * <p>If there is an options market, its StrikeGroup of the same month and year is used,
	 * or its last StrikeGroup when there is none. Otherwise the StrikeGroup of this option,
	 * populated with OtcOptionModel fields, is used.
	 * @return StrikeGroup corresponding to this OtcOptionModel
	 */
	public StrikeGroup getMatchingStrikeGroupForIntervalAndInterest() {
		StrikeGroup currentSG = getStrikeGroup();
		return getOTCMatchingStrikeGroupForIntervalAndInterest(optionsMarket, currentSG);
	}

	/**
	 * Falls back to the listed market's last strike group when no group matches month and year.
	 */
	public static StrikeGroup getOTCMatchingStrikeGroupForIntervalAndInterest(OptionsMarket realOptionsMarket, StrikeGroup currentSG) {
		if (realOptionsMarket != null) {
		    String month = currentSG.getMonthSettings().getMonth();
		    int year = currentSG.getYear();
			StrikeGroup tradableSG = realOptionsMarket.getStrikeGroupForMonthAndYear(month, year);
			if (tradableSG != null)
				return tradableSG;
		    else
		    	return realOptionsMarket.getStrikeGroup(realOptionsMarket.getMaxStrikeGroupIndex());
		}
			
		else
			return currentSG;
	}	
	
	public boolean isOTCForTradableMonth() {
		if (optionsMarket != null) {
		    String month = getStrikeGroup().getMonthSettings().getMonth();
		    int year = getStrikeGroup().getYear();
			StrikeGroup tradableSG = optionsMarket.getStrikeGroupForMonthAndYear(month, year);
			return tradableSG != null;
		}
		else
			return false;
	}

	@Override
	public double getAdjustedDelta() {
		return StrikeImpl.adjustedGreeksFactorCalculator.calcAdjustedDelta(
				getMatchingStrikeGroupForIntervalAndInterest().getMarketValue(), this);
	}

	@Override
	public double getAdjustedGamma() {
     	return StrikeImpl.adjustedGreeksFactorCalculator.calcAdjustedGamma(
				getMatchingStrikeGroupForIntervalAndInterest().getMarketValue(),this);
	}
	
	@Override
	public double getAdjustedVanna() {
		// Vanna is corrected by vomma times the vol mapping factor at the current market value.
		return getVanna() + getVomma() * calcAdjustedFactor(getMatchingStrikeGroupForIntervalAndInterest().getMarketValue());
	}
	
	@Override
	public double calcAdjustedFactor(float marketValue) {
		// *100 for easier representation of the coefficients,
		// The actual percentage is *0.01
		return (otcOptionModel.getAlpha() + otcOptionModel.getBeta() * Math.log(calcUSDPrice(otcOptionModel.getStrike()) / marketValue)) / 100.0;
	}

	@Override
	/** if usdStrike checkbox is selected, then interval is not taken from corresponding StrikeGroup,
	 * but from interval field in OtcOptionModel */
	public float getInterval() {
		// Reads the raw field, so a null usdStrike falls back to the strike group interval.
		return otcOptionModel.usdStrike != null && otcOptionModel.usdStrike ?
				otcOptionModel.getInterval() : getMatchingStrikeGroupForIntervalAndInterest().getInterval();
	}

	public OptionsMarket getOptionsMarket() {
		return optionsMarket;
	}
	
	/**
	 * Returns days to expiration in a form acceptable for the current calculation purpose - either
	 * in discrete time, the default, or continuous time depending from which object creates this 
	 * adapter.
	 */
	@Override
	public float getDaysToExpBSFormat() {
		// A missing expiration yields zero days.
		int daysToExpiration = otcOptionModel.getExpirationDate() != null ? 
				(int) Math.floor(DateUtils
	                 .calcDayDiffBetweenDates(MarketTimeManager.instance.getMarketTime(),
	                		 otcOptionModel.getExpirationDate().getTime())) + 1 : 0;
		// Continuous time follows the options market when present, otherwise this adapter's own
		// flag.
		return ContinuousTimeHelper.getTimeToExpiration(daysToExpiration, optionsMarket != null ? optionsMarket.isContinuesTime() : isUseCT(), getBaseAsset());
	}

	@Override
	public BlackScholesCalculator createBlackScholesCalculator(float marketValue) {
		return bs(marketValue);
	}

	@Override
	public BlackScholesCalculator createBlackScholesCalculator(float marketValue, float t) {
		return bs(marketValue, t);
	}

	@Override
	public boolean isListedOption() {
		return false;
	}

	@Override
	public float getVol() {
		return otcOptionModel.getVolatility() / 100F;
	}

	@Override
	public String getNameForDisplay() {
		return "OTC " + super.getNameForDisplay();
	}
	
	public Float calcUSDPrice(Float price) {
		// Converts a dollar strike into local terms using the dollar market rate divided by its
		// multiplier; if no dollar market or its value is zero the price is returned unchanged.
		if (this.otcOptionModel.isUsdStrike() && optionsMarket != null) {
				OptionsMarket dollarOptionsMarket = optionsMarket.getMarketsManager().getOptionsMarket(TABaseAsset.DOLLAR);
				if (dollarOptionsMarket != null && dollarOptionsMarket.getMarketValue() != 0f) 
					price *= dollarOptionsMarket.getMarketValue() / TABaseAsset.DOLLAR.getBaseAssetMultiplier();
		}
			
		return price;
	}
	
	public Integer  calcUsdMultiplier() {
		// Integer division, so a base multiplier larger than the dollar one yields 0.
		return otcOptionModel.isUsdStrike() ? TABaseAsset.DOLLAR.getBaseAssetMultiplier() / otcOptionModel.getBaseAsset().getBaseAssetMultiplier() : 1;    
    }

	@Override
	public float getBaseAssetMultiplier() {
		// USD strike options use a fixed multiplier of 100.
		return otcOptionModel.isUsdStrike() ? 100 : super.getBaseAssetMultiplier();
	}
}
