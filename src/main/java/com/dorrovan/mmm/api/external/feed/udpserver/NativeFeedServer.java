/*
 * Runs a standalone relay that forwards UDP multicast groups to other multicast groups, reading
 * two group lists, market data and fix data, from NativeFeedsServerProperties. The constructor
 * parses each list into models and starts one UDPMulticastToMulticastServer per entry. main then
 * calls scheduleShutdown, which arms two independent timers. The market-data servers are stopped
 * at a configured time of day and the process exits; the fix-data servers are stopped after a
 * configured lifetime. The two server arrays are the state shared by construction, the timer
 * callbacks and the failure paths.
 */
package com.dorrovan.mmm.api.external.feed.udpserver;

import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.proxy.udp.UDPMulticastToMulticastServer;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Date;

import javolution.text.TypeFormat;

import org.apache.log4j.xml.DOMConfigurator;

public class NativeFeedServer {

    /**
     * Assigned in the constructor and later read by the timer callbacks and the error paths.
     */
    private UDPMulticastToMulticastServer[] marketServers = new UDPMulticastToMulticastServer[0];
    private UDPMulticastToMulticastServer[] fixDataServers = new UDPMulticastToMulticastServer[0];

    public static void main(String[] args) {

        // Logging is configured from a relative path, so the process must be started from the
        // directory holding log4j.xml, and likewise NativeFeedsServer.properties, which the
        // properties class also loads by a relative path.
        String log4jPath = "./log4j.xml";
        DOMConfigurator.configure(log4jPath); // start logging
        NativeFeedServer multicastFeedServer = new NativeFeedServer();

        // A startup failure surfaces as an IllegalStateException from the constructor, so shutdown
        // is scheduled only once both server sets are running.
        multicastFeedServer.scheduleShutdown();
    }

    public NativeFeedServer() {
        try {
            UDPMulticastToMulticastServer.MulticastToMulticastModel[] marketModels =
                    createModels(NativeFeedsServerProperties.getInstance().getMarketDataIPAndPorts());
            // Servers are created only if parsing succeeds; after an IOException an array not yet
            // assigned stays empty and a later shutdown over it stops nothing.
            marketServers = UDPMulticastToMulticastServer.initModels(marketModels);

            UDPMulticastToMulticastServer.MulticastToMulticastModel[] fixDataModels =
                    createModels(NativeFeedsServerProperties.getInstance().getFixDataIPAndPorts());
            fixDataServers = UDPMulticastToMulticastServer.initModels(fixDataModels);
        }
        catch (IOException ex) {
            // Startup fails if any forwarding socket cannot be opened; servers already started are stopped.
            shutdownFeeds(marketServers);
            throw new IllegalStateException("Could not start multicast to multicast forwarding", ex);
        }
    }

    /**
     * Parses a list such as "A/5000/B/6000;C/5001/D/6001" into two models. Entries are split on
     * ';' and each entry on '/', giving source address, source port, sender address and sender
     * port. An entry with fewer than four fields throws ArrayIndexOutOfBoundsException, and a
     * non-numeric port fails in TypeFormat.parseInt.
     */
    private static UDPMulticastToMulticastServer.MulticastToMulticastModel[] createModels(String groups) {
        String[] groupsArr = groups.split(";");
        UDPMulticastToMulticastServer.MulticastToMulticastModel[] models =
                new UDPMulticastToMulticastServer.MulticastToMulticastModel[groupsArr.length];
        int i = 0;
        for (String group : groupsArr) {
            String[] addressAndPort = group.split("/");
            String address = addressAndPort[0];
            int port = TypeFormat.parseInt(addressAndPort[1]);
            // The interface properties are read again for every entry, but every entry gets the
            // same pair. The first address is bound with networkInterface and the sender address
            // with senderNetworkInterface, each resolved to a NetworkInterface through
            // SelectNetDriver.
            String bindAddr = NativeFeedsServerProperties.getInstance().getNetworkInterface();
            String senderBindAddr = NativeFeedsServerProperties.getInstance().getSenderNetworkInterface();
            String senderAddress = addressAndPort[2];
            int senderPort = TypeFormat.parseInt(addressAndPort[3]);
            UDPMulticastToMulticastServer.MulticastToMulticastModel model =
                    new UDPMulticastToMulticastServer.MulticastToMulticastModel(
                            new InetSocketAddress(address, port), new InetSocketAddress(senderAddress, senderPort), bindAddr,
                            SelectNetDriver.getInst(bindAddr).getNetworkInterface(), SelectNetDriver.getInst(senderBindAddr).getNetworkInterface());
            models[i++] = model;
        }
        return models;
    }

    /**
     * Market-data scheduling runs first, so if it throws, fix-data shutdown is never scheduled. An
     * IllegalArgumentException from either step stops both server sets, calls Stuff.zzz(500L) and
     * exits with status 1.
     */
    public void scheduleShutdown() {
        try {
            scheduleShutdownMarketDataAndSystemExit();
            scheduleShutdownFixData();
        }
        catch (IllegalArgumentException e) {
            shutdownFeeds(marketServers);
            shutdownFeeds(fixDataServers);
            Stuff.zzz(500L);
            System.exit(1);
        }
    }

    /**
     * Uses an absolute time, the Date's epoch milliseconds, unlike the fix-data timer. Exiting
     * here ends the whole process, including any fix-data servers still running.
     */
    private void scheduleShutdownMarketDataAndSystemExit() {
        Date shutdownDate = NativeFeedsServerProperties.getInstance().getRecorderGroupsTimeToShutdown();
        TimeEventScheduler.signupSubject(new TimeEventSubject() {
            @Override
            public void timeEventHappened() {
                shutdownFeeds(marketServers);
                System.exit(0);
            }
        }, shutdownDate.getTime());
    }

    private void scheduleShutdownFixData() {
        // This is a relative delay in milliseconds. With the default of 120 minutes, the fix-data
        // servers stop 7,200,000 ms after scheduling, and the process does not exit.
        long timeToLive = NativeFeedsServerProperties.getInstance().getRecorderRefGroupsTimeToLive();
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                shutdownFeeds(fixDataServers);
            }
        }, timeToLive);
    }

    /**
     * Calls stop on each server in array order; an empty array does nothing.
     */
    private static void shutdownFeeds(UDPMulticastToMulticastServer[] servers) {
        for (UDPMulticastToMulticastServer server : servers) {
            server.stop();
        }
    }
}
