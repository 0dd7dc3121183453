/*
 * Represents one row of an OTC deal: a tradable with amount, price, greeks and an activity sum,
 * bound to the UI through Display annotations. Setting the amount, the price or the parent deal
 * recomputes the activity sum. The sum is written only for non-future tradables on deals dated
 * today, once both price and amount are set. Vega and theta are stored raw and returned scaled by
 * 100.
 */
package com.dorrovan.mmm.model.otc;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.entity.Tradable;
import com.jgoodies.binding.beans.Model;
import com.dorrovan.mmm.modules.utils.converters.IntegerConverter;
import com.dorrovan.mmm.modules.utils.converters.NumberConverter;

import java.util.Date;

import org.joda.time.DateMidnight;

public class OtcDealDetail extends Model{

	private Tradable tradable;
	private OtcDeal otcDeal;
	@Display(value="Tradable", editable=false)
	private String tradableNameForDisplay;
	@Display(value="Amount", editable=true)
	private Integer amount;
	@Display(value="Price", editable=true)
	private Float price;
	@Display(value="Activity", editable=false, converter=IntegerConverter.class)
	private Float totalActivitySumDisplay;
	@Display(hide=true, value="Activity", editable=false, converter=IntegerConverter.class)
	private Float totalActivitySum;
	@Display(hide=true, value="Delta", editable=false, converter=NumberConverter.class)
	private Float delta;
	@Display(hide=true, value="Vega", editable=false, converter=NumberConverter.class)
	private Float vega;
	@Display(hide=true, value="Gamma", editable=false, converter=NumberConverter.class)
	private Float gamma;
	@Display(hide=true, value="Theta", editable=false, converter=NumberConverter.class)
	private Float theta;

	private String tradableName;
	private boolean isIndexToSingleStocksSplitPosition = false;
	
	public OtcDealDetail(OtcDeal otcDeal, Tradable tradable) {
		// With a null tradable the stored name falls back to N/A instead of the tradable's string
		// id.
		this(otcDeal, tradable, tradable != null ? tradable.getStringID() : "N/A");
	}

	public OtcDealDetail(OtcDeal otcDeal, Tradable tradable, String tradableName) {
		super();
		this.otcDeal = otcDeal;
		this.tradable = tradable;
		this.tradableName = tradableName;
		// The display name is taken once here; a later setTradable does not refresh it.
		this.tradableNameForDisplay = tradable != null ? tradable.getName() : "N/A";
	}
	
	public Tradable getTradable() {
		return tradable;
	}
	public void setTradable(Tradable tradable) {
		this.tradable = tradable;
	}
	
	public OtcDeal getOtcDeal() {
		return otcDeal;
	}
	public void setOtcDeal(OtcDeal otcDeal) {
		this.otcDeal = otcDeal;
		// Recomputes because the sum depends on the deal's date.
		updateTotalActivitySum();
	}

	public String getTradableName() {
		return tradableName;
	}
	public void setTradableName(String tradableName) {
		this.tradableName = tradableName;
	}
	
	public String getTradableNameForDisplay() {
		return tradableNameForDisplay;
	}
	public void setTradableNameForDisplay(String tradableNameForDisplay) {
		this.tradableNameForDisplay = tradableNameForDisplay;
	}

	public Integer getAmount() {
		return amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
		updateTotalActivitySum();
	}

	public Float getPrice() {
		return price;
	}
	public void setPrice(Float price) {
		this.price = price;
		updateTotalActivitySum();
	}

	public Float getDelta() {
		return delta;
	}
	public void setDelta(Float delta) {
		this.delta = delta;
	}

	public Float getVega() {
		// Example: a stored 0.05 is returned as 5.0; no getter returns the raw value.
		return vega != null ? vega * 100f : null;
	}
	public void setVega(Float vega) {
		this.vega = vega;
	}

	public Float getGamma() {
		return gamma;
	}
	public void setGamma(Float gamma) {
		this.gamma = gamma;
	}

	public Float getTheta() {
		return theta != null ? theta * 100f : null;
	}
	public void setTheta(Float theta) {
		this.theta = theta;
	}

	public Float getTotalActivitySum() {
		return totalActivitySum;
	}
	public void setTotalActivitySum(Float totalActivitySum) {
		this.totalActivitySum = totalActivitySum;
	}
	
	public Float getTotalActivitySumDisplay() {
		// Shown with the opposite sign, so a stored sum of 1500 displays as -1500; null stays
		// null.
		return totalActivitySum != null ? -totalActivitySum : null;
	}
	
	/**
	 * Requires a non-null tradable and, for non-futures, a deal with a date. When the deal is not
	 * dated today, or price or amount is null, the existing sum is left as it is rather than
	 * cleared.
	 */
	private void updateTotalActivitySum() {
		if (!tradable.isFuture()) {
			Date dealDate = otcDeal.getDealDate();
			// Compares calendar days at midnight in the default time zone, so a deal dated earlier
			// today counts and one dated yesterday does not.
			boolean isToday = new DateMidnight(dealDate).equals(new DateMidnight());
			if (isToday &&
				price != null && 
				amount != null) {
				if (tradable instanceof OtcStockOptionAdapter) {
					// Adapters convert the price to USD first; for example, amount 10, a USD price
					// of 2.5 and a multiplier of 100 give 2500.
					float usdPrice = ((OtcStockOptionAdapter)tradable).calcUSDPrice(price);
					setTotalActivitySum(amount * usdPrice * tradable.getMoneyMultiplier());
				} else {
					setTotalActivitySum(amount * price * tradable.getMoneyMultiplier());
				}
			}
		}
	}

	public boolean isIndexToSingleStocksSplitPosition() {
		return isIndexToSingleStocksSplitPosition;
	}

	public void setIndexToSingleStocksSplitPosition(	boolean isSplitAdapter) {
		this.isIndexToSingleStocksSplitPosition = isSplitAdapter;
	}
	
	
}
