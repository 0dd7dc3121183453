/*
 * Runs blocking loops that drain a native result queue and hand each polled message to an
 * OmnetBroadcastParser, one loop for the feed and one for the OMS connection. Each loop waits in
 * sleepUntilNewEvent, reads the queue's head and tail, walks the ring of entries from head to
 * tail, parses every result in each entry, then writes the head back. A loop runs while the
 * IsConnectedIfc reports connected and ends when the native side clears continueToPoll; the feed
 * loop then also reports the disconnect and asks the shared reconnect manager to reconnect. On
 * exit each loop clears continueToPoll itself.
 */
package com.dorrovan.mmm.api.omnet.common;

import com.dalrolio.capital.model.exception.PlatformException;
import com.jniwrapper.Pointer;
import com.dorrovan.mmm.api.omnet.OmnetReconnect;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingDataFeed;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingDataOMS;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingEntryFeed;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingEntryOMS;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingResult;
import com.dorrovan.mmm.api.omnet.omnetapi.OmnetAPIServices;
import com.dorrovan.mmm.utils.PlatformUIUtils;

/***
 * This class is responsible to the polling thread of Omnet feed and OMS addressing. 
 * It receives a parser with Omnet messages, and handle the results properly.
 * The Oms and Feed handler have each their own polling thread.
 */
public class OmnetPollingHelper {

    public static final int maxPollingResponseSize = 64000;
    public static final int maxPollingQueueSizeFeed = 512;
    public static final int maxPollingQueueSizeOMS = 512;
    public static final int maxResultsPerPollFeed = 128;
    public static final int maxResultsPerPollOMS = 128;
    public static final int bo5ItemsPoolSize = 32;

    /**
     * Shared by every feed loop; it receives the connection object whose feed stopped.
     */
    private static OmnetReconnect reconnectManager = new OmnetReconnect();

    /**
     * Blocks the calling thread until the connection drops or an error escapes, so it needs a
     * thread of its own.
     */
    public static void startPollingFeed(Pointer.Void sgxState, OmnetBroadcastParser parser, IsConnectedIfc connected) {

        OmnetPollingDataFeed omnetPollingDataFeed = OmnetAPIServices.startPollingFeed(sgxState);

        try {
            while (connected.isConnected()) {
                // A zero flag means the native side stopped polling; the connection is marked down
                // before the reconnect request so this loop does not go on.
                if (omnetPollingDataFeed.continueToPoll.getValue() == 0) {
                    connected.setConnected(false);
                    PlatformUIUtils.reportFatalMsg("Omnet "+connected.getName() + " is disconnected");
                    reconnectManager.reconnect(connected);
                    break;
                }

                // The stop flag is checked before this wait, so a stop during the wait is noticed
                // only after the next wake-up and one more drain.
                OmnetAPIServices.sleepUntilNewEvent(sgxState);

                // Head and tail are read once per wake-up, so entries added after this read wait
                // for the next pass.
                int resultsHead = (int) omnetPollingDataFeed.resultsHead.getValue();
                int resultsTail = (int) omnetPollingDataFeed.resultsTail.getValue();

                while (resultsHead != resultsTail) {

                    OmnetPollingEntryFeed o = (OmnetPollingEntryFeed) (omnetPollingDataFeed.pollResultArr.getElement(resultsHead));

                    int resultsLen = (int) o.resultsLen.getValue();
                    for (int i = 0 ; i < resultsLen ; i++) {
                        OmnetPollingResult result = (OmnetPollingResult)(o.pollResultArr.getElement(i));
                        // A failure in one message is reported and skipped so the rest of the
                        // batch and the queue keep moving.
                        try {
                            parser.parseBroadcast(result);
                        } catch (Exception e) {
                            PlatformUIUtils.reportFatalMsg(connected.getName() + " polling thread occurred and error parsing a message, report to a programmer", e);
                        }
                    }

                    // The wrap assumes the native ring holds exactly maxPollingQueueSizeFeed
                    // entries. Example: head 510 and tail 2 visit 510, 511, 0 and 1, leaving head
                    // at 2.
                    resultsHead = resultsHead == (maxPollingQueueSizeFeed - 1) ? 0 : resultsHead + 1;
                }

                // the queue head is advanced only once, after the whole batch was handled
                omnetPollingDataFeed.resultsHead.setValue(resultsHead);
            }
        } catch (Exception e) {
            // Any other failure stops native polling and rethrows as PlatformException, ending the
            // thread.
            PlatformUIUtils.reportFatalMsg(connected.getName() + " polling thread occurred and error - close the application", e);
            omnetPollingDataFeed.continueToPoll.setValue(0);
            throw new PlatformException("Error in polling thread", e);
        }

        // Reached on a normal exit, when isConnected turns false or the stop flag was seen.
        omnetPollingDataFeed.continueToPoll.setValue(0);
    }

    /**
     * Same queue walk as the feed loop, but a cleared stop flag only marks the connection down,
     * with no report and no reconnect.
     */
    public static void startPollingOMS(Pointer.Void sgxState, OmnetBroadcastParser parser, IsConnectedIfc connected) {

        OmnetPollingDataOMS omnetPollingDataOMS = OmnetAPIServices.startPollingOMS(sgxState);

        try {

            while (connected.isConnected()) {
                if (omnetPollingDataOMS.continueToPoll.getValue() == 0) {
                    connected.setConnected(false);
                    break;
                }
                else {OmnetAPIServices.sleepUntilNewEvent(sgxState);}

                int resultsHead = (int) omnetPollingDataOMS.resultsHead.getValue();
                int resultsTail = (int) omnetPollingDataOMS.resultsTail.getValue();


                while (resultsHead != resultsTail) {
                    OmnetPollingEntryOMS o = (OmnetPollingEntryOMS) (omnetPollingDataOMS.pollResultArr.getElement(resultsHead));

                    int resultsLen = (int) o.resultsLen.getValue();
                    for (int i = 0 ; i < resultsLen ; i++) {
                        OmnetPollingResult result = (OmnetPollingResult)(o.pollResultArr.getElement(i));
                        try {
                            parser.parseBroadcast(result);
                        } catch (Exception e) {
                            PlatformUIUtils.reportFatalMsg(connected.getName() + " polling thread occurred and error parsing a message, report to a programmer", e);
                        }
                    }
                    // Wraps at maxPollingQueueSizeOMS by the same rule as the feed loop.
                    resultsHead = resultsHead == (maxPollingQueueSizeOMS - 1) ? 0 : resultsHead + 1;
                }

                // As in the feed loop, the head is written only after the whole batch is handled.
                omnetPollingDataOMS.resultsHead.setValue(resultsHead);
            }
        }  catch (Exception e) {
            PlatformUIUtils.reportFatalMsg(connected.getName() + " polling thread occurred and error - close the application", e);
            omnetPollingDataOMS.continueToPoll.setValue(0);
            throw new PlatformException("Error in polling thread", e);
        }

        omnetPollingDataOMS.continueToPoll.setValue(0);
    }

    /**
     * Connection hooks for the loops: getName labels reports, isConnected keeps a loop alive and
     * setConnected(false) is called when the native side stops.
     */
    public interface IsConnectedIfc {
        String getName();
        boolean isConnected();
        void setConnected(boolean connected);
        void reconnect();
    }
}
