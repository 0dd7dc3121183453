/*
 * Names numeric quote reject codes, with each constant holding its code in myChar, and translate
 * turns a code back into its constant.
 */
package com.dorrovan.mmm.api.eurex.eti.oms;

import java.util.HashMap;
import java.util.Map;

public enum ETIQuoteRejectReason
{
	UnknownSecurity(1),
	DuplicateQuote(6),
	InvalidPrice(8),
	ReferencePriceNotAvailable(16),
	SingleSidedQuotesNotAllowed(100),
	InvalidUsageOfQuotingModel(103),
	InvalidSize(106),
	InvalidUnderlyingLegPrice(107),
	BidPriceNotReasonable(108),
	AskPriceNotReasonable(109),
	BidPriceExceedsExtendedPriceRange(110),
	AskPriceExceedsExtendedPriceRange(111),
	InstrumentStateFreeze(115),
	DeletionAlreadyPending(116),
	FuseBoxViolationOnSessionLevel(117),
	FuseBoxViolationOnBULevel(118),
	InstrumentStateDoesNotAllowProcessing(10005),

	Unknown(99999);

	public final int myChar;
	/**
	 * Filled once at class load from values() and keyed by code; the codes are distinct, so no
	 * entry overwrites another.
	 */
	private static final Map<Integer, ETIQuoteRejectReason> mappings;
	static {
		mappings = new HashMap<>();
		for (final ETIQuoteRejectReason value : ETIQuoteRejectReason.values()) {
			mappings.put(value.myChar, value);
		}
	}
	ETIQuoteRejectReason(final int myChar) {
		this.myChar = myChar;
	}

	/**
	 * Looks up the boxed code in the load-time map; for example, 108 gives BidPriceNotReasonable.
	 */
	public static ETIQuoteRejectReason translate(final int type) {
		try {
			return mappings.get(type);
		} catch (final Exception ex) {
			return Unknown;
		}
	}
}
