/*
 * Keeps one manager per base asset, created lazily by getInstance, through which new-solve events
 * fan out to listeners. Each notifyNewSolveArrived call forwards its message, possibly null, to
 * arrival listeners and adds it to a shared set; notifyNewSolveApproveListeners hands that set to
 * every approve listener and then empties it, so approval sees the distinct messages since the
 * last approval. The first getInstance call for an asset that has option months while skew-publish
 * subscription is enabled also schedules a repeating task subscribing to that asset's publish-skew
 * queue.
 */
package com.dorrovan.mmm.modules.utils;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.skew.rabbit.PublishSkewClient;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class NewSolveManager {

	protected static final Logger log = Logger.getLogger(NewSolveManager.class);

	private static Map<BaseAsset, NewSolveManager> instances = new HashMap<BaseAsset, NewSolveManager>();
	private final BaseAsset baseAsset;

	private boolean isSubscribedToPublishSkew = false;

	/**
	 * A set, so repeated messages collapse into one entry; a null message is stored as well.
	 */
	private Set<String> messages = new HashSet<String>();

	private NewSolveManager(BaseAsset baseAsset) {
		this.baseAsset = baseAsset;
	}

	public static NewSolveManager getInstance(final BaseAsset baseAsset) {
		if (!instances.containsKey(baseAsset)) {
			instances.put(baseAsset, new NewSolveManager(baseAsset));
		}
		NewSolveManager newSolveManager = instances.get(baseAsset);
		
		if (GlobalProperties.getInstance().isSubscribeForSkewPublish() &&
				GlobalProperties.getInstance().getOptionMonths().containsKey(baseAsset) &&
				!newSolveManager.isSubscribedToPublishSkew) {
			// Starts after 3000 and repeats every 1000 in GlobalTimer's units, releasing itself
			// only once subscribeToQueue succeeds; in a runner whose name contains SkewMakerRunner
			// it does nothing on each firing.
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

				@Override
				public void onTimer() {
					if (!GlobalProperties.getInstance().getRunnerName().contains("SkewMakerRunner")) {
						if (PublishSkewClient.getInstance().subscribeToQueue(baseAsset)) {
							GlobalTimer.getInstance().releaseTask(this);
							log.info("Publish Skew Client connected successfully to routing key " + baseAsset.getName());
						} else {
							log.warn("Publish Skew Client not ready! Could not subscribe to routing key " + baseAsset.getName());
						}
					}
				}
			}, 3000, 1000);
			// Set as soon as the task is scheduled, not when it succeeds, so later calls never
			// schedule a second task even while the first keeps retrying.
			newSolveManager.isSubscribedToPublishSkew = true;
		}

		return newSolveManager;
	}

	private final List<ValueChangeListener> newSolveArrivedListeners = new ArrayList<ValueChangeListener>();
	public void addNewSolveArrivedListeners(ValueChangeListener listener) {
		newSolveArrivedListeners.add(listener);
	}

	public void notifyNewSolveArrived() {
		notifyNewSolveArrived(null);
	}
	
	public void notifyNewSolveArrived(String message) {
		for( ValueChangeListener listener : newSolveArrivedListeners) {
			listener.valueChanged(message);
		}
		
		messages.add(message);
	}

	private final List<ValueChangeListener<Set<String>>> newSolveApproveButtonListeners = new ArrayList<ValueChangeListener<Set<String>>>();
	public void addNewSolveApproveListener(ValueChangeListener<Set<String>> listener) {
		newSolveApproveButtonListeners.add(listener);
	}

	public void notifyNewSolveApproveListeners() {
		for( ValueChangeListener<Set<String>> listener : newSolveApproveButtonListeners) {
			try {
				// Listeners receive the live set, which is cleared after the loop, so a listener
				// holding the reference will later see it empty.
				listener.valueChanged(messages);
			} catch (Exception e) {
				log.error("Could noe notify listener for new solve, listener=" + listener + ", messages=" + messages, e);
			}
		}
		
		messages.clear();
	}
}
