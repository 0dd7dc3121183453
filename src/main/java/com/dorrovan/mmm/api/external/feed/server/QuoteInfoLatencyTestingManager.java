/*
 * Collects quote latency records from any thread into a locked queue and writes them as CSV rows
 * to a file owned by each instance. The constructor truncates the file and writes the header. A
 * global-timer task then periodically drains the queue and appends the rows, while addQuote() only
 * enqueues under the lock. The sender and receiver roles differ only in the file name.
 */
package com.dorrovan.mmm.api.external.feed.server;

import com.dorrovan.mmm.api.external.feed.client.delta.ClientDeltaParser;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class QuoteInfoLatencyTestingManager {

    /**
     * Filled by addQuote and drained by dumpQuotesToFile, both while holding lock.
     */
    public Queue<QuoteInfoForLatencyTestings> quotesQueue = new LinkedList<QuoteInfoForLatencyTestings>();

    private String filename = null;
    private final String DELIM = ",";
    private static final Logger log = Logger.getLogger(ClientDeltaParser.class);
    boolean isSender;
    private ReentrantLock lock;
    /**
     * Both clocks are captured together at construction, so nanoTime readings can be anchored to
     * wall-clock time in addQuote.
     */
    private long startNano = System.nanoTime();
    private long startMilli = System.currentTimeMillis();

    public QuoteInfoLatencyTestingManager(boolean isSend) {
        isSender = isSend;
        // The stamp in the name has minute resolution, so instances with the same role created in
        // the same minute share one file, and the later constructor truncates it.
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd_HH_mm");
        Date date = new Date();
        if (isSender) {
            filename = "quotesOutputFileSender" + dateFormat.format(date) + ".csv";
        }
        else {
            filename = "quotesOutputFileReceiver" + dateFormat.format(date) + " .csv";
        }

        // The dump task is scheduled on the global timer with 30000 as both timer arguments.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            public void onTimer() {
               dumpQuotesToFile();
            }
        }, 30000, 30000);

        try {
            // Opening with append set to false empties any existing file, so the header is always
            // the first line. A failure here is only logged, and later dumps still try to append
            // to the same name.
            FileWriter fw = new FileWriter(filename, false);

            String sb = "ourSeqNum" + DELIM +
                    "xngSeqNum"  + DELIM +
                    "barakMillis" + DELIM +
                    "barakNanos" + DELIM +
                    "currentMillis" + DELIM +
                    "currentNanos" + DELIM +
                    "xngMilli" + DELIM +
                    "mktId" + DELIM +
                    "change" + DELIM +
                    "side" + DELIM +
                    "price" + DELIM +
                    "amount" + "\n";

            fw.write(sb);
            fw.close();
        }
        catch (Exception e) {
            log.error("can not open file quotes output");
        }
        lock = new ReentrantLock();
    }

    private void dumpQuotesToFile() {
        try {
            FileWriter fw = new FileWriter(filename, true);

            String sb = "";
            boolean hasData = false;
            Queue<QuoteInfoForLatencyTestings> tmpQueue = new LinkedList<QuoteInfoForLatencyTestings>();

            // get a copy of the buffer for thread safety
            try {
                // Moves the entries out while holding the lock, so the file writing below does not
                // block addQuote.
                lock.lock();
                tmpQueue.addAll(quotesQueue);
                quotesQueue.clear();
            } finally {
                lock.unlock();
            }

            // Rows follow the header's column order and are joined into one string, which is
            // written only when at least one row was drained.
            for (QuoteInfoForLatencyTestings q = tmpQueue.poll();
                 q != null;
                 q = tmpQueue.poll()) {

                hasData = true;
                sb += q.ourSequenceNumber + DELIM +
                        q.exchangeSequenceNumber      +DELIM +
                        q.barakMilli                  +DELIM +
                        q.barakNano                   +DELIM +
                        q.currentMilli                + DELIM +
                        q.currentNano                 + DELIM +
                        q.exchangeMillis              + DELIM +
                        q.marketId                    + DELIM +
                        q.changeType                  + DELIM +
                        q.side                        + DELIM +
                        q.price                       + DELIM +
                        q.amount + "\n";
            }

            if (hasData) {
                fw.write(sb);
            }

            fw.close();
        } catch (Exception e) {
            log.error("dumpQuotesToFile " + "Could not write last sequence number to a file " + e);
        }
    }

    public void addQuote(BarakTimestamp barakTimestamp, MarketAPIMarketDelta delta)
    {
        long currentNano = System.nanoTime();
        // Adds the elapsed nanoseconds to the starting wall clock scaled to nanoseconds; for
        // example, startMilli 1000 and 5000000 elapsed nanoseconds give 1005000000.
        long currentMilli = currentNano - startNano + startMilli * 1000000;
        QuoteInfoForLatencyTestings q = new QuoteInfoForLatencyTestings(barakTimestamp, delta, currentNano, currentMilli);
        try {
            lock.lock();
            quotesQueue.add(q);
        }
        finally {
            lock.unlock();
        }
    }
}
