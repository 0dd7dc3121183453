/*
 * Records a client multicast feed. The configured group string is parsed into one recorder feed
 * per multicast address, while fixed data is fetched over a FIX session instead of being recorded
 * from multicast. start launches the base recorder and then connects the FIX resource. On each
 * successful login the resource is asked for fix data, which the anonymous FixResource hands to a
 * ClientRecorderFixDataProcessor. stop disconnects FIX and closes that processor's dump files, and
 * scheduleTimedRefRecordersShutdown arranges a timer that calls stop.
 */
package com.dorrovan.mmm.api.external.feed.client.recorder;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.Recorder;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.util.ArrayList;

import javolution.text.TypeFormat;

import org.apache.log4j.xml.DOMConfigurator;

public class ClientMulticastRecorder extends Recorder implements ConnectionListener,
		FixApplicationLoginListener<AbstractFixResource>, FixDataProcessListener {

	/**
	 * Built in the constructor; it both runs the FIX session and owns the data processor whose
	 * files stop closes.
	 */
	private AbstractFixResource fixResource;

	/**
	 * Configures log4j from ./log4j.xml in the working directory, then builds and starts a
	 * recorder named "Client" with the feed server properties.
	 */
	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure("./log4j.xml");
		Recorder rec = new ClientMulticastRecorder("Client", FeedsServerProperties.instance);
		rec.start();
	}

	public ClientMulticastRecorder(String name, FeedProperties prop) {
		super(name, prop);
		FeedHandlerType.FeedHandlerTypeWithSuffix feedHandlerType = new FeedHandlerType.FeedHandlerTypeWithSuffix("fixClient");
		// The same feed handler type goes both to the markets manager and to the FIX resource, so
		// both see it under the "fixClient" suffix; both predicates accept every value. The markets
		// manager has no groups: the recorder's fix data processor requests the GlobalProperties
		// groups and dumps their fixed data, whatever processor the Client feed's properties name.
		fixResource = new FixResource(null, this, new MarketsManager(new ArrayList(), null, feedHandlerType),
				null, feedHandlerType, null, this, "./quickfix.feed.client.cfg", "./fix.feed.client.properties",
				Predicates.any(), Predicates.any()) {
			// The processor created here implements FixRecorderProcessor, which the cast in stop
			// depends on.
			@Override
			protected FixDataProcessor initFixDataProcessor() {
				return new ClientRecorderFixDataProcessor();
			}
		};
	}

	@Override
	protected Header<RecorderFeed> createRecorders(boolean isFixedData, String groups) {
		if (isFixedData)
			return new Header<RecorderFeed>(); // fixed data is requested over the FIX session after login
		else {
			Header<RecorderFeed> recorders = new Header<RecorderFeed>();
			String[] groupsArr = groups.split(";");
			for (String group : groupsArr) {
				// A group with fewer than three slash-separated parts makes the indexing below
				// throw ArrayIndexOutOfBoundsException, and any parts after the third are ignored.
				String[] addressPortNetwork = group.split("/");
				String address = addressPortNetwork[0];
				int port = TypeFormat.parseInt(addressPortNetwork[1]);
				String network = addressPortNetwork[2];
				// Every multicast group is recorded as a Delta feed on ServiceA, with 0 as the
				// last FeedDesc argument.
				FeedType type = FeedType.Delta;
				recorders.addLast(new ClientRecorderFeed(name, prop, new FeedDesc(type, FeedService.ServiceA,
						address, port, 0), network));
			}
			return recorders;
		}
	}

	@Override
	public void start() throws IOException {
		// The base recorder starts first; the FIX connection follows, and fixed data is only
		// requested once its login succeeds.
		super.start();
		fixResource.connect();
	}
	
	public void stop() throws IOException {
		// The disconnect sits in a try block so the dump files are closed even if it throws; the
		// exception still propagates after they are closed.
		try {
			fixResource.disconnect();
		} finally {
			((FixRecorderProcessor) fixResource.getFixDataProcessor()).closeFiles();
		}
	}
	
	@Override
	public void connected() {

	}

	@Override
	public void loginSucceeded(AbstractFixResource fixResource) {
		try {
			fixResource.requestForFixData();
		} catch (Exception e) {
			PlatformEnvironment.getInstance().handleException(e);
		}
	}

	@Override
	public void fixDataProcessed() {

	}

	
	@Override
	protected void scheduleTimedRefRecordersShutdown(Header<RecorderFeed> refRecorders) {
		// When the ref-groups time to live from the properties has passed, the timer stops this
		// whole recorder, and any IOException from stop is dropped.
		long timeToLive = prop.getRecorderRefGroupsTimeToLive();
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask(){
			@Override
			public void onTimer() {
				try {
					ClientMulticastRecorder.this.stop();
				} catch (IOException ignore) {
				}
			}
		}, timeToLive);
	}

}
