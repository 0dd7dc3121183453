package com.dorrovan.mmm.modules.utils.ticker;

import com.dorrovan.mmm.api.external.feed.client.delta.ClientDeltaParser;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

/**
 * This daemon probes the system clock periodically through the global timer. If it encounters 
 * a gap in the expected time with the actual time difference between two successive calls - it reports an error
 * (which is interpreted as a system/thread freeze)
 */
public class InternalHeartBeatDaemon {
	
	public int heartBeatRate;
	public double heartBeatDiffThrForAlert;
	public long lastClockReadNano;
	
	private static final Logger log = Logger.getLogger(ClientDeltaParser.class);

	public InternalHeartBeatDaemon(){
		heartBeatRate = GlobalProperties.getInstance().getInternalHeartBeatRateMilli();
		heartBeatDiffThrForAlert = GlobalProperties.getInstance().getInternalHeartBeatAlertThr();
		lastClockReadNano = System.nanoTime();
		
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask(){

			@Override
			public void onTimer() {
				readCurrentClock();	
			}
			
		}, heartBeatRate, heartBeatRate);

	}
	
	private void readCurrentClock(){
		long currentClockNano = System.nanoTime();		
		// System.nanoTime is monotonic, so wall clock adjustments do not trigger alerts; only real
		// delays between timer runs do.
		long diffNano = (currentClockNano - lastClockReadNano);
		long diffMilli = (diffNano / 1000000);
	
		// The alert compares the elapsed time as a multiple of the rate, e.g. rate 100 ms,
		// threshold 2.0: a 250 ms gap gives 2.5 and alerts.
		if((double)diffMilli / heartBeatRate > heartBeatDiffThrForAlert){
			String errorMsg = "Internal heart beat error. current milli time " + (currentClockNano / 1000000) +
					" prev time " + (lastClockReadNano/ 1000000) + " diff is: " + diffMilli + " frequency is: " + heartBeatRate;
			
			PlatformUIUtils.reportErrorMsg(errorMsg);			
		}
		
		// Updated even after an alert, so one stall is reported once and not again on later runs.
		lastClockReadNano = currentClockNano;
	}
}
