/*
 * Standalone recorder: main loads log4j settings from ./log4j.xml and starts a recorder named MDP3
 * with MDP3Properties, and createRecorders builds one recorder feed per configured group.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.recorder;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3Properties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.Recorder;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import javolution.text.TypeFormat;

import org.apache.log4j.xml.DOMConfigurator;

public class MDP3Recorder extends Recorder {

	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure("./log4j.xml");
		Recorder rec = new MDP3Recorder("MDP3", MDP3Properties.instance);
		rec.start();
	}

	public MDP3Recorder(String name, FeedProperties prop) {
		super(name, prop);
	}

	@Override
	protected Header<RecorderFeed> createRecorders(boolean isFixedData, String groups) {
		Header<RecorderFeed> recorders = new Header<RecorderFeed>();
		// Groups are separated by semicolons and each has the form address/port/network, so a
		// string with two such groups gives two feeds. A group with fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String[] groupsArr = groups.split(";");
		for (String group : groupsArr) {
			String address, network;
			int port;
			String [] addressPortNetwork = group.split("/");
			address = addressPortNetwork[0];
			port = TypeFormat.parseInt(addressPortNetwork[1]);
			network = addressPortNetwork[2];
			FeedType type = isFixedData ? FeedType.FixedData : FeedType.Delta;
			// Every feed is described as service A, with the fixed-data or delta type chosen by
			// the flag.
			recorders.addLast(new MDP3RecorderFeed(name, prop, new FeedDesc(type, FeedService.ServiceA, address, port, 0), network));
		}
		return recorders;
	}

}
