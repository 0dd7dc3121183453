/*
 * Flattens a tradable instrument into public fields shared by security and leg definitions. Each
 * public constructor first delegates to the protected Tradable constructor, which copies the
 * common identity fields and any exchange-specific extension data. It then fills the fields its
 * instrument kind has. Fields a kind doesn't set stay null, so a stock leaves monthYear,
 * expiryDate, strikePrice, callPut and periodType null.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.CallPut;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExtIfc;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtIfc;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.Date;

public abstract class MarketAPIAbstractDefinition implements MarketAPIEntity
{
	public String id;
	public BaseAsset baseAsset;
	public Exchange exchange;
	public TradableType type;
	public MonthYear monthYear;
	public Date expiryDate;
	public Float strikePrice;
	public CallPut callPut;
	public int marketDepth;
	public Integer periodType;
	public String cfiCode;
	public String securityDesc;
	public Float displayFactor;
	public Integer orderPriceDenominator;
	public Integer marketId;
	public OmnetSeries series;

	/**
	 * Copies id, exchange, type and depth, then pulls venue fields from the extension object; the
	 * three instanceof checks are independent, so an extension implementing several interfaces
	 * fills several groups, while one matching none leaves them all null.
	 */
	protected MarketAPIAbstractDefinition(Tradable tradable)
	{
		this.id = tradable.getId();
		this.exchange = tradable.getExchange();
		this.type = tradable.getType();
		this.marketDepth = tradable.getMarketDepth();
		
		if (tradable.ext instanceof CMETradableExt)
		{
			CMETradableExt ext = (CMETradableExt)tradable.ext;
			this.cfiCode = ext.CFICode;
			this.securityDesc = ext.securityDesc;
			this.displayFactor = ext.displayFactor;
		}
		
		if (tradable.ext instanceof ICETradableExtIfc)
		{
			ICETradableExtIfc ext = (ICETradableExtIfc)tradable.ext;
			this.orderPriceDenominator = ext.getOrderPriceDenominator();
			this.marketId = ext.getMarketId();
		}
		
		if (tradable.ext instanceof OmnetTradableExtIfc)
		{
			OmnetTradableExtIfc ext = (OmnetTradableExtIfc)tradable.ext;
			series = ext.getSeries();
		}
	}

	public MarketAPIAbstractDefinition(Stock stock, BaseAsset baseAsset)
	{
		// The cast selects the protected Tradable constructor instead of this public overload; the
		// base asset comes from the caller because nothing here reads it from the stock.
		this((Tradable) stock);
		this.baseAsset = baseAsset;
	}

	public MarketAPIAbstractDefinition(Future future)
	{
		this((Tradable) future);
		this.baseAsset = future.getBaseAsset();
		// The month is parsed from the month settings' string, while the year is taken from the
		// future itself.
		this.monthYear = new MonthYear(Month.fromString(future.getMonthSettings().getMonth()), future.getYear());
		this.expiryDate = future.getMonthSettings().getExpirationDate();
	}

	public MarketAPIAbstractDefinition(StockOption option)
	{
		this((Tradable)option);
		this.baseAsset = option.getBaseAsset();
		StrikeGroup strikeGroup = option.getStrikeGroup();
		// For options, month, year and expiry come from the strike group rather than from the
		// option.
		this.monthYear = new MonthYear(Month.fromString(strikeGroup.getMonthSettings().getMonth()), strikeGroup.getYear());
		this.expiryDate = strikeGroup.getMonthSettings().getExpirationDate();
		this.strikePrice = option.getStrike().getStrikeValue();
		this.callPut = option.isPut() ? CallPut.Put : CallPut.Call;
		// Stores the period type's index rather than the enum value.
		this.periodType = option.getStrikeGroup().getPeriodType().index;
	}
}
