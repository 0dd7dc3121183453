/*
 * Watches the delay of incoming feed messages and tells the feed handler's error listeners when it
 * grows. Each sample's offset between local receive time and sending time is measured against the
 * first sample's offset. A single worker thread keeps a sliding window of these offsets and flags
 * high latency when a new offset exceeds the window minimum by a set limit. A periodic timer task
 * fits a line to past window minimums and reports persistent high latency when the minimum stays
 * above the prediction for five cycles in a row.
 */
package com.dorrovan.mmm.api.gen.fh.latency;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class FeedLatencyDetector
{
	private static final Logger log = Logger.getLogger(FeedLatencyDetector.class);
	
	private final FeedHandler feedHandler;
	
	/**
	 * Single worker thread; every change to the short-term window and its minimum runs here, in
	 * submission order.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(1);
	
	private static final long shortTermNanos = TimeUnit.SECONDS.toNanos(GlobalProperties.getInstance().getShortTermSeconds());
	private static final long shortTermDiffLimitNanos = TimeUnit.MILLISECONDS.toNanos(GlobalProperties.getInstance().getShortTermDiffLimitMillis());
	
	/** store only the samples in shortTermNanos of time */
	private final Header<Sample> shortTermSamples = new Header<Sample>();
	/**
	 * Smallest offset in shortTermSamples, or null when the window is empty; the timer task also
	 * reads it.
	 */
	private Long shortTermMinTimeDiff = null;
	/**
	 * Latch so that highLatencyReached and highLatencyEnded each fire once per change of state,
	 * not once per sample.
	 */
	private boolean inHighLatency = false;
	
	private static final long longTermMillisSampleCycle = GlobalProperties.getInstance().getLongTermMillisSampleCycle();
	private static final int longTermSamplesRequiredSize = GlobalProperties.getInstance().getLongTermSamplesRequiredSize();
	private static final long longTermDiffLimitNanos = TimeUnit.MILLISECONDS.toNanos(GlobalProperties.getInstance().getLongTermDiffLimitMillis());
	/**
	 * Ring of window minimums, one per timer cycle; longTermSamplesIndex starts at -1 so the first
	 * write lands in slot 0.
	 */
	private final Sample[] longTermSamples = new Sample[longTermSamplesRequiredSize];
	private int longTermSamplesActualSize = 0;
	private int longTermSamplesIndex = -1;
	/**
	 * Running sums for the least-squares fit. x is System.nanoTime and y is the minimum offset, so
	 * the sums are kept as doubles because the products would overflow a long.
	 */
	private double xSum = 0;
	private double ySum = 0;
	private double xySum = 0;
	private double x2Sum = 0;
	
	private static final int longTermDiffRequiredSize = 5;
	/**
	 * Last five residuals of measured minimum minus predicted minimum; slots start at 0, which
	 * blocks the persistent alarm until all five are written.
	 */
	private final double[] longTermDiff = new double[longTermDiffRequiredSize];
	private int longTermDiffIndex = -1;

	/**
	 * Offset of the first sample seen; later offsets are taken relative to it, so the first diff
	 * is 0.
	 */
	private Long sendingTimeToServerTimeDiff = null;
	
	public FeedLatencyDetector(FeedHandler feedHandler)
	{
		this.feedHandler = feedHandler;
		// Registers updateLongTerm with the global timer, passing longTermMillisSampleCycle for
		// both timing arguments.
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer()
			{
				updateLongTerm();
			}
		}, longTermMillisSampleCycle, longTermMillisSampleCycle);
	}
	
	public void addSample(final long sendingTimeNanos)
	{
		updateShortTerm(sendingTimeNanos);
	}

	/*
	 * Thread safety provided by a single thread executorService.
	 * Don't change shortTermSamples or shortTermMinTimeDiff directly on other thread.
	 */
	protected void updateShortTerm(final long sendingTimeNanos)
	{
		// The receive time is taken on the caller's thread before queuing, so time spent waiting
		// in the executor does not add to the measured delay.
		final long now = System.nanoTime();
		executorService.submit(new Runnable() {
			@Override
			public void run()
			{
				if (sendingTimeToServerTimeDiff == null)
				{
					sendingTimeToServerTimeDiff = now - sendingTimeNanos;
				}
				// Example: a first sample received at 1000 and sent at 400 sets the baseline to
				// 600; a later one received at 2000 and sent at 1300 gives diff 700 - 600 = 100.
				long diff =  now - sendingTimeNanos - sendingTimeToServerTimeDiff;
				
				boolean recalcMin = shortTermMinTimeDiff == null;
				// Removes samples older than shortTermNanos from the front, stopping at the first
				// one still inside the window; if a removed sample could have been the minimum,
				// the minimum is recomputed.
				for (Node<Sample> node = shortTermSamples.next(); node.isNotHeader() &&
						now - node.value.nanoTime > shortTermNanos; node = node.next())
				{
					if (!recalcMin && node.value.value <= shortTermMinTimeDiff)
					{
						recalcMin = true;
					}
					node.remove();
				}
				// The full rescan leaves the minimum null if every sample expired.
				if (recalcMin)
				{
					Long min = null;
					for (Node<Sample> node = shortTermSamples.next(); node.isNotHeader(); node = node.next())
					{
						if (min == null || node.value.value < min)
						{
							min = node.value.value;
						}
					}
					shortTermMinTimeDiff = min;
				}
				
				// The new offset is compared with the minimum of earlier samples only. Example:
				// minimum 2 ms, diff 60 ms and limit 50 ms give 58 ms, which logs and raises the
				// alarm if it is not already raised.
				if (shortTermMinTimeDiff != null)
				{
					long diffInNanos = diff - shortTermMinTimeDiff;
					if (diffInNanos >= shortTermDiffLimitNanos)
					{
						double latencyMillis = diffInNanos / 1000000.0;
						log.error("highLatencyReached: " + latencyMillis + ", minDiff=" + shortTermMinTimeDiff / 1000000.0);
						if (!inHighLatency)
						{
							inHighLatency = true;
							feedHandler.getListeners().feedErrorsListeners.highLatencyReached(feedHandler.getFeedHandlerType(),
									latencyMillis);
						}
					}
					else
					{
						if (inHighLatency)
						{
							inHighLatency = false;
							feedHandler.getListeners().feedErrorsListeners.highLatencyEnded(feedHandler.getFeedHandlerType());
							log.error("highLatencyEnded");
						}
					}
				}
				
				// Added after the check, so a lone sample in an empty window raises nothing and
				// becomes the new minimum.
				shortTermSamples.addLast(new Sample(now, diff));
				if (shortTermMinTimeDiff == null || diff < shortTermMinTimeDiff)
				{
					shortTermMinTimeDiff = diff;
				}
			}
		});
	}
	
	protected void updateLongTerm()
	{
		// Reads the shared minimum once, so the whole cycle uses one value even if the worker
		// thread changes it.
		Long shortTermMinTimeDiffSample;
		shortTermMinTimeDiffSample = shortTermMinTimeDiff;
		if (shortTermMinTimeDiffSample == null)
		{
			// no sufficient samples
			return;
		}
		
		long now = System.nanoTime();
		
		Sample removed;
		// When the ring is full, the slot about to be overwritten is first taken out of the
		// running sums and the count.
		longTermSamplesIndex = (longTermSamplesIndex + 1) % longTermSamplesRequiredSize;
		if (longTermSamplesActualSize >= longTermSamplesRequiredSize)
		{
			removed = longTermSamples[longTermSamplesIndex];
			long removedX = removed.nanoTime;
			long removedY = removed.value;
			xSum -= removedX;
			ySum -= removedY;
			xySum -= (double) removedX * removedY;
			x2Sum -= (double) removedX * removedX;
			longTermSamplesActualSize--;
		}
		
		// linear regressions method
		double slope = (longTermSamplesActualSize * xySum - xSum * ySum) / (longTermSamplesActualSize * x2Sum - xSum * xSum);
		double intercept = (ySum - slope * xSum) / longTermSamplesActualSize;
		double nextPredictedDiff = slope * now + intercept;

		longTermDiffIndex = (longTermDiffIndex + 1) % longTermDiffRequiredSize;
		longTermDiff[longTermDiffIndex] = (shortTermMinTimeDiffSample - nextPredictedDiff);
		
		// Raised only when all five residuals are nonzero and at least longTermDiffLimitNanos;
		// there is no latch, so it repeats every cycle while that holds.
		boolean persistentHighLatencySituationReached = true;
		for (int i = 0; i < longTermDiffRequiredSize; ++i)
		{
			int index = (longTermDiffIndex + i) % longTermDiffRequiredSize;
			if (longTermDiff[index] == 0 || longTermDiff[index] < longTermDiffLimitNanos)
			{
				persistentHighLatencySituationReached = false;
				break;
			}
		}
		if (persistentHighLatencySituationReached)
		{
			feedHandler.getListeners().feedErrorsListeners.persistentHighLatencyReached(feedHandler.getFeedHandlerType());
		}

		longTermSamples[longTermSamplesIndex] = new Sample(now, shortTermMinTimeDiffSample);
		
		longTermSamplesActualSize++;
		xSum += now;
		ySum += shortTermMinTimeDiffSample;
		xySum += (double) now * shortTermMinTimeDiffSample;
		x2Sum += (double) now * now;
	}
	
	/**
	 * Time-stamped value: a per-message offset in the short-term window, or a window minimum in
	 * the long-term ring.
	 */
	private static class Sample
	{
		public final long nanoTime;
		public final long value;
		
		public Sample(long nanoTime, long value)
		{
			this.nanoTime = nanoTime;
			this.value = value;
		}
		
		@Override
		public String toString()
		{
			return "nanoTime=" + nanoTime + ", value=" + value;
		}
	}
}
