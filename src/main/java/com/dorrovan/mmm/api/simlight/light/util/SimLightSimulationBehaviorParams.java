/*
 * Switches that steer how the simulated book fills orders, held as public fields that can be
 * changed after construction; the last four take their starting values from GlobalProperties when
 * an instance is created.
 */
package com.dorrovan.mmm.api.simlight.light.util;

import com.dorrovan.mmm.utils.GlobalProperties;

public class SimLightSimulationBehaviorParams
{
	public boolean tickerDealsAtMKT = false;
	public boolean dealsUsAgainstBidAsk =  true;
	public boolean dealsBidAskAgainstUs = true;
	
	public long pfdLatencyMicros = 
			GlobalProperties.getInstance().getPFDLatencyMicros(); 		//real time = PFD latency [micro]
	
	public boolean isLiquidMarket = GlobalProperties.getInstance().isSimLiquidMarket();
	
	public boolean isFillOnOpenSpread =  GlobalProperties.getInstance().isSimFillOnOpenSpread(); 
	
	public boolean isSimOnReappearanceAssumeLast = GlobalProperties.getInstance().isSimOnReappearanceAssumeLast();

}
