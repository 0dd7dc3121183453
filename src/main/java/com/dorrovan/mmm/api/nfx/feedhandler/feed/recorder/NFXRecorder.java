/*
 * Runs a standalone NFX recorder: main configures log4j from ./log4j.xml and then starts a
 * recorder named "NFX" that uses NFXProperties. Non-fixed-data recorders come from the base
 * Recorder. For fixed data, it builds a single NFXRecorderFixedDataFeed from the first configured
 * A-side address, the first A-side port and the A-side network interface.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed.recorder;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.Recorder;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.nfx.feedhandler.util.NFXProperties;

import org.apache.log4j.xml.DOMConfigurator;

public class NFXRecorder extends Recorder{

	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure("./log4j.xml");
		Recorder rec = new NFXRecorder("NFX", NFXProperties.instance);
		rec.start();
	}
	
	public NFXRecorder(String name, FeedProperties prop) {
		super(name, prop);
	}

	@Override
	protected Header<RecorderFeed> createRecorders(boolean isFixedData, String groups) {
		if (!isFixedData)
			return super.createRecorders(false, groups);
		Header<RecorderFeed> recorders = new Header<RecorderFeed>();
		String address = NFXProperties.instance.getFixedDataAddressA()[0];
		// Integer.parseInt throws NumberFormatException if the first configured port is not a
		// number.
		int port = Integer.parseInt(NFXProperties.instance.getFixedDataPortA()[0]);
		String network = NFXProperties.instance.getNetworkInterfaceA();
		// Address, port and interface always come from the A settings, while the service follows
		// the main-feed property: exactly "A" gives ServiceA, and any other value gives ServiceB.
		recorders.addLast(new NFXRecorderFixedDataFeed(name, prop, new FeedDesc(FeedType.FixedData, 
				prop.getMainFeed().equals("A") ? FeedService.ServiceA : FeedService.ServiceB, address, port, 0), network));
		return recorders;
	}

}
