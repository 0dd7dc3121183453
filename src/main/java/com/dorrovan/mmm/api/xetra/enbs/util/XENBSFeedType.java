/*
 * Enumerates the five feed kinds, including one combining delta and trade info.
 */
package com.dorrovan.mmm.api.xetra.enbs.util;

public enum XENBSFeedType {
	ReferenceInfoFeed,
	SnapshotInfoFeed,
	DeltaInfoFeed,
	TradeInfoFeed,
	DeltaAndTradeInfoFeed
}
