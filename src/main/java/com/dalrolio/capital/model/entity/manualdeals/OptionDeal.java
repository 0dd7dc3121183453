/*
 * Option deal entity that extends AbstractNonTradableDeal; @PrimaryKeyJoinColumn ties its row to
 * the parent entity's row by primary key. It adds deal type, expiry, premium and premium currency,
 * call/put, forward spot, volatility and interest. The expiry and delivery checks compare those
 * dates with a Joda DateTime supplied by the caller. getDealDescription builds a one-line label
 * from inherited and own fields, and copyOptionDeal copies one deal onto another through setters.
 */
package com.dalrolio.capital.model.entity.manualdeals;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.CallPut;
import com.dalrolio.capital.model.enums.Currency;

import java.text.NumberFormat;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Transient;

import org.joda.time.DateTime;

@UIBindable
@Entity
@PrimaryKeyJoinColumn
public class OptionDeal extends AbstractNonTradableDeal {

	/**
	 * One formatter is shared by every instance for getDealDescription; the static block caps it
	 * at two fraction digits, and it uses the default locale's separators.
	 */
	private static NumberFormat otcNumberFormat = NumberFormat
			.getNumberInstance();

	static {
		otcNumberFormat.setMaximumFractionDigits(2);
	}

	@Display("סוג עיסקה")
	private OptionDealType dealType;

	@Display("expiry")
	private Date dealExpirationDate;

	@Display("פרמיה")
	private Double premium;

	@Display("מטבע פרמיה")
	private Currency premiumCurrency;

	@Display("Call / Put נכס מוביל")
	private CallPut callPut;

	private Double forwardSpot;

	private Double vol;
	private Double interest;

	public Date getDealExpirationDate() {
		return dealExpirationDate;
	}

	public void setDealExpirationDate(Date dealExpirationDate) {
		this.dealExpirationDate = dealExpirationDate;
	}

	@Enumerated(EnumType.STRING)
	public OptionDealType getDealType() {
		return dealType;
	}

	public void setDealType(OptionDealType dealType) {
		this.dealType = dealType;
	}

	public Double getPremium() {
		return premium;
	}

	public void setPremium(Double premium) {
		this.premium = premium;
	}

	/**
	 * The inherited expired flag wins; otherwise the deal has expired once dealExpirationDate is
	 * on or before currDate, so that date must then be non-null.
	 */
	@Override
	@Transient
	public boolean hasExpired(DateTime currDate) {
		return (getExpired() != null && getExpired())
				|| this.dealExpirationDate.compareTo(currDate.toDate()) < 1;
	}

	/**
	 * Both sides are cut to midnight, so any time on the expiry day gives true.
	 */
	@Override
	@Transient
	public boolean isExpiresToday(DateTime currDate) {
		return (new DateTime(this.dealExpirationDate).toDateMidnight()
				.equals(currDate.toDateMidnight()));
	}

	/**
	 * True only strictly between the two instants, so at the exact expiry or delivery millisecond
	 * it gives false, and both dates must be set; e.g. expiry on the 1st, delivery on the 3rd and
	 * currDate on the 2nd give true.
	 */
	@Transient
	public boolean isBetweenExpieryAndDelivery(DateTime currDate) {
		return currDate.isAfter(this.dealExpirationDate.getTime())
				&& currDate.isBefore(getDealDeliveryDate().getTime());
	}

	/**
	 * Same day-level comparison as isExpiresToday, made against the inherited delivery date.
	 */
	@Transient
	public boolean isDeliveryToday(DateTime currDate) {
		return (new DateTime(getDealDeliveryDate()).toDateMidnight()
				.equals(currDate.toDateMidnight()));
	}

	public Double getForwardSpot() {
		return forwardSpot;
	}

	public void setForwardSpot(Double forwardSpot) {
		this.forwardSpot = forwardSpot;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals an OptionDeal,
		// even with identical fields; super.equals must pass before any option field is read.
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		OptionDeal that = (OptionDeal) o;

		// callPut is compared here and hashed below, so deals that differ only in call/put are
		// not equal.
		if (dealExpirationDate != null ? !dealExpirationDate
				.equals(that.dealExpirationDate)
				: that.dealExpirationDate != null)
			return false;
		if (dealType != that.dealType)
			return false;
		if (callPut != that.callPut)
			return false;
		if (forwardSpot != null ? !forwardSpot.equals(that.forwardSpot)
				: that.forwardSpot != null)
			return false;
		if (premium != null ? !premium.equals(that.premium)
				: that.premium != null)
			return false;
		if (premiumCurrency != that.premiumCurrency)
			return false;
		if (vol != null ? !vol.equals(that.vol) : that.vol != null)
			return false;
		if (interest != null ? !interest.equals(that.interest)
				: that.interest != null)
			return false;

		return true;
	}

	/**
	 * Starts from super.hashCode and folds in the same eight fields that equals checks, which
	 * keeps the hash consistent with equals.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (dealType != null ? dealType.hashCode() : 0);
		result = 31 * result + (callPut != null ? callPut.hashCode() : 0);
		result = 31
				* result
				+ (dealExpirationDate != null ? dealExpirationDate.hashCode()
						: 0);
		result = 31 * result + (premium != null ? premium.hashCode() : 0);
		result = 31 * result
				+ (premiumCurrency != null ? premiumCurrency.hashCode() : 0);
		result = 31 * result + (forwardSpot != null ? forwardSpot.hashCode() : 0);
		result = 31 * result + (vol != null ? vol.hashCode() : 0);
		result = 31 * result + (interest != null ? interest.hashCode() : 0);
		return result;
	}

	/**
	 * Builds + for a buy and - otherwise, then the call/put name, the leading asset name, a slash,
	 * the currency name and the strike in parentheses, rounded by otcNumberFormat; a strike of
	 * 1.23456 shows as (1.23). buySell, callPut, the leading asset, the currency and the strike
	 * are all used directly, so each must be set.
	 */
	@Override
	@Transient
	public String getDealDescription() {
		return (getBuySell().equals(BuySell.buy) ? "+" : "-")
				+ callPut.getName() + " " + getLeadingAsset().getName() + "/"
				+ getCurrency().getName() + " (" + otcNumberFormat.format(getStrike()) + ")";
	}

	/**
	 * Runs copyDeal first and then the setters below, so wherever both write a field, the value
	 * set here is the one left on dealTo. The expiration Date is passed across as the same object,
	 * so both deals then hold one shared instance.
	 */
	public static void copyOptionDeal(OptionDeal dealFrom, OptionDeal dealTo) {
		copyDeal(dealFrom, dealTo);

		dealTo.setDealType(dealFrom.getDealType());
		dealTo.setDealExpirationDate(dealFrom.getDealExpirationDate());
		dealTo.setBuySell(dealFrom.getBuySell());
		dealTo.setCurrency(dealFrom.getCurrency());
		dealTo.setMonth(dealFrom.getMonth());
		dealTo.setLeadingAsset(dealFrom.getLeadingAsset());
		dealTo.setStrike(dealFrom.getStrike());
		dealTo.setSpot(dealFrom.getSpot());
		dealTo.setLeadingAssetAmount(dealFrom.getLeadingAssetAmount());
		dealTo.setCurrencyAmount(dealFrom.getCurrencyAmount());
		dealTo.setPremium(dealFrom.getPremium());
		dealTo.setForwardSpot(dealFrom.getForwardSpot());
		dealTo.setCallPut(dealFrom.getCallPut());
		dealTo.setPremiumCurrency(dealFrom.getPremiumCurrency());
		dealTo.setVol(dealFrom.getVol());
		dealTo.setInterest(dealFrom.getInterest());
	}

	@Enumerated(EnumType.STRING)
	public Currency getPremiumCurrency() {
		return premiumCurrency;
	}

	public void setPremiumCurrency(Currency premiumCurrency) {
		this.premiumCurrency = premiumCurrency;
	}

	@Enumerated(EnumType.STRING)
	public CallPut getCallPut() {
		return callPut;
	}

	public void setCallPut(CallPut callPut) {
		this.callPut = callPut;
	}

	public Double getVol() {
		return vol;
	}

	public void setVol(Double vol) {
		this.vol = vol;
	}

	public Double getInterest() {
		return interest;
	}

	public void setInterest(Double interest) {
		this.interest = interest;
	}

}
