/*
 * Starts a Liffe recorder and, for fixed data, builds one fixed-data recorder feed for each
 * configured multicast group. main loads log4j settings from ./log4j.xml, creates the recorder
 * with the shared LiffeProperties instance and starts it. createRecorders hands every
 * non-fixed-data request to the parent. For fixed data it pairs each group with the management
 * address, port and stream id found at the same index.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.recorder;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.Recorder;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedDesc;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;

import javolution.text.TypeFormat;

import org.apache.log4j.xml.DOMConfigurator;

public class LiffeRecorder extends Recorder {
	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure("./log4j.xml");
		Recorder rec = new LiffeRecorder("Liffe", LiffeProperties.instance);
		rec.start();
	}

	public LiffeRecorder(String name, FeedProperties prop) {
		super(name, prop);
	}

	@Override
	protected Header<RecorderFeed> createRecorders(boolean isFixedData, String groups) {
		if (!isFixedData)
			return super.createRecorders(isFixedData, groups);
		final Header<RecorderFeed> recorders = new Header<RecorderFeed>();

		// management entries are matched to the groups by index
		final String[] addressSplit = LiffeProperties.instance.getFixedDataManagementAddress();
		final String[] portSplit = LiffeProperties.instance.getFixedDataManagementPort();
		final String[] serviceIdSplit = LiffeProperties.instance.getFixedDataStreamId();

		// Groups are separated by semicolons and each group is address/port/network, so
		// "a/5000/n1;b/5001/n2" yields two feeds, and the second uses element 1 of each management
		// array; a management array shorter than the group list throws
		// ArrayIndexOutOfBoundsException.
		String[] groupsArr = groups.split(";");
		for (int i = 0; i < groupsArr.length; i++) {
			String group = groupsArr[i];
			String[] addressPortNetwork = group.split("/"); 		
			String address = addressPortNetwork[0];
			// A group with fewer than three slash-separated parts throws
			// ArrayIndexOutOfBoundsException here or on the next line.
			int port = TypeFormat.parseInt(addressPortNetwork[1]);
			String network = addressPortNetwork[2];
			String managementAddress = addressSplit[i];
			int managementPort = Integer.parseInt(portSplit[i]);
			int managementServiceId = Integer.parseInt(serviceIdSplit[i]);
			// The service is ServiceA only when the main feed setting equals "A"; any other value
			// selects ServiceB.
			recorders.addLast(new LiffeRecorderFixedDataFeed(name, prop, new LiffeFeedDesc(FeedType.FixedData,
					prop.getMainFeed().equals("A") ? FeedService.ServiceA : FeedService.ServiceB,
							managementAddress, managementPort, address, port, managementServiceId), network));
		}
		
		return recorders;
	}
}
