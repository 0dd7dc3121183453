/*
 * Lists NASDAQ OMX trade types by feed id with a useTrade flag, read through isUseTrade, and
 * indexes them by id in tradeTypes when the class loads.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.nasdaqomx;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDNasdaqOMXTradeType implements IDTradeType {
	/**
	 * The first five constants are true, but the off-hours group mixes true and false entries, so
	 * the flag must be read from each constant rather than inferred from its position.
	 */
	NordicMidTrade(0, true),
	AutoMatch(1, true),
	NormalTradeReport(4, true),
	DerivativesRelatedTrade(52, true),
	Standard(64, true),
	OutsideSpread(2, false),
	ExchangeGranted(3, false),
	Plus50Contracts(5, false),
	RepurchaseAgreement(43, false),
	OXRouted(65, false),
	ExchangeGrantedTrade(69, false),
	PortfolioTrade(80, false),
	NonStandardSettlement(83, false),
	PreOpeningTransaction(84, false),
	VolumeWeightedAveragePrice(86, false),
	PriceInfoNoVolumeInfoYes(87, false),
	PriceInfoYesVolumeInfoNo(88, false),
	PriceInfoNoVolumeInfoNo(89, false),
	DerivativesRelatedTradeOffHours(91, true),
	NonStandardSettlementOffHours(92, false),
	OTCNonStandardOffHours(93, false),
	OTCStandardOffHours(94, false),
	PortfolioTradeOffHours(95, false),
	RepurchaseAgreementOffHours(96, false),
	StandardOffHours(97, true),
	VolumeWeightedAveragePriceOffHours(98, false),
	ExchangeGrantedTradeOffHours(99, false),
	TurnoverReporting(100, false),
	TOMEG1(101, false),
	TOMNormalTrade(102, false),
	OTCStandard(158, false),
	OTCNonStandard(164, false),
	OffHoursTrade(165, false),
	BlockTrade(166, false),
	ExchangeGrantedTradeExceedingMaximumLotSizeOffHours(167, false),
	SLStandard(237, false),
	SLNonStandard(246, false),
	;

	public final int id;
	public final boolean useTrade;

	@Override
	public boolean isUseTrade() {
		return useTrade;
	}

	private IDNasdaqOMXTradeType(int id, boolean useTrade) {
		this.id=id;
		this.useTrade=useTrade;
	}

	/**
	 * A HashMap is used because the ids are sparse, running from 0 to 246 with gaps. An unlisted
	 * id returns null, and duplicate ids would keep only the constant declared later.
	 */
	public static Map<Integer, IDNasdaqOMXTradeType> tradeTypes = new HashMap<Integer, IDNasdaqOMXTradeType>();
	static {
		for (IDNasdaqOMXTradeType tradeType: values()) {
			tradeTypes.put(tradeType.id, tradeType);
		}
	}

}
