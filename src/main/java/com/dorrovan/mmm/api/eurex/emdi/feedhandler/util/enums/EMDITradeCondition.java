/*
 * Decodes a trade-condition bit field: each constant owns one bit, each static is-method tests a
 * single bit, and isUnrecognized checks whether any known bit is set.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums;

public enum EMDITradeCondition {
	ExchangeLast(0x1),
	OpeningPrice(0x2),
	HighPrice(0x4),
	LowPrice(0x8),
	OfficialClosingPrice(0x10),
	LastAuctionPrice(0x20),
	OutOfSequence(0x40),
	PreviousClosingPrice(0x80),
	VolumeOnly(0x100);
	
	public final int bit;
	
	EMDITradeCondition(final int bit) {
		this.bit = bit;
	}


	public static boolean isExchangeLast(long tradeCondition) {
		return ExchangeLast.match(tradeCondition);
	}


	public static boolean isHighPrice(long tradeCondition) {
		return HighPrice.match(tradeCondition);
	}


	public static boolean isLowPrice(long tradeCondition) {
		return LowPrice.match(tradeCondition);
	}


	public static boolean isOpeningPrice(long tradeCondition) {
		return OpeningPrice.match(tradeCondition);
	}


	public static boolean isOfficialClosingPrice(long tradeCondition) {
		return OfficialClosingPrice.match(tradeCondition);
	}


	public static boolean isPreviousClosingPrice(long tradeCondition) {
		return PreviousClosingPrice.match(tradeCondition);
	}


	public static boolean isLastAuctionPrice(long tradeCondition) {
		return LastAuctionPrice.match(tradeCondition);
	}


	public static boolean isOutOfSequence(long tradeCondition) {
		return OutOfSequence.match(tradeCondition);
	}


	public static boolean isVolumeOnly(long tradeCondition) {
		return VolumeOnly.match(tradeCondition);
	}


	/**
	 * True only when none of the bits 0x1 to 0x100 is set: 0 or 0x200 give true, while 0x205 gives
	 * false because ExchangeLast and HighPrice match.
	 */
	public static boolean isUnrecognized(long tradeCondition) {
		for (EMDITradeCondition condition : values()) {
			if (condition.match(tradeCondition)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The int bit widens to long, and several conditions can hold at once; for example, 0x3 is
	 * both ExchangeLast and OpeningPrice.
	 */
	private boolean match(long tradeCondition) {
		return (tradeCondition & bit) != 0;
	}
}
