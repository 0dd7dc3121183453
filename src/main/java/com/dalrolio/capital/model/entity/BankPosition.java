/*
 * Persistent row in bank_position describing one holding of an account: its channel
 * classification, amount, rate, value, shares of portfolio and channel, and the id of the tradable
 * it refers to. isTradable classifies a position from channel, subChannel and channelCode against
 * private constants. equals and hashCode identify a position by account number plus those three
 * codes and the tradable id, ignoring amounts and dates.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.enums.BankPositionTypeEnum;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "bank_position")
public class BankPosition extends BarakModelImpl {

	/**
	 * Matched against channel, subChannel and channelCode in isTradable; the value 4 serves both
	 * as a channel and as a subChannel, so the field it is compared with matters.
	 */
	private final static int TRADABLE_SUB_CHANNEL_TREASURY = 4;
	private final static int TRADABLE_STATUS_TRADEABLE = 1;
	private final static int PIKADON_CHANNEL = 1;
	private final static int CHECKING_CHANNEL = 2;
	private final static int SHARES_CHANNEL = 3;
	private final static int BONDS_CHANNEL = 4;

	private Integer hibernateId;
	private String accountNumber;
	private int portfolioNumber;
	private int channel;
	private int subChannel;

	private int channelCode;

	private String channelDescription;
	private String stockDescription;

	private float amount;
	private float rate;
	private float value;
	private float portfolioPercent;
	private float channelPercent;
	private int tradableId;
	private Date updateTime;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Integer getHibernateId() {
		return hibernateId;
	}

	public void setHibernateId(Integer hibernateId) {
		this.hibernateId = hibernateId;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public int getPortfolioNumber() {
		return portfolioNumber;
	}

	public void setPortfolioNumber(int portfolioNumber) {
		this.portfolioNumber = portfolioNumber;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getSubChannel() {
		return subChannel;
	}

	public void setSubChannel(int subChannel) {
		this.subChannel = subChannel;
	}

	public int getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(int channelCode) {
		this.channelCode = channelCode;
	}

	public String getChannelDescription() {
		return channelDescription;
	}

	public void setChannelDescription(String channelDescription) {
		this.channelDescription = channelDescription;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getPortfolioPercent() {
		return portfolioPercent;
	}

	public void setPortfolioPercent(float portfolioPercent) {
		this.portfolioPercent = portfolioPercent;
	}

	public float getChannelPercent() {
		return channelPercent;
	}

	public void setChannelPercent(float channelPercent) {
		this.channelPercent = channelPercent;
	}

	public String getStockDescription() {
		return stockDescription;
	}

	public void setStockDescription(String stockDescription) {
		this.stockDescription = stockDescription;
	}

	@Transient
	@Deprecated
	public BankPositionTypeEnum getType() {
		return BankPositionTypeEnum.getType(this);
	}

	@Transient
	public boolean isTradable() {
		// A position is tradable on channel 1, 2 or 4, or on channel 3 with any subChannel but 4,
		// and in every case only with channelCode 1; e.g. channel 3, subChannel 2, code 1 is
		// tradable, while channel 3, subChannel 4, code 1 is not, and channel 2, code 0 is not.
		return (this.channel == BankPosition.PIKADON_CHANNEL
				|| this.channel == BankPosition.CHECKING_CHANNEL
				|| (this.channel == BankPosition.SHARES_CHANNEL
				&& this.subChannel != BankPosition.TRADABLE_SUB_CHANNEL_TREASURY)
				|| this.channel == BankPosition.BONDS_CHANNEL)
				&& this.channelCode == BankPosition.TRADABLE_STATUS_TRADEABLE;
	}

	@Override
	public String toString() {
		// Lays out amount * rate = value for display only; value is the stored field, not
		// recomputed, and the last column comes from BankPositionTypeEnum.getType(this).
		return String.format("%15s %15d   %15f * %15f = %15f %15s   %15s",
				this.accountNumber, this.tradableId, this.amount, this.rate, this.value,
				this.channelDescription, getType());
	}

	public int getTradableId() {
		return tradableId;
	}

	public void setTradableId(int tradableId) {
		this.tradableId = tradableId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BankPosition)) {
			return false;
		}

		BankPosition that = (BankPosition) o;

		// Amount, rate, value, percentages, portfolio number and update time are left out, so two
		// snapshots of the same holding with different amounts are equal.
		if (channel != that.channel) {
			return false;
		}
		if (channelCode != that.channelCode) {
			return false;
		}
		if (subChannel != that.subChannel) {
			return false;
		}
		if (tradableId != that.tradableId) {
			return false;
		}
		if (accountNumber != null
				? !accountNumber.equals(that.accountNumber): that.accountNumber != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields equals compares, folded with multiplier 31, with a null account
		// number counting as 0.
		int result = accountNumber != null ? accountNumber.hashCode(): 0;
		result = 31 * result + channel;
		result = 31 * result + subChannel;
		result = 31 * result + channelCode;
		result = 31 * result + tradableId;
		return result;
	}
}
