/*
 * Runs a standalone recorder for the FNX feed. main configures log4j from ./log4j.xml, registers a
 * timed shutdown and then starts the recorder. start connects the FNXRecorderFeed with this object
 * as its connection listener and runs the feed's parse task on its own thread. Once connected,
 * connected() sends one request per configured symbol and source, and each reply is handed to the
 * feed's audit.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed.recorder;

import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXMessage;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXQueryReplyListener;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class FNXRecorder implements ConnectionListener {
    private static final Logger log = Logger.getLogger(FNXRecorder.class);

    private final FNXRecorderFeed feed = new FNXRecorderFeed();

    /**
     * symbols, l1Sources and l2Sources are parallel arrays: entry i of each source array belongs
     * to symbols[i]. Both source arrays therefore need at least as many entries as symbols, or
     * connected() throws ArrayIndexOutOfBoundsException.
     */
    private final String[] symbols = GlobalProperties.getInstance().getFNXRecorderSymbols();
    private final String[] l1Sources = GlobalProperties.getInstance().getFNXRecorderL1Sources();
    private final String[] l2Sources = GlobalProperties.getInstance().getFNXRecorderL2Sources();

    public void start() throws IOException {
        feed.connect(this);
        new Thread(feed.getParseFeedTask(), "FNXListener").start();
    }

    public void stop() throws IOException {
        try {
            feed.disconnect();
        } finally {
            feed.closeFiles();
        }
    }

    @Override
    public void connected() {
        // One listener is shared by every request, and its only job is to record the reply.
        FNXQueryReplyListener replyListener = new FNXQueryReplyListener() {
            @Override
            public boolean replyReceived(FNXMessage msg) {
                feed.auditReply(msg);

                return false;
            }
        };

        for (int i = 0; i < symbols.length; i++) {
            String symbol = symbols[i];

            String l1Source = l1Sources[i].trim();
            String l2Source = l2Sources[i].trim();
            
            // A source that is blank after trimming skips that request. An IOException on one
            // request is logged and the loop goes on to the next.
            if (!l1Source.isEmpty()) {
	            try {
	                feed.request(l1Source, symbol, replyListener);
	            } catch (IOException ex) {
	                log.error(ex, ex);
	            }
            }
            
            if (!l2Source.isEmpty()) {
	            try {
	                // 'b' + symbol is String concatenation, so for symbol ABC the level 2 request
	                // asks for bABC.
	                feed.request(l2Source, 'b' + symbol, replyListener);
	            } catch (IOException ex) {
	                log.error(ex, ex);
	            }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        DOMConfigurator.configure("./log4j.xml");

        FNXRecorder recorder = new FNXRecorder();

        scheduleTimedRecorderShutdown(recorder);

        recorder.start();
    }

    private static void scheduleTimedRecorderShutdown(final FNXRecorder recorder) {
        Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
        TimeEventScheduler.signupSubject(new TimeEventSubject() {
            @Override
            public void timeEventHappened() {
                try {
                    recorder.stop();
                } catch (IOException ex) {
                }
                // The exit runs whether or not stop threw an IOException, which is dropped.
                System.exit(0);
            }
        }, shutdownDate.getTime());
    }
}
