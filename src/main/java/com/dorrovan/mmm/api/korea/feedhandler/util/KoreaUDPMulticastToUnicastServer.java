/*
 * Standalone forwarder that relays each configured Korea multicast group to a unicast address on
 * the configured network interface. The port is shifted by the same offset property that
 * KoreaLiveUnicastFeed reads. The constructor builds one model per market-data and fix-data group
 * and hands each list to UDPMulticastToUnicastServer.initModels. main then schedules shutdown: the
 * fix-data servers stop after a time to live, and at the configured shutdown date the market-data
 * servers stop and the process exits.
 */
package com.dorrovan.mmm.api.korea.feedhandler.util;

import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.proxy.udp.UDPMulticastToUnicastServer;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Date;

import javolution.text.TypeFormat;

import org.apache.log4j.xml.DOMConfigurator;

public class KoreaUDPMulticastToUnicastServer {
	
	private static final int koreaUnicastPortOffset = KoreaGlobalProperties.getInstance().getKoreaUnicastPortOffset();
	private UDPMulticastToUnicastServer[] marketServers;
	private UDPMulticastToUnicastServer[] fixDataServers;
	
	
	public static void main(String[] args) {
    	DOMConfigurator.configure("./log4j.xml");
    	KoreaUDPMulticastToUnicastServer koreaMU = new KoreaUDPMulticastToUnicastServer();
    	koreaMU.scheduleShutdown();
    }
	
	public KoreaUDPMulticastToUnicastServer(){
		try {
			
			//market data
			UDPMulticastToUnicastServer.MulticastToUnicastModel[] marketModels = createModels(KoreaGlobalProperties.getInstance().getMarketDataIPAndPorts());
			this.marketServers = UDPMulticastToUnicastServer.initModels(marketModels);
			
			UDPMulticastToUnicastServer.MulticastToUnicastModel[] fixDataModels = createModels(KoreaGlobalProperties.getInstance().getFixDataIPAndPorts());
			this.fixDataServers = UDPMulticastToUnicastServer.initModels(fixDataModels);
		} catch (IOException ex) {
			// Startup fails if any forwarding socket cannot be opened; servers already started are stopped.
			if (this.marketServers != null)
				shutdownFeeds(this.marketServers);
			// Rethrown as an unchecked exception, so main stops before scheduleShutdown is
			// reached.
			throw new IllegalStateException("Could not start multicast to unicast forwarding", ex);
		}
	}


	/**
	 * For example, the entry "group/5000" with an offset of 100 gives a model from the group at
	 * port 5000 to the network interface IP at port 5100. It uses the interface that
	 * SelectNetDriver finds for that IP. An entry with no "/" or a non-numeric port throws.
	 */
	private static UDPMulticastToUnicastServer.MulticastToUnicastModel[] createModels(String groups) {
		String[] groupsArr = groups.split(";");
		UDPMulticastToUnicastServer.MulticastToUnicastModel[] models = new UDPMulticastToUnicastServer.MulticastToUnicastModel[groupsArr.length];
		int i = 0;
		for (String group : groupsArr) {
			String[] addressAndPort = group.split("/");
			String address = addressAndPort[0];
			int port = TypeFormat.parseInt(addressAndPort[1]);
			String bindAddr = KoreaGlobalProperties.getInstance().getNetworkInterfaceIP();
			UDPMulticastToUnicastServer.MulticastToUnicastModel model = new UDPMulticastToUnicastServer.MulticastToUnicastModel(
					new InetSocketAddress(address, port),
					new InetSocketAddress(bindAddr, (port + koreaUnicastPortOffset)),
					bindAddr,
					SelectNetDriver.getInst(bindAddr).getNetworkInterface());
			models[i++] = model;
		}
		return models;
	}
	
	public void scheduleShutdown() {
        try {
        	scheduleShutdownMarketDataAndSystemExit();
        	scheduleShutdownFixData();
        } catch (IllegalArgumentException e) {
            // If either scheduling call throws IllegalArgumentException, both sets of servers are
            // stopped, and the process exits with status 1 after a 500 ms pause.
            shutdownFeeds(marketServers);
            shutdownFeeds(fixDataServers);
            Stuff.zzz(500L);
            System.exit(1);
        }
    }

    private void scheduleShutdownMarketDataAndSystemExit() {
        Date shutdownDate = KoreaGlobalProperties.getInstance().getRecorderGroupsTimeToShutdown();
        TimeEventScheduler.signupSubject(new TimeEventSubject() {
            @Override
            public void timeEventHappened() {
            	// Only the market-data servers are stopped here; any fix-data servers still
            	// running end with the process at exit.
            	shutdownFeeds(marketServers);
                System.exit(0);
            }
        }, shutdownDate.getTime());
    }

    private void scheduleShutdownFixData() {
        long timeToLive = KoreaGlobalProperties.getInstance().getRecorderRefGroupsTimeToLive();
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
            	// Fix-data servers stop after the configured time to live, while the market-data
            	// servers keep running until the shutdown date.
            	shutdownFeeds(fixDataServers);
            }
        }, timeToLive);
    }
    
    private static void shutdownFeeds(UDPMulticastToUnicastServer[] feeds) {
        for (UDPMulticastToUnicastServer feed : feeds)
        	feed.stop();
    }
	

}
