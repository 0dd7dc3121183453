/*
 * Replays a recording and stops it around market events saved by MarketEventsDetector. The
 * constructor reads that day's CSV file and takes the first column as an event time in epoch
 * milliseconds. It switches playback to no-sleep, then schedules a timer task millisBack before
 * each event that pauses playback and turns no-sleep off. Each event's start is also queued as a
 * relative nanosecond time. Once the feed's last time reaches the head of that queue, large trades
 * or top-layer quote changes pause the recording. The two play modes push and pop queue entries.
 */
package com.dorrovan.mmm.utils.research;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MarketEventsPlayer implements TickerChangeListener, RawBidAskChangeListener {
    protected static final Logger log = Logger.getLogger(MarketEventsPlayer.class);

    /**
     * Thresholds are read once from global properties when the class loads.
     */
    private static final int millisBack = GlobalProperties.getInstance().getMarketEventsPlayerMillisBack();
    private static final int maxTCLayer = GlobalProperties.getInstance().getMarketEventsPlayerMaxTCLayer();
    private static final int minTCAmount = GlobalProperties.getInstance().getMarketEventsPlayerMinTCAmount();
    private static final int minTickerAmount = GlobalProperties.getInstance().getMarketEventsPlayerMinTickerAmount();

    /**
     * Window start times on the relative nanosecond clock, in file order. Only the head entry is
     * ever compared against the feed time.
     */
    private Header<Long> marketPauseStartTime = new Header<Long>();

    private RecordingsManager recordingsManager;


    public MarketEventsPlayer(Date recordingDate, RecordingsManager recordingsManager) {
        this.recordingsManager = recordingsManager;
        String filePath = MarketEventsDetector.generateFileName(recordingDate);

        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath));
            // The header row is discarded. A file with no further rows leaves marketEvents empty
            // and ends in the "no market events" exception.
            String line = bufferedReader.readLine(); // skip headlines
            Header<Long> marketEvents = new Header<Long>();

            while ((line = bufferedReader.readLine()) != null) {
                String[] split = line.split(",");
                // Only the first field is parsed. A non-numeric value throws and is reported below
                // as a read failure.
                marketEvents.addLast(Long.parseLong(split[0]));
            }

            if (!marketEvents.isEmpty()) {
                // Set before the tasks are scheduled, so playback runs without sleeping until the
                // first event task fires.
                recordingsManager.setNoSleep(true);

                for (Node<Long> n = marketEvents.next(); n.isNotHeader(); n = n.next()) {
                    dispatchPauseRecordingTask(n.value);
                }
            } else {
                throw new PlatformException("file " + filePath + " contains no market events!");
            }
        } catch (PlatformException pe) {
            throw pe;
        } catch (Exception e) {
            throw new PlatformException("Could not read from file " + filePath, e);
        }
    }

    @Override
    public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
        if (isInEventTimeWindow()) {
            // The comparison is strict, so a trade exactly equal to minTickerAmount does not pause
            // playback.
            if (ticker.getAmount() > minTickerAmount) {
                recordingsManager.pause();
            }
        }
    }

    @Override
    public void bidChanged(Tradable tradable, BarakTimestamp timestamp, QuoteAction quoteAction, int layerChanged, float changedPrice, int changedAmount, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
        handleRawBidAsk(oldQuotes, newQuotes);
    }

    /**
     * These overloads do nothing. Only the overloads that carry layer details can trigger a pause.
     */
    @Override
    public void bidChanged(Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {

    }

    @Override
    public void askChanged(Tradable tradable, BarakTimestamp timestamp, QuoteAction quoteAction, int layerChanged, float changedPrice, int changedAmount, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
        handleRawBidAsk(oldQuotes, newQuotes);
    }

    @Override
    public void askChanged(Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {
    }

    private void handleRawBidAsk(NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
        if (isInEventTimeWindow()) {
            // Both arrays must hold at least maxTCLayer quotes. The loop stops at the first layer
            // whose price changed or whose amount moved by at least minTCAmount. For example, with
            // minTCAmount 10, a change from 50 to 42 is ignored, but a change from 50 to 40
            // pauses.
            for (int layer = 0; layer < maxTCLayer; layer++) {
                NativeQuote newQuote = newQuotes[layer];
                NativeQuote oldQuote = oldQuotes[layer];
                if (oldQuote.price != newQuote.price || Math.abs(oldQuote.amount - newQuote.amount) >= minTCAmount) {
                    recordingsManager.pause();
                    break;
                }
            }
        }
    }

    private boolean isInEventTimeWindow() {
        // False when there is no manager or no queued start. Otherwise true once the feed's last
        // nanosecond time reaches the head entry.
        return (recordingsManager == null || marketPauseStartTime.isEmpty()) ? false : recordingsManager.s().feedState.lastTimeNano >= marketPauseStartTime.next().value;
    }

    private void dispatchPauseRecordingTask(final long eventTime) {
        // Distance in nanoseconds from now to the event minus millisBack, added to the current
        // relative time. For example, with millisBack 2000 and an event 5000 ms after the current
        // market time, delta is 3000 ms, which is 3,000,000,000 ns ahead of rtp now.
        long delta = TimeUnit.MILLISECONDS.toNanos(eventTime - millisBack) - MarketTimeManager.instance.getMarketTimeNanos();
        long eventNanoTime = MarketTimeManager.instance.rtp.getRelativeTimeInNanos() + delta;
        marketPauseStartTime.addLast(eventNanoTime);
        // The timer is scheduled by this formatted time of day rather than by a nanosecond value.
        final String timeDate = DateUtils.getTimeDate(eventTime - millisBack, DateUtils.fullTimeFormat);

        GlobalTimer.getInstance().scheduleTaskAtTime(new ScheduledTask() {
            @Override
            public void onTimer() {
                recordingsManager.pause();
                recordingsManager.setNoSleep(false);
                PlatformUIUtils.reportInfoMsg(DateUtils.getFullTime() + " - Reached MarketEvent at " + timeDate + " (" + eventTime + ")");
            }
        }, timeDate);
    }

    public void playRecordingSlowMode() {
        // Pushes the current feed time onto the front, so the event window opens at once and
        // trades or quote changes start pausing playback.
        marketPauseStartTime.addFirst(recordingsManager.s().feedState.lastTimeNano);
        recordingsManager.setNoSleep(false);
        recordingsManager.pause();
    }

    public void playRecordingRegularMode() {
        if (!marketPauseStartTime.isEmpty()) {
            // Drops the head entry, which is either the one pushed by slow mode or the event just
            // reached.
            marketPauseStartTime.next().remove();
        }

        // No-sleep is switched back on only when no event remains or the next one is still ahead
        // of the feed.
        if (marketPauseStartTime.isEmpty() || recordingsManager.s().feedState.lastTimeNano < marketPauseStartTime.next().value) {
            recordingsManager.setNoSleep(true);
        }

        recordingsManager.pause();
    }

}
