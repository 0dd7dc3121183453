/*
 * Turns raw integer codes from the feed into exchange-specific instrument status, trade type and
 * trade time objects. The decoding table is chosen by switching on the tradable's exchange.
 * Several exchanges share one table: CXE and BXE, Euronext Amsterdam and Paris, and the whole
 * NasdaqOMX family. Any exchange without its own case falls through to the LSE tables. Status
 * codes go through each table's fromId, or translate for JSE. Trade types and trade times are read
 * with get(code) on each class's static tradeTypes field. The class holds no state, so calls need
 * no particular order.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.bats.IDBatsInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.bme.IDBMEInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.bme.IDBMETradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.chix.IDChiXInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.chix.IDChiXTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.IDEurexInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.IDEurexTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.euronext.IDEuronextEquityInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.euronext.IDEuronextEquityTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.euronext.IDEuronextLiffeInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.euronext.IDEuronextLiffeTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.italy.IDItalyDerivativesTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.italy.IDItalyInstrumentDerivativesStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.italy.IDItalyInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.jse.IDJseInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.lse.IDLSETradeTime;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.lse.IDLSETradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.lse.IDLseInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.meff.IDMEFFInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.meff.IDMEFFTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.micex.IDMICEXInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.micex.IDMICEXTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.nasdaqomx.IDNasdaqOMXMarketPeriodCode;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.nasdaqomx.IDNasdaqOMXTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.nyse.IDNYSETradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.osaka.IDOsakaInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.osaka.IDOsakaTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.oslo.IDOsloDerivativesInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.oslo.IDOsloDerivativesTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.oslo.IDOsloStocksInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.oslo.IDOsloStocksTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.six.IDSIXStocksInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.six.IDSIXTradeTime;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.taiex.IDTaiexInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.taiex.IDTaiexTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.vienna.IDViennaInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.vienna.IDViennaTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.warsaw.IDWarsawInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.warsaw.IDWarsawTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.xetra.IDXetraMarketPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.xetra.IDXetraTradeType;

public class IDSpecificExchangeFieldsProvider
{
	/**
	 * Decodes a status code using the table that belongs to the tradable's exchange. Exchanges not
	 * named here, NYSE for one, decode with the LSE status table. NYSE does have its own case in
	 * getTradeType, so the two methods cover different sets of exchanges.
	 */
	public static IDInstrumentStatus getInstrumentStatus(Tradable tradable, int code)
	{
		// Switching on the exchange enum throws NullPointerException when getExchange() returns
		// null, because Java cannot switch on a null enum value.
		switch (tradable.getExchange())
		{
		case Eurex:
			return IDEurexInstrumentStatus.fromId(code);
		case FrankfurtXetra:
			return IDXetraMarketPhase.fromId(code);
		case OSAKA:
			return IDOsakaInstrumentStatus.fromId(code);
		case Safex:
			return IDJseInstrumentStatus.translate(code);
		case OsloStocks:
			return IDOsloStocksInstrumentStatus.fromId(code);
		case OsloDeriv:
			return IDOsloDerivativesInstrumentStatus.fromId(code);
		case SIX:
			return IDSIXStocksInstrumentStatus.fromId(code);
		case MEFF:
			return IDMEFFInstrumentStatus.fromId(code);
		case BME:
			return IDBMEInstrumentStatus.fromId(code);
		case MICEX:
			return IDMICEXInstrumentStatus.fromId(code);
		case TAIFEX:
			return IDTaiexInstrumentStatus.fromId(code);
		case WarsawSE:
			return IDWarsawInstrumentStatus.fromId(code);
		case Vienna:
			return IDViennaInstrumentStatus.fromId(code);
		case CXE:
		case BXE:
			return IDChiXInstrumentStatus.fromId(code);
		case EuronextAmsterdam:
		case EuronextParis:
			return IDEuronextEquityInstrumentStatus.fromId(code);
		case Euronext:
			return IDEuronextLiffeInstrumentStatus.fromId(code);
		case NasdaqOMX:
		case NasdaqOMXStockholm:
		case NasdaqOMXHelsinki:
		case NasdaqOMXCopenhagen:
		case NasdaqOMXStockholmDerivatives:
		case NasdaqOMXHelsinkiDerivatives:
		case NasdaqOMXCopenhagenDerivatives:
			return IDNasdaqOMXMarketPeriodCode.fromId(code);
		case Italy:
			// Italy is the only exchange whose status table depends on the tradable itself: stocks
			// use the equity table and every other tradable uses the derivatives table.
			return tradable.isStock() ? IDItalyInstrumentStatus.fromId(code) : IDItalyInstrumentDerivativesStatus.fromId(code);
		case BATS:
			return IDBatsInstrumentStatus.fromId(code);
		default:
			return IDLseInstrumentStatus.fromId(code);
		}
	}
	
	/**
	 * Looks up the trade-type entry for a code in the exchange's tradeTypes table. BATS and Safex
	 * have status cases above but no case here, so their trade codes are decoded with the LSE
	 * trade-type table.
	 */
	public static IDTradeType getTradeType(Tradable tradable, int code)
	{
		switch (tradable.getExchange())
		{
		case Eurex:
			return IDEurexTradeType.tradeTypes.get(code);
		case FrankfurtXetra:
			return IDXetraTradeType.tradeTypes.get(code);
		case OSAKA:
			return IDOsakaTradeType.tradeTypes.get(code);
		case OsloStocks:
			return IDOsloStocksTradeType.tradeTypes.get(code);
		case OsloDeriv:
			return IDOsloDerivativesTradeType.tradeTypes.get(code);
		case SIX:
			return IDOsloDerivativesTradeType.tradeTypes.get(code);
		case MEFF:
			return IDMEFFTradeType.tradeTypes.get(code);
		case BME:
			return IDBMETradeType.tradeTypes.get(code);
		case MICEX:
			return IDMICEXTradeType.tradeTypes.get(code);
		case TAIFEX:
			return IDTaiexTradeType.tradeTypes.get(code);
		case WarsawSE:
			return IDWarsawTradeType.tradeTypes.get(code);
		case Vienna:
			return IDViennaTradeType.tradeTypes.get(code);
		case CXE:
		case BXE:
			return IDChiXTradeType.tradeTypes.get(code);
		case EuronextAmsterdam:
		case EuronextParis:
			return IDEuronextEquityTradeType.tradeTypes.get(code);
		case Euronext:
			return IDEuronextLiffeTradeType.tradeTypes.get(code);
		case NasdaqOMX:
		case NasdaqOMXStockholm:
		case NasdaqOMXHelsinki:
		case NasdaqOMXCopenhagen:
		case NasdaqOMXStockholmDerivatives:
		case NasdaqOMXHelsinkiDerivatives:
		case NasdaqOMXCopenhagenDerivatives:
			return IDNasdaqOMXTradeType.tradeTypes.get(code);
		case Italy:
			// Unlike getInstrumentStatus, Italy does not check isStock here, so Italian stocks and
			// derivatives share the derivatives trade-type table.
			return IDItalyDerivativesTradeType.tradeTypes.get(code);
		case NYSE:
			return IDNYSETradeType.tradeTypes.get(code);
		default:
			return IDLSETradeType.tradeTypes.get(code);
		}
	}
	
	/**
	 * Only SIX has its own trade-time table. Every other exchange uses the LSE trade-time table,
	 * including exchanges that have their own status and trade-type tables.
	 */
	public static IDTradeTime getTradeTime(Tradable tradable, int code)
	{
		switch (tradable.getExchange())
		{
		case SIX:
			return IDSIXTradeTime.tradeTypes.get(code);
		default:
			return IDLSETradeTime.tradeTypes.get(code);
		}
	}
}
