/*
 * Tracks when a feed last delivered a message and grades the silence against settings looked up
 * for its feed handler type. The constructor reads FeedSafetySettings once: if the type is defined
 * it keeps the silence limit (multiplied by 1000 so it compares with millisecond market times) and
 * a daily start and end window; otherwise it schedules a one-off info message, and the monitor
 * answers valid on every check. messageArrived stamps the current market time, and isValid
 * measures the gap from that stamp to the market time at the moment of the check.
 */
package com.dorrovan.mmm.api.connectionmonitor.util;

import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.safetysettings.FeedSafetySettings;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.joda.time.DateTime;

public class FeedMonitor {

	public int feedMaxTimeAllowedNoMessage;
	public DateTime startTime;
	public DateTime endTime;
	/**
	 * Starts at 0, so a check inside the window before any message arrives sees a gap equal to the
	 * whole market time and reports long_delay.
	 */
	public long lastMessageTimeStamp = 0;
	
	private ConnectionMonitorableFeed feed;
	/**
	 * Fixed at construction; when false, the limit and window fields stay unset and isValid never
	 * reads them.
	 */
	private final Boolean feedDefined;
	
	public FeedMonitor(ConnectionMonitorableFeed feed) {
		this.feedDefined = FeedSafetySettings.getInstance().isFeedDefined(feed.getFeedHandlerType());
		if(this.feedDefined){
			this.feed = feed;
			this.feedMaxTimeAllowedNoMessage = FeedSafetySettings.getInstance().getFeedMaxTimeNoMessage(feed.getFeedHandlerType()) * 1000;
			startTime = FeedSafetySettings.getInstance().getStartTime(feed.getFeedHandlerType());
			endTime = FeedSafetySettings.getInstance().getEndTime(feed.getFeedHandlerType());
		}else{
			// Report the notice after a short delay
			long delay = 6000L;
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				@Override
				public void onTimer() {
					PlatformUIUtils.reportInfoMsg("NOTE: Feed Not Defined for monitoring. Hangups will not be notified");					
				}
			}, delay);
		}
	}
	
	public long getLastMessageTimeStamp() {
		return lastMessageTimeStamp;
	}
	
	public void messageArrived() {
		lastMessageTimeStamp = MarketTimeManager.instance.getMarketTime();
	}
	
	public ConnectionStatus isValid(){
		
		// If feed isn't define for any reason then return valid
		if (!feedDefined){
			return ConnectionStatus.valid;
		}
				
		//First option is valid, we will return different if needed
		ConnectionStatus connectionStatus = ConnectionStatus.valid;
				
		long now = MarketTimeManager.instance.getMarketTime();
		
		// Both window ends are exclusive; at or outside them the status stays valid however long
		// the silence.
		if(now > this.startTime.getMillis() && now < this.endTime.getMillis()){
			
			long diffSinceLastUpdate = now - lastMessageTimeStamp;
			if (diffSinceLastUpdate > this.feedMaxTimeAllowedNoMessage){
				// Example with a limit of 30 giving 30000 ms: a gap of 45000 exceeds 30000 but not
				// 60000, so delay; a gap of 70000 exceeds 60000, so long_delay.
				connectionStatus = diffSinceLastUpdate > 2 * this.feedMaxTimeAllowedNoMessage ? ConnectionStatus.long_delay : ConnectionStatus.delay;
			}
		}

		return connectionStatus;
	}

}
