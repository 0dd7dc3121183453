package com.dorrovan.mmm.utils.guards.rhythm;

/**
 * A list containing the sum of deals for the last interval. This is used for implementing alerts
 * on deal 'Rhythm'.
 * Note that 'next' and 'previous' are ordered by time - from oldest to newest.
 */
public class DealsSumOverTime {

	private final long sum;
	private final long timestamp;
	
	/**
	 * Both links stay null until set; only sizeSlow reads them when walking.
	 */
	private DealsSumOverTime next = null;
	private DealsSumOverTime previous = null;
	
	public DealsSumOverTime(long sum, long timestamp) {
		this.sum = sum;
		this.timestamp = timestamp;
	}

	public long getSum() {
		return sum;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public DealsSumOverTime next() {
		return next;
	}
	
	public void setNext(DealsSumOverTime next) {
		this.next = next;
	}

	public DealsSumOverTime prev() {
		return previous;
	}
	
	public void setPrevious(DealsSumOverTime previous) {
		this.previous = previous;
	}
	
	/**
	 * Calculates the size by walking the list
	 */
	public int sizeSlow() {
		int size = 0;
		DealsSumOverTime curr = this;
		while (curr != null) {
			size++;
			curr = curr.next;
		}
		return size;
	}

}
