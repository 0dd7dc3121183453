/*
 * One dividend of one stock, with its computed effect on an index basket in index points. New ids
 * come from a static counter seeded at class initialization from the database's highest dividend
 * id. The value is first converted through the basket's dividend-currency settings, then adjusted
 * by tax and fee and scaled by the stock's amount in the index.
 */
package com.dorrovan.mmm.model.dividend;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.DividendCurrencyExtension;
import com.dorrovan.mmm.modules.basket.SimpleBasketTrader;
import com.dorrovan.mmm.utils.currency.CurrencySpots;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class StockDividendModel {




	/**
	 * The counter holds max + 1, so on an empty table it holds 1. A database failure here makes
	 * class initialization fail.
	 */
	public static final AtomicInteger idGenerator = new AtomicInteger(StockDividendDBUtils.selectMaxDividendId() + 1);

	public static void init() {
		// calling this forces class initialization, which sets up idGenerator
	}

	public final int id;
	public final BaseAsset baseAsset;
	public final String stockName;
	public Date exDate;
	public float value;

	public float taxPercent;
	public float fee;

	public boolean approved = false;

	/**
	 * The resolved tradable, which is null when the loader could not match the stored name.
	 */
	public final transient Tradable stock;

	public StockDividendModel(Tradable stock, int id, BaseAsset baseAsset, String stockName, Date exDate, float value, float taxPercent, float fee, boolean approved) {

		this.stock = stock;
		this.id = id;
		this.baseAsset = baseAsset;
		this.stockName = stockName;
		this.exDate = exDate;
		this.value = value;
		this.taxPercent = taxPercent;
		this.fee = fee;
		this.approved = approved;
	}

	/**
	 * The result is ((converted value × taxPercent, or × 1 without tax) − fee) × amount in index ÷
	 * futures money multiplier. For example, value 2, taxPercent 0.75, fee 0.1, amount 100 and
	 * multiplier 10 give (1.5 − 0.1) × 100 ÷ 10 = 14. With no resolved stock the result is 0.
	 */
	public float getDividendPoints(SimpleBasketTrader basketTrader, boolean addTax) {

		if (stock != null) {
			float amountInIndex = basketTrader.getAmountForIndex(stock.getId());
			float newValue = getDividendValueWithCurrency(basketTrader);
			return ((newValue * (addTax ? taxPercent : 1f)) - fee) * amountInIndex / basketTrader.getBaseAsset().getFuturesMoneyMultiplier();

		}
		return 0;

	}

	public float getDividendPoints(SimpleBasketTrader basketTrader) {
		return getDividendPoints(basketTrader, true);
	}

	/**
	 * Without a dividend-currency extension the raw value is returned. With one, the value is
	 * divided by the stock's kv (when divideInKv is set) and by the spot between the base asset's
	 * currency and the extension currency. For example, 10 ÷ 2 ÷ 4 = 1.25.
	 */
	public Float getDividendValueWithCurrency(SimpleBasketTrader basketTrader) {
		float newValue = value;
		BaseAsset currencyBaseAsset = basketTrader.getBaseAsset();
		if (currencyBaseAsset.getDividendCurrencyExtension() != null) {
			DividendCurrencyExtension dividendCurrencyExtension = currencyBaseAsset.getDividendCurrencyExtension();
			CurrencySpots currencySpots = CurrencySpots.getInstance();
			float dividendCurrency = currencySpots.getSpot(currencyBaseAsset.getCurrency(), dividendCurrencyExtension.currency);
			float kv = dividendCurrencyExtension.divideInKv ? basketTrader.getKvForStock(stock) : 1f;
			newValue = value / kv / dividendCurrency;

		}
		return newValue;
	}
}
