/*
 * Persistent option deal record holding a buy/sell side, a call/put choice, a call asset with its
 * amount, a put currency with its price, and a strike, premium, spot and forward spot. The two
 * price setters keep strike equal to the put price divided by the call price whenever both are
 * present, while setStrike itself stores whatever it is given. Equality and hashing are built from
 * the value fields and leave the generated id out.
 */
package com.dalrolio.capital.model.entity.manualdeals;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.assets.Asset;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.CallPut;
import com.dalrolio.capital.model.enums.Currency;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
@UIBindable
@Deprecated
public class InnerOptionDeal extends BarakModelImpl {

	/**
	 * Generated key; it is left out of equals and hashCode, so an unsaved deal and a saved one
	 * with the same values compare equal.
	 */
	private Integer hibernateId;

	@Display("קניה / מכירה")
	private BuySell buySell;

	@Display("Call / Put")
	private CallPut callPut;

	@Display("Call")
	private Asset callAsset;

	@Display("כמות Call")
	private Double callPrice;

	@Display("Put")
	private Currency currency;

	@Display("מחיר Put")
	private Double putlPrice;

	/**
	 * Shown read-only; the price setters overwrite it, so a value set directly lasts only until
	 * the next price change that finds both prices known.
	 */
	@Display(value = "מחיר מימוש", editable = false)
	private Double strike;

	@Display("פרמיה במטבע התשלום")
	private Double premium;

	@Display("spot (אופציונלי)")
	private Double spot;
	
	private Double forwardSpot;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Integer getHibernateId() {
		return hibernateId;
	}

	public void setHibernateId(Integer hibernateId) {
		this.hibernateId = hibernateId;
	}

	public Double getCallPrice() {
		return callPrice;
	}

	/**
	 * Stores the call amount and, once both prices are non-null, recomputes strike as putlPrice /
	 * callPrice; e.g. put 350.0 and call 100.0 give strike 3.5. Double division turns a call of
	 * 0.0 into an infinite strike, and a null leaves the previous strike in place.
	 */
	public void setCallPrice(Double callPrice) {
		this.callPrice = callPrice;
		if (putlPrice != null && this.callPrice != null) {
			setStrike(putlPrice / this.callPrice);
		}
	}

	public Double getPremium() {
		return premium;
	}

	public void setPremium(Double premium) {
		this.premium = premium;
	}

	public Double getPutlPrice() {
		return putlPrice;
	}

	/**
	 * Mirror of setCallPrice: either setter may be called first, and whichever one completes the
	 * pair fills in the strike.
	 */
	public void setPutlPrice(Double putlPrice) {
		this.putlPrice = putlPrice;
		if (callPrice != null && this.putlPrice != null) {
			setStrike(this.putlPrice / callPrice);
		}
	}

	public Double getStrike() {
		return strike;
	}

	public void setStrike(Double strike) {
		this.strike = strike;
	}

	public BuySell getBuySell() {
		return buySell;
	}

	public void setBuySell(BuySell buySell) {
		this.buySell = buySell;
	}

	@ManyToOne
	public Asset getCallAsset() {
		return callAsset;
	}

	public void setCallAsset(Asset callAsset) {
		this.callAsset = callAsset;
	}

	/**
	 * Stored by constant name, so renaming a Currency constant stops existing rows from mapping
	 * back.
	 */
	@Enumerated(EnumType.STRING)
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	@Enumerated(EnumType.STRING)
	public CallPut getCallPut() {
		return callPut;
	}

	public void setCallPut(CallPut callPut) {
		this.callPut = callPut;
	}

	/**
	 * Compares all ten value fields but not hibernateId; the enum fields are compared by identity,
	 * the boxed numbers with equals, and null matches only null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof InnerOptionDeal))
			return false;

		InnerOptionDeal that = (InnerOptionDeal) o;

		if (buySell != that.buySell)
			return false;
		if (callAsset != that.callAsset)
			return false;
		if (callPrice != null ? !callPrice.equals(that.callPrice)
				: that.callPrice != null)
			return false;
		if (premium != null ? !premium.equals(that.premium)
				: that.premium != null)
			return false;
		if (currency != that.currency)
			return false;
		if (putlPrice != null ? !putlPrice.equals(that.putlPrice)
				: that.putlPrice != null)
			return false;
		if (callPut != null ? !callPut.equals(that.callPut)
				: that.callPut != null)
			return false;
		if (strike != null ? !strike.equals(that.strike) : that.strike != null)
			return false;
		if (spot != null ? !spot.equals(that.spot) : that.spot != null)
			return false;
		if (forwardSpot != null ? !forwardSpot.equals(that.forwardSpot)
				: that.forwardSpot != null)
			return false;

		return true;
	}

	/**
	 * Folds the same ten fields that equals checks into a 31-multiplier chain, with null counting
	 * as 0, so deals that are equal also hash alike.
	 */
	@Override
	public int hashCode() {
		int result = buySell != null ? buySell.hashCode() : 0;
		result = 31 * result + (callAsset != null ? callAsset.hashCode() : 0);
		result = 31 * result + (callPrice != null ? callPrice.hashCode() : 0);
		result = 31 * result + (currency != null ? currency.hashCode() : 0);
		result = 31 * result + (putlPrice != null ? putlPrice.hashCode() : 0);
		result = 31 * result + (strike != null ? strike.hashCode() : 0);
		result = 31 * result + (premium != null ? premium.hashCode() : 0);
		result = 31 * result + (callPut != null ? callPut.hashCode() : 0);
		result = 31 * result + (spot != null ? spot.hashCode() : 0);
		result = 31 * result + (forwardSpot != null ? forwardSpot.hashCode() : 0);
		return result;
	}

	public Double getSpot() {
		return spot;
	}

	public void setSpot(Double spot) {
		this.spot = spot;
	}

	public Double getForwardSpot() {
		return forwardSpot;
	}

	public void setForwardSpot(Double forwardSpot) {
		this.forwardSpot = forwardSpot;
	}
}
