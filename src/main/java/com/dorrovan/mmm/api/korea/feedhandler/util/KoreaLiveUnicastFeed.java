/*
 * Receives one Korea UDP group as unicast datagrams and hands each to a MessageHandler.
 * createFeeds parses an "address/port;..." list, shifts each port by the configured offset, and
 * builds a feed aimed at the network interface IP at that port. connect opens a socket and sends
 * an empty datagram there; the FeedTask then reads datagrams on that socket into one reused buffer
 * until disconnect clears reading or the socket closes. If the loop ends while reading is still
 * set, the feed disconnects and schedules delayed reconnects up to a configured count. Static
 * helpers schedule timed shutdowns of the fix-data and market-data feeds.
 */
package com.dorrovan.mmm.api.korea.feedhandler.util;

import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Date;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class KoreaLiveUnicastFeed {

    protected static final Logger log = Logger.getLogger(KoreaLiveUnicastFeed.class);

    /**
     * Each feed has one task instance, and reconnect starts a new thread on this same instance.
     */
    private final Runnable parseFeedTask = new FeedTask();    
    private final java.net.InetSocketAddress unicastServer;    
    private DatagramSocket socket = null;
    private MessageHandler handler = null;    
    /**
     * Set when a FeedTask run starts and cleared by disconnect; the task's finally block
     * reconnects only while it is still set.
     */
    private boolean reading = false;
    
    private final int maxNoOfReconnects = KoreaGlobalProperties.getInstance().getNoOfReconnects();
    private final long delayBetweenReconnects = KoreaGlobalProperties.getInstance().getDelayBetweenReconnects();
    
    private static final int koreaUnicastPortOffset = KoreaGlobalProperties.getInstance().getKoreaUnicastPortOffset();
    
    /**
     * Incremented before the limit check in reconnect, so with maxNoOfReconnects of 3 only
     * attempts numbered 2 and 3 are scheduled. Nothing in this class resets it.
     */
    private int noOfReconnects = 1;
    
    public interface MessageHandlerFactory {
        MessageHandler create(boolean fixData, String multicastAdress, int unicastPort, int originalMulticastPort);
    }

    public static KoreaLiveUnicastFeed[] createFeeds(boolean fixData, String groups, MessageHandlerFactory handlerFactory) {
        String[] groupsArr = groups.split(";");
        KoreaLiveUnicastFeed[] recorders = new KoreaLiveUnicastFeed[groupsArr.length];
        int i = 0;
        for (String group : groupsArr) {
            String[] addressAndPort = group.split("/");
            String originalMulticastAddress = addressAndPort[0];
            int originalMulticastPort = TypeFormat.parseInt(addressAndPort[1]);
            // For example, "host/5000" with an offset of 100 gives unicast port 5100, and the
            // factory receives "host", 5100 and 5000.
            int port = originalMulticastPort + koreaUnicastPortOffset;
            recorders[i++] = new KoreaLiveUnicastFeed(port, handlerFactory.create(fixData ,originalMulticastAddress, port, originalMulticastPort));
        }
        return recorders;
    }

    public static void scheduleShutdownAndExitOnFail(final KoreaLiveUnicastFeed[] feeds, final KoreaLiveUnicastFeed[] fixFeeds) {
        try {
            scheduleShutdownMarketDataAndSystemExit(feeds, fixFeeds);
            scheduleShutdownFixData(fixFeeds);
        } catch (IllegalArgumentException e) {
            // If either scheduling call throws IllegalArgumentException, every feed is
            // disconnected, which also closes its handler. The process then exits with status 1
            // after a 500 ms pause.
            log.error("Error in schedule shutdown, closing", e);
            shutdownFeeds(feeds);
            shutdownFeeds(fixFeeds);
            Stuff.zzz(500L);
            System.exit(1);
        }
    }

    private static void scheduleShutdownFixData(final KoreaLiveUnicastFeed[] feeds) {
        // Fix-data feeds close after this configured time to live, independent of the market-data
        // shutdown date.
        long timeToLive = KoreaGlobalProperties.getInstance().getRecorderRefGroupsTimeToLive();
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                log.info("Closing fix data feeds");
                shutdownFeeds(feeds);
            }
        }, timeToLive);
    }

    private static void scheduleShutdownMarketDataAndSystemExit(final KoreaLiveUnicastFeed[] feeds, final KoreaLiveUnicastFeed[] fixFeeds){
        Date shutdownDate = KoreaGlobalProperties.getInstance().getRecorderGroupsTimeToShutdown();
        TimeEventScheduler.signupSubject(new TimeEventSubject() {
            @Override
            public void timeEventHappened() {
                log.info("Closing market data feeds");
                shutdownFeeds(feeds);
                // Fix data feeds still open (their time to live not over) are closed too, so their
                // recordings are flushed before the process exits.
                for (KoreaLiveUnicastFeed fixFeed : fixFeeds) {
                    if (fixFeed.reading) {
                        shutdownFeeds(new KoreaLiveUnicastFeed[] {fixFeed});
                    }
                }
                System.exit(0);
            }
        }, shutdownDate.getTime());
    }

    private static void shutdownFeeds(KoreaLiveUnicastFeed[] feeds) {
        // A failure on one feed is logged, and the loop goes on to the next feed.
        for (KoreaLiveUnicastFeed feed : feeds)
            try {
                feed.disconnect();
            } catch (IOException e) {
                log.error("exception while disconnecting feed", e);
            }
    }

    public KoreaLiveUnicastFeed(int groupPort, MessageHandler handler) {
        // This is the address connect sends to: the configured network interface IP at the shifted
        // port.
        this.unicastServer = new InetSocketAddress(KoreaGlobalProperties.getInstance().getNetworkInterfaceIP(), groupPort);
        this.handler = handler;
    }        

    public Runnable getParseFeedTask() {
        return this.parseFeedTask;
    }

    public boolean autoInit() {
        return true;
    }

    public boolean shouldReconnect() {
        return true;
    }

    public boolean isLoggedIn() {
        return true;
    }

    public void connect() throws IOException {       
        // Each call creates a new socket, so a reconnect does not reuse the closed one. The
        // zero-length datagram is sent from the same socket that the task then reads.
        this.socket = new DatagramSocket();
        DatagramPacket packet = new DatagramPacket(new byte[0], 0, unicastServer.getAddress(), unicastServer.getPort());
        this.socket.send(packet);
    }

    public void disconnect() throws IOException {
        // Cleared first, so a FeedTask unblocked by the socket close sees it false and does not
        // reconnect.
        this.reading = false;
        try {
            if (this.socket != null)
                this.socket.close();
        } finally {
            // Placed in finally so the handler is closed even if closing the socket throws.
            this.handler.close();
        }
    }

    private class FeedTask implements Runnable {
        @Override
        public void run() {
            reading = true;
            boolean firstMessage = true;
            try {
                log.info("Starting to listen to Korea" + " - " + unicastServer.getHostName() + " / " + unicastServer.getPort());
                // 65536 bytes holds any UDP datagram. The buffer is reused for every receive, so a
                // handler must finish with it before returning.
                ByteBuffer buffer = ByteBuffer.allocate(65536);
                // Runs at the start of each run of the task, so it runs again after every
                // reconnect.
                handler.init();
                while (reading && !socket.isClosed()) {
                    buffer.clear();                    
                    DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                    socket.receive(packet);
                    // clear set the position to 0, so the limit marks the datagram's length and
                    // the handler sees exactly its bytes.
                    buffer.limit(packet.getLength());
                    if (firstMessage) {
                        firstMessage = false;
                        log.info("received first message from port " + unicastServer.getPort());
                    }
                    handler.handleMessage(buffer);
                }
            } catch (Exception e) {
                String errorMessage = "Korea" + " - " + unicastServer.getHostName() + " / " + unicastServer.getPort() + " : Exception in parse caused it to disconnect. See log for details.";
                log.error(errorMessage, e);
                PlatformEnvironment.getInstance().dispatchRecoverableMessage(errorMessage);
            } finally {
                // If reading is still set, the loop ended by an exception or a closed socket
                // rather than by disconnect. disconnect here closes the handler and clears the
                // flag before reconnecting.
                if (reading) {
                    try {
                        disconnect();
                    } catch (Exception e) {
                        log.error(e,e);
                    }
                    reconnect(KoreaLiveUnicastFeed.this, this);
                }
            }
        }
    }

    public interface MessageHandler {
        void init();
        void handleMessage(ByteBuffer msg);
        void close();
    }
       
    
    /**
     * Returns false once the attempt count passes the limit, after sending a fatal platform
     * message. Otherwise it schedules, after delayBetweenReconnects, a connect and a new thread
     * running listenTask, and returns true. A failed connect calls reconnect again, counting one
     * more attempt on this same feed.
     */
    public boolean  reconnect(final KoreaLiveUnicastFeed feed, final Runnable listenTask) {		
		this.noOfReconnects++;
		
		if ( this.noOfReconnects > this.maxNoOfReconnects ) {
			String err = "Korea could not reconnect after " + this.maxNoOfReconnects + " trys. Close the application!";
			PlatformEnvironment.getInstance().dispatchFatalMessage( err );
			log.error( err );
			return false;
		} 
				
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				try {
					feed.connect();
					
					Thread listenThread = new Thread(listenTask, "KoreaListener");
					listenThread.start();

				} catch (Exception ex) {
					log.error(
							"Error trying to reconnect to Korea Feed. Will Try again soon.",
							ex);
					reconnect(feed, listenTask);
				}
			}
		}, this.delayBetweenReconnects);
		
		return true;
	}


}
