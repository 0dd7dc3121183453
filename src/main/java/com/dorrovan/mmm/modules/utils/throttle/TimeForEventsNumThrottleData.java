package com.dorrovan.mmm.modules.utils.throttle;

import com.dalrolio.capital.model.entity.refactor.CHeader;

/**
 * keeps the timestamp of the last maxEventsNum insertions to determine if there are too many events
 * arriving one after the other without a significant time diff in between
 */
public class TimeForEventsNumThrottleData<T extends TimeForEventsNumThrottleEntry> {
	
	private final int maxEventsNum;
	private int currentEventsNum;
	private long timeDiffInMillis;
	private final CHeader<T> throttleEntries;
	
	public TimeForEventsNumThrottleData(int maxEventsNum) {
		currentEventsNum = 0;
		throttleEntries = new CHeader<T>();
		this.maxEventsNum = maxEventsNum;
	}
	
	/**
	 * Once the window holds maxEventsNum entries, the oldest is dropped before the new one is
	 * added, so the size never exceeds maxEventsNum.
	 */
	public void addEvent(T event){
		if(currentEventsNum == maxEventsNum){
			throttleEntries.next().remove();
		}else{
			currentEventsNum++;
		}
		
		throttleEntries.addLast(event);
		// The span covers the newest and oldest kept events, e.g. timestamps 1000 and 1400 give
		// 400 ms across the window.
		timeDiffInMillis = event.timestamp - throttleEntries.next().value.timestamp;
		
	}

	public int getCurrentEventsNum() {
		return currentEventsNum;
	}

	public long getTimeDiffInMillis() {
		return timeDiffInMillis;
	}
	
	/**
	 * Reads the head entry, so at least one event must have been added first.
	 */
	public long getOldestActiveEntry(){
		return throttleEntries.next().value.timestamp;
	}
}
