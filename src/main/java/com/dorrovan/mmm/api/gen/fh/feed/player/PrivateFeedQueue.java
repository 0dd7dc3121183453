package com.dorrovan.mmm.api.gen.fh.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * To be used by providers to schedule events and wait for them in manner similar to the thread sleep method of java,
 * only events get scheduled for a simulated time and not for real time.
 */
public class PrivateFeedQueue {

	/**
	 * Lazy init with no lock: two threads calling this at once can each create an instance.
	 */
	private static PrivateFeedQueue instance;
	public static PrivateFeedQueue getInstance() {
		if (null == instance) {
			instance = new PrivateFeedQueue();
		}
		return instance;
	}
	
	/**
	 * private feed queue - can be used by plugins.
	 */
	private final Header<PrivateFeedQueueItem> privateFeedQueue = new Header<PrivateFeedQueueItem>();
	private ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Schedule some event
	 * 
	 * @param callableTask - the task to run. do not handle anything, it will be wrapped
	 * @param delayInMilis - delay from the current relative playback time
	 * 
	 * @return the scheduled queue item
	 */
	public PrivateFeedQueueItem scheduleEventIn(Callable<Object> callableTask, long delayInMilis) {
		// The delay is measured from the current relative playback time, not wall-clock time. For
		// example, delay 5 ms at 1,000,000 ns gives 6,000,000 ns.
		long rtp = MarketTimeManager.instance.rtp.getRelativeTimeInNanos() + TimeUnit.MILLISECONDS.toNanos(delayInMilis);
		return scheduleEventAt(callableTask, rtp);
	}

	/**
	 * Schedule some event
	 * 
	 * @param callableTask - the task to run. do not handle anything, it will be wrapped
	 * @param relativePlaybackTimeNanos - when to start running the task
	 * 
	 * @return the scheduled queue item
	 */
	public PrivateFeedQueueItem scheduleEventAt(Callable<Object> callableTask, long relativePlaybackTimeNanos) {
		PrivateFeedQueueItem queueItem = null;
		try {
			lock.lock();
			/*
			 * Iterate till just before *this*
			 */
			Node<PrivateFeedQueueItem> node = privateFeedQueue.next();
			// Nodes at or before the target time are passed over, so items with equal times keep
			// their insertion order, which keeps the list sorted ascending.
			while (node.isNotHeader() && (node.value.rtpNano <= relativePlaybackTimeNanos)) {
				/*
				 * iterate to next.
				 */
				node = node.next();
			}
			node.addBefore(queueItem = new PrivateFeedQueueItem(callableTask, relativePlaybackTimeNanos));
		} finally {
			lock.unlock();
		}
		return queueItem;
	}
	
	/**
	 * remove event
	 * 
	 * @param queueItem - the item to remove
	 */
	public void removeItemFromPrivateQueue(PrivateFeedQueueItem queueItem) {
		try {
			lock.lock();
			/*
			 * Iterate till just before *this*
			 */
			Node<PrivateFeedQueueItem> node = privateFeedQueue.next();
			// The scan stops once the times pass the item's time, because the list is sorted. An
			// item not in the queue is silently ignored.
			while (node.isNotHeader() && (node.value.rtpNano <= queueItem.rtpNano) && !queueItem.equals(node.value)) {
				/*
				 * iterate to next.
				 */
				node = node.next();
			}
			if (queueItem.equals(node.value)) {
				node.remove();
			}
		} finally {
			lock.unlock();
		}
	}
	
	public void dispatchMaturePrivateFeedQueueItems(PlayerFeedState playerFeedState, long currTimeNano) {
		try{
			lock.lock();
			Node<PrivateFeedQueueItem> node = privateFeedQueue.next();
			// The strict < means an item at exactly currTimeNano waits for a later call.
			while (node.isNotHeader() && (node.value.rtpNano < currTimeNano)) {
				PrivateFeedQueueItem item = node.value; 
				// advanceFeedTime may sleep for pacing while the lock is held, which blocks any
				// scheduling during that time.
				playerFeedState.advanceFeedTime(item.rtpNano);
				// The task runs under the queue lock on the same thread. Because ReentrantLock is
				// reentrant, the task can call schedule or remove, but the list changes under this
				// loop.
				item.work();
				// remove is called before next(), so this depends on Node keeping its link after
				// removal.
				node.remove();
				node = node.next();
			}
		} finally {
			lock.unlock();
		}
	}
	
	public void clear() {
		try {
			lock.lock();
			privateFeedQueue.clear();
		} finally {
			lock.unlock();
		}
	}
}
