/*
 * Starts a recorder for the ICE feed and changes how fixed-data recorders are built. main
 * configures log4j from a local file, builds the recorder with the shared ICE properties and
 * starts it. For fixed data, the override builds one recorder feed itself instead of using the
 * inherited group-based creation.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.recorder;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.Recorder;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEFeedDesc;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.xml.DOMConfigurator;

public class ICERecorder extends Recorder {

	public static void main(String[] args) throws Exception {

		DOMConfigurator.configure("./log4j.xml");
		Recorder rec = new ICERecorder("ICE", ICEProperties.instance);
		rec.start();
	}

	public ICERecorder(String name, FeedProperties prop) {
		super(name, prop);
	}
	
	@Override
	protected Header<RecorderFeed> createRecorders(boolean isFixedData, String groups) {
		// Only the fixed-data case is overridden; every other request goes through the inherited
		// creation with its groups.
		if(!isFixedData) {
			return super.createRecorders(isFixedData, groups);
		}

		// Override method because fixed has no support for groups.
		
		Header<RecorderFeed> recorders = new Header<RecorderFeed>();
		// Only the first configured address and port are used; any further entries in those lists
		// are ignored here.
		String address = ICEProperties.instance.getFixedDataAddressA()[0];
		int port = Integer.parseInt(ICEProperties.instance.getFixedDataPortA()[0]);
		String network = ICEProperties.instance.getNetworkInterfaceA();
		
		Map<Integer, TradableType> baseAssetMarketIDs = new HashMap<Integer, TradableType>();
		String[] marketTypes = ICEProperties.instance.getMarketTypes();
		// Each market type must parse as an integer ID, or NumberFormatException is thrown, and
		// every ID is mapped to the future tradable type.
		for (String marketType : marketTypes) baseAssetMarketIDs.put(Integer.parseInt(marketType), TradableType.future);		
		
		// A main feed of "A" selects ServiceA, and any other value selects ServiceB.
		recorders.addLast(new ICERecorderFixedDataFeed(name, prop,
				new ICEFeedDesc(FeedType.FixedData, prop.getMainFeed().equals("A") ? FeedService.ServiceA : FeedService.ServiceB, address, port, 0), network, baseAssetMarketIDs));
		return recorders;
	}
}
