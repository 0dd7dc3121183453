/*
 * Per-tradable flag whose starting value comes from the notUsingSnapshotStreams setting.
 */
package com.dorrovan.mmm.api.xetra.enbs.util;

import com.dalrolio.capital.model.entity.TradableExt;

public class XENBSTradableExt implements TradableExt {
	public boolean snapshotReceived = XENBSProperties.instance.notUsingSnapshotStreams();
}
