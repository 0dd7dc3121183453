/*
 * Maps the numeric order-change reason codes to named constants, each flagged with whether the
 * change takes the order out of the book. A static id lookup table is filled once when the class
 * loads.
 */
package com.dorrovan.mmm.api.omnet.oms.parsers;

import java.util.HashMap;
import java.util.Map;

public enum OmnetOrderChangeReason {
	delete(1, true),
	orderBookStopped(2, true),
	deal(3, false), // Open order first matches orderBook
	inactive(4, true),
	orderAltered(5, false), // Open order is altered
	orderAddedOrActivated(6, false), // Order is added to the book or activated (i.e stop orders)
	marketOrderConvertedDuringAuction(7, false),
	orderPriceChanged(8, false),
	systemDelete(9, true),
	proxyDelete(10, true),
	recalculated(11, false),
	stopOrderActivated(12, false),
	hiddenVolumeRecalc(13, false),
	deleteDueToLimitPriceChange(15, true),
	systemDeleteDayOrders(19, true),
	deleteDueToInstrumentSessionChange(20, true),
	inactivatedBySystemDueToInstrumentSessionChange(21, true),
	inactivatedDueToPurge(23, true),
	orderReloadAtSystemStart(30, false),
	orderReloadAtIntraDayRestart(31, false),
	deletedDuringAuction(34, true),
	activatedDueToChangedPriceLimit(36, false),
	activatedDueToSessionState(37, false),
	inactivatedDueToSessionState(38, true),
	crossingOrderDeleted(43, true);

	private final int id;
	/**
	 * True for reasons that remove or deactivate the order, such as deletes, inactivations and
	 * purges; false for matches, alterations, activations and reloads.
	 */
	public final boolean isDelete;
	/**
	 * Keyed by the numeric code; filled from values() before any getById call can run.
	 */
	private static final Map<Integer, OmnetOrderChangeReason> map = new HashMap<Integer, OmnetOrderChangeReason>();
	static {
		for (final OmnetOrderChangeReason e : values()) {
			map.put(e.id, e);
		}
	}

	OmnetOrderChangeReason(final int id, final boolean isDelete) {
		this.id = id;
		this.isDelete = isDelete;
	}
	
	/**
	 * Returns null for a code that is not listed, such as 14 or 16, because HashMap.get gives null
	 * for a missing key.
	 */
	public static OmnetOrderChangeReason getById(final int id) {
		return map.get(id);
	}	
}
