/*
 * Mutable record of one contract's fixed data and latest market figures, as gathered from a feed
 * before a tradable is built from it. Its identity (id, exchange, base asset and contract type) is
 * set at construction, and every other field is public and filled in afterward.
 */
package com.dorrovan.mmm.api.gen.util.options.fixdata;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

import java.util.Date;

public class Contract {
	public final String id;
	public final Exchange exchange;
	public final BaseAsset baseAsset;
	public final ContractType contractType;
	public float basePrice;
	public TradingStatus tradingStatus;
	public Date expiryDate;
	/**
	 * FuturesFixDataManager sorts contracts by this value and discards negative ones.
	 */
	public int daysToExpiry;
	public String month;
	public String year = "";
	public float strike;
	public float baseAssetMult;

	public int openPositions = 0;
	public float tradeHighPrice = 0;
	public float tradeLowPrice = 0;
	public TradingPhase tradingPhase;
	public long volume = 0;
	public String code;
	public float bid = 0;
	public float ask = 0;
	public int bidAmount = 0;
	public int askAmount = 0;
	public float lastDealPrice = 0;
	public TradableExt extension;
	public OptionPeriodType periodType = OptionPeriodType.Monthly;
	/**
	 * When nonzero, it becomes the fallback for base and last-deal price while a future is
	 * created.
	 */
	public float settlement = 0;

	public Contract(String id, Exchange exchange, BaseAsset baseAsset, ContractType contractType) {
		this.id = id;
		this.exchange = exchange;
		this.baseAsset = baseAsset;
		this.contractType = contractType;
	}

	/**
	 * Equality ignores prices, dates and other mutable fields, so a contract keeps the same
	 * identity, and the same hash bucket, while its market data changes.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Contract contract = (Contract) o;

		if (baseAsset != null ? !baseAsset.equals(contract.baseAsset) : contract.baseAsset != null) return false;
		if (contractType != contract.contractType) return false;
		if (exchange != contract.exchange) return false;
		if (id != null ? !id.equals(contract.id) : contract.id != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (exchange != null ? exchange.hashCode() : 0);
		result = 31 * result + (baseAsset != null ? baseAsset.hashCode() : 0);
		result = 31 * result + (contractType != null ? contractType.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "baseAsset=" + baseAsset +
				", contractType=" + contractType +
				", strike=" + strike +
				", year='" + year + '\'' +
				", month='" + month + '\'' + '}';
	}
}
