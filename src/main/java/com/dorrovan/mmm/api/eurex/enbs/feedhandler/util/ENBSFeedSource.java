/*
 * Where the feed is received from; properties default to LiveMulticast.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util;

public enum ENBSFeedSource {
	LiveMulticast, LiveUnicast, Manager
}
