/*
 * Tracks whether a tradable's snapshot has arrived; starts true when snapshot streams are
 * configured off.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;

public class ENBSTradableExt implements TradableExt {

	public boolean snapshotReceived;
	
	public ENBSTradableExt() {
		snapshotReceived = ENBSProperties.instance.notUsingSnapshotStreams();
	}

	
}
