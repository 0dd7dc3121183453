/*
 * Keeps a time-based "suspended" flag: suspend() stamps the current time and sets the flag, and
 * the flag counts as true while no more than sleepTime ms have passed since that stamp. A check
 * task on a single-thread scheduler recomputes the state, clears the flag once the window has
 * passed, and re-checks every 100 ms while still suspended. isSuspended() also clears the flag
 * lazily when it finds the window over. Each flip of the flag is fired as a "suspended" property
 * change on a separate single-thread executor, so listeners get events in order and off the
 * caller's thread.
 */
package com.dorrovan.mmm.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ActivitySuspender {

	/**
	 * Last published state; it can stay true past the window until isSuspended() or checkTask
	 * refreshes it.
	 */
	private final   AtomicBoolean suspended           = new AtomicBoolean();
	private final   AtomicLong lastSuspensionTime     = new AtomicLong(System
																		    .currentTimeMillis());
	/**
	 * Guards scheduleCheck so that repeated suspend() calls queue at most one check; checkTask
	 * clears it before rescheduling itself directly.
	 */
	private final   AtomicBoolean isCheckScheduled    = new AtomicBoolean();
	/**
	 * Window length in milliseconds, 1000 unless set through the float constructor or
	 * setSleepTime.
	 */
	private         long sleepTime;

	private final   PropertyChangeSupport           changeSupport = new PropertyChangeSupport(this);
	private final   ExecutorService                 eventsExecutorService = Executors.newSingleThreadExecutor();
	private final   ScheduledExecutorService        executorService = Executors.newSingleThreadScheduledExecutor();

	

	private final Runnable checkTask = new Runnable() {
		@Override
		public synchronized void run() {
			boolean suspended = isInSuspension();
			setSuspended(suspended);
			isCheckScheduled.set(false);

			if (suspended)
				executorService.schedule(checkTask, 100, TimeUnit.MILLISECONDS);
		}
	};

    private final PropertyChangeEvent suspendedEvent = new PropertyChangeEvent(this, "suspended", false, true);
    private final PropertyChangeEvent unSuspendedEvent = new PropertyChangeEvent(this, "suspended", true, false);

    {
        this.sleepTime = 1000L;
    }


    public ActivitySuspender() {
	}

	public ActivitySuspender(float sleepTime) {
		setSleepTime(sleepTime);
	}

    public long getSleepTime() {
        return sleepTime;
    }

    /**
     * Takes seconds and rounds to milliseconds: 1.5f gives 1500, 0.0004f rounds to 0.
     */
    public void setSleepTime(float sleepTime) {
        this.sleepTime = Math.round(sleepTime * 1000);
    }

    /**
     * The fast path returns false from the flag alone without reading the clock.
     */
    public boolean isSuspended() {
		if (!suspended.get())
			return false;
		
		// we think we are in suspension
		boolean suspended = isInSuspension();
		
		if (!suspended) 
			setSuspended(false);
		
		return suspended;	
	}
	
	/**
	 * Uses the flag first, so right after construction (stamp equals construction time, flag
	 * false) it reports not suspended and suspends.
	 */
	public synchronized boolean isNotSuspendedThenSuspend() {
		boolean suspended = isSuspended();
		if (!suspended) 
			suspend();		
		
		return !suspended;
	}

    /**
     * Reads only the clock, so within the first sleepTime ms after construction it returns false
     * and does not suspend.
     */
    public synchronized boolean isNotSuspendedThenSuspend2() {
        boolean suspended = isInSuspension();
        if (!suspended)
            suspend();

        return !suspended;
    }

	private boolean isInSuspension() {
		// Inclusive: with sleepTime 1000, an elapsed time of exactly 1000 ms still counts as
		// suspended.
		return System.currentTimeMillis() - lastSuspensionTime.get() <= sleepTime;
	}
	
	public void suspend() {
		setSuspended(true);
		lastSuspensionTime.set(System.currentTimeMillis());	
		
		// The extra 10 ms lets the first check fall after the window, so it normally clears the
		// flag at once instead of starting the 100 ms re-checks.
		scheduleCheck(sleepTime + 10);		 
	}

	private void scheduleCheck(long delay) {
		if (!isCheckScheduled.getAndSet(true))
			executorService.schedule(checkTask, delay, TimeUnit.MILLISECONDS);
	}

	private void setSuspended(final boolean suspended) {
		// The old value is captured on the caller's thread; the queued task fires only if the
		// value actually changed, choosing the matching prebuilt event.
		final boolean originalValue = this.suspended.get();
		this.suspended.set(suspended);
		eventsExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				if (originalValue != suspended)
                    changeSupport.firePropertyChange(suspended ? suspendedEvent : unSuspendedEvent);
			}
		});
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}


}
