/*
 * Pairs a task with the relative playback time in nanos when it is due; work runs the task and
 * reports any exception instead of throwing it.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.concurrent.Callable;

public class PrivateFeedQueueItem {
	
	public final Callable<Object> task;
	public final long rtpNano;
	public PrivateFeedQueueItem(Callable<Object> task, long rtpNano) {
		this.task = task;
		this.rtpNano = rtpNano;
	}
	public void work() {
		try {
			task.call();
		} catch (Exception ex) {
			PlatformUIUtils.reportException(ex, "SimLight-PFD-Task");
		}
	}
	
}
