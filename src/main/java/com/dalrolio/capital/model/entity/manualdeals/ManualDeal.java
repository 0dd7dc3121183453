/*
 * Persistent record of a manually entered deal: a name, account, instrument, side, quantity and
 * unit price, a total price derived from the last two, plus deal and expiration dates and an
 * expired flag. setAmount and setPricePerUnit keep totalPrice in step whenever both values are
 * set. hasExpired and isExpiresToday answer expiry questions against a Joda DateTime supplied by
 * the caller, and @Transient keeps both out of the mapping.
 */
package com.dalrolio.capital.model.entity.manualdeals;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.entity.AccountNumber;
import com.dalrolio.capital.model.entity.TradableStringID;
import com.dalrolio.capital.model.enums.BuySell;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import org.joda.time.DateTime;

@Entity
@UIBindable
@Display("עיסקה ידנית")
public class ManualDeal extends BarakModelImpl {

	@Display("שם")
	private String dealName;

	@Display("חשבון")
	private AccountNumber accountNumber;

	@Display("נייר")
	private TradableStringID tradableId;

	@Display("כמות")
	private Integer amount;

	@Display("מחיר ליחידה")
	private Double pricePerUnit;

	/**
	 * Read-only in the UI; the amount and unit-price setters fill it in.
	 */
	@Display(value = "סה\"כ מחיר", editable = false)
	private Double totalPrice;

	@Display("קניה / מכירה")
	private BuySell buySell;

	private Date dealDate;

	private Date dealExpirationDate;

	private Boolean expired;

	private Integer hibernateId;

	public String getDealName() {
		return dealName;
	}

	public void setDealName(String dealName) {
		this.dealName = dealName;
	}

	public AccountNumber getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(AccountNumber accountNumber) {
		this.accountNumber = accountNumber;
	}

	public Integer getAmount() {
		return amount;
	}

	/**
	 * Recomputes totalPrice as amount times pricePerUnit once both are non-null; e.g. 10 units at
	 * 2.5 give 25.0. The Integer is widened to double, so the product is a double multiplication
	 * and cannot overflow an int.
	 */
	public void setAmount(Integer amount) {
		this.amount = amount;
		if (amount != null && getPricePerUnit() != null) {
			setTotalPrice(amount * getPricePerUnit());
		}
	}

	public Double getPricePerUnit() {
		return pricePerUnit;
	}

	/**
	 * Applies the same rule from the other side, so the two fields can be set in either order; a
	 * null value leaves the old total unchanged.
	 */
	public void setPricePerUnit(Double pricePerUnit) {
		this.pricePerUnit = pricePerUnit;
		if (pricePerUnit != null && getAmount() != null) {
			setTotalPrice(getAmount() * pricePerUnit);
		}
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	@Enumerated(EnumType.STRING)
	public BuySell getBuySell() {
		return buySell;
	}

	public void setBuySell(BuySell buySell) {
		this.buySell = buySell;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Integer getHibernateId() {
		return hibernateId;
	}

	public void setHibernateId(Integer hibernateId) {
		this.hibernateId = hibernateId;
	}

	public TradableStringID getTradableId() {
		return tradableId;
	}

	public void setTradableId(TradableStringID tradableId) {
		this.tradableId = tradableId;
	}

	/**
	 * Value equality over name, account, instrument, amount, unit price, total and side; the id,
	 * dates and expired flag do not count, and the instanceof test lets a subclass instance equal
	 * a ManualDeal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ManualDeal))
			return false;

		ManualDeal that = (ManualDeal) o;

		if (accountNumber != null ? !accountNumber.equals(that.accountNumber)
				: that.accountNumber != null)
			return false;
		if (amount != null ? !amount.equals(that.amount) : that.amount != null)
			return false;
		if (buySell != that.buySell)
			return false;
		if (dealName != null ? !dealName.equals(that.dealName)
				: that.dealName != null)
			return false;
		if (pricePerUnit != null ? !pricePerUnit.equals(that.pricePerUnit)
				: that.pricePerUnit != null)
			return false;
		if (totalPrice != null ? !totalPrice.equals(that.totalPrice)
				: that.totalPrice != null)
			return false;
		if (tradableId != null ? !tradableId.equals(that.tradableId)
				: that.tradableId != null)
			return false;

		return true;
	}

	/**
	 * Hashes exactly the seven fields that equals compares, in a 31-multiplier chain with nulls as
	 * 0.
	 */
	@Override
	public int hashCode() {
		int result = dealName != null ? dealName.hashCode() : 0;
		result = 31 * result
				+ (accountNumber != null ? accountNumber.hashCode() : 0);
		result = 31 * result + (tradableId != null ? tradableId.hashCode() : 0);
		result = 31 * result + (amount != null ? amount.hashCode() : 0);
		result = 31 * result
				+ (pricePerUnit != null ? pricePerUnit.hashCode() : 0);
		result = 31 * result
				+ (totalPrice != null ? totalPrice.hashCode() : 0);
		result = 31 * result + (buySell != null ? buySell.hashCode() : 0);
		return result;
	}

	public Date getDealDate() {
		return dealDate;
	}

	public void setDealDate(Date dealDate) {
		this.dealDate = dealDate;
	}

	public Date getDealExpirationDate() {
		return dealExpirationDate;
	}

	public void setDealExpirationDate(Date dealExpirationDate) {
		this.dealExpirationDate = dealExpirationDate;
	}

	public Boolean getExpired() {
		return expired;
	}

	public void setExpired(Boolean expired) {
		this.expired = expired;
	}

	/**
	 * True when the expired flag is set, or when the expiration date is on or before currDate:
	 * compareTo gives a negative result or zero in that case, and < 1 keeps both. When the flag is
	 * not true, dealExpirationDate must be non-null, since it is then dereferenced; e.g. expiring
	 * at noon and checked at 13:00 that day gives true.
	 */
	@Transient
	public boolean hasExpired(DateTime currDate) {
		return (this.expired != null && this.expired) || this.dealExpirationDate.compareTo(currDate.toDate()) < 1 ;
	}

	/**
	 * Cuts both the expiration date, read in the default time zone, and currDate down to midnight,
	 * so only the calendar day counts; the expired flag plays no part.
	 */
	@Transient
	public boolean isExpiresToday(DateTime currDate) {
		return (new DateTime(this.dealExpirationDate).toDateMidnight().equals(currDate.toDateMidnight()));
	}
}
