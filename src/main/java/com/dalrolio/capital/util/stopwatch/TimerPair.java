package com.dalrolio.capital.util.stopwatch;

/**
 * Start and end nano times of one keyed timer; end is -999 until the timer is stopped.
 */
public class TimerPair {

	private final long start;
	private long end = -999;

	public TimerPair(long start) {
		this.start = start;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public boolean isStopped() {
		return end != -999;
	}

	public long getDiffInNanos() {
		return end - start;
	}

	/**
	 * Nanos divided by 1,000,000: 2,500,000 gives 2.5 ms. Before the timer is stopped, end is
	 * -999, so the result has no meaning.
	 */
	public float getDiffInMilis() {
		return (end - start) / 1000000f;
	}
}
