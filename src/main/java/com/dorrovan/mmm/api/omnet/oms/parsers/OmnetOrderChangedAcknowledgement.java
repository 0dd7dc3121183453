/*
 * Maps the numeric acknowledgement status of an order change to named constants, each recording
 * whether the order is still resting in the market. Unknown codes resolve to a fallback constant
 * instead of null.
 */
package com.dorrovan.mmm.api.omnet.oms.parsers;

import java.util.HashMap;
import java.util.Map;

public enum OmnetOrderChangedAcknowledgement {
	NotPlacedNotClosed(1, false),
	AllClosed(2, true),
	NotPlacedPartiallyClosed(3, false),
	AllPlaced(4, true),
	PartiallyPlacedPartiallyClosed(6, true),
	NotPlacedNotClosedCircuitBreak(17, false),
	NotPlacedPartiallyClosedCircuitBreak(19, false),
	AllPlacedCircuitBreak(20, true),
	PartiallyPlacedPartiallyClosedCircuitBreak(22, true),
	UnknownAckStatus(-1, false);

	private final int id;
	/**
	 * True for statuses where some or all of the order was placed, such as 2, 4 and 6 and their
	 * circuit-break variants.
	 */
	public final boolean orderInMarket;
	private static Map<Integer, OmnetOrderChangedAcknowledgement> map = new HashMap<Integer, OmnetOrderChangedAcknowledgement>();
	static {
		for (final OmnetOrderChangedAcknowledgement e : values()) {
			map.put(e.id, e);
		}
	}

	OmnetOrderChangedAcknowledgement(final int id,
			final boolean orderInMarket) {
		this.id = id;
		this.orderInMarket = orderInMarket;
	}

	/**
	 * Any code missing from the map, such as 5, yields UnknownAckStatus; code -1 is in the map and
	 * returns the same constant.
	 */
	public static OmnetOrderChangedAcknowledgement getById(final int id) {
		if (map.containsKey(id)) {
			return map.get(id);
		} else {
			return UnknownAckStatus;
		}
	}
}
