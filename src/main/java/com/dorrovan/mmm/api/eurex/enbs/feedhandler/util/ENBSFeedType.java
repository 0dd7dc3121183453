/*
 * The three kinds of feed: reference, snapshot and delta information.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util;

public enum ENBSFeedType {
	ReferenceInfoFeed, SnapshotInfoFeed, DeltaInfoFeed
}
