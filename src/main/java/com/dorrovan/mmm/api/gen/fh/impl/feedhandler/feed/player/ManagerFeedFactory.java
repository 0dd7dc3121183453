/*
 * Wires recording playback into the feed-handler factory. init must run first so that feedHandler
 * is set. createFixedDataFeeds then prepares the handler's RecordingsManager with a subclass
 * loader, builds changer from a FixedData and a Delta MultiPlayerFeed, and attaches either the
 * simulation-server hook or a RecordingsUI. createDeltaFeed dereferences changer and the manager's
 * selected recording, so it depends on createFixedDataFeeds having run. Snapshot feeds are inert
 * EmptyPlayerFeed instances. Channel A or B is chosen from the main-feed property or from which
 * recordings exist.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.GlobalProperties;

import org.apache.log4j.Logger;

public abstract class ManagerFeedFactory<T extends AbstractFeedHandler> implements FeedFactory<T> {
	protected static final Logger log = Logger.getLogger(ManagerFeedFactory.class);
	protected T feedHandler;
	/**
	 * This stays null until createFixedDataFeeds runs; createDeltaFeed uses it without a check.
	 */
	public RecordingsChangerImpl changer;

	@Override
	public void init(T feedHandler) {
		this.feedHandler = feedHandler;
	}

	protected abstract FeedProperties getProperties();

	protected abstract RecordingsLoader createRecordingsLoader();

	protected abstract MultiPlayerFeed createMultiPlayerFeed(final FeedType feedType);

	@Override
	public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
		RecordingsManager recordingsManager = RecordingsManager.getInstance(feedHandler.getFeedHandlerType());
		recordingsManager.initialize(createRecordingsLoader());
		changer = new RecordingsChangerImpl(feedHandler,
			createMultiPlayerFeed(FeedType.FixedData),
			createMultiPlayerFeed(FeedType.Delta));
		recordingsManager.player.init(changer, feedHandler.getModuleManager(), feedHandler.getMarketsManager());

		if (GlobalProperties.getInstance().isSimulationServerMode())
			SequentialPlayBack.instance().createRecordingUIHook(recordingsManager);
		else
			new RecordingsUI(recordingsManager, this.feedHandler.getFeedHandlerType() + "-");

		String[] addresses = getFixedDataAddressArr();
		String[] ports = getFixedDataPortsArr();
		Feed feed = null;
		// A feed is created for each address/port pair, but only the last one is returned. For
		// addresses {x, y}, both are created through changer and the Header holds only y's feed.
		// An empty address array gives an empty Header. ports needs at least as many entries as
		// addresses, and each must parse as an int.
		for (int i = 0; i < addresses.length; i++) {
			feed = changer.createFixedDataFeed(parser, addresses[i], Integer.parseInt(ports[i]));
		}
		Header<Feed> ret = new Header<>();
		if (null != feed) {
			ret.addLast(feed);
		}
		return ret;
	}

	protected String[] getFixedDataAddressArr() {
		// Only the exact value "A" selects side A; any other value, including null, selects B.
		return "A".equals(getProperties().getMainFeed()) ?
			getProperties().getFixedDataAddressA() :
			getProperties().getFixedDataAddressB();
	}

	protected String[] getFixedDataPortsArr() {
		return "A".equals(getProperties().getMainFeed()) ?
			getProperties().getFixedDataPortA() :
			getProperties().getFixedDataPortB();
	}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		return new EmptyPlayerFeed() {
			@Override
			public String getName() {
				return feedHandler.getFeedHandlerType() + "Snapshot";
			}
		};
	}

	@Override
	public Feed createDeltaFeed(Parser deltaParser, FeedDesc feedA, FeedDesc feedB) {
		// The key is built as address, '_', port, e.g. "host" and 5000 give "host_5000". It is
		// matched against the keys that the recordings loader put into recFilez.
		boolean hasRecA = ((RecordingImpl) RecordingsManager.getInstance(feedHandler.getFeedHandlerType()).s().selectedRecording).recFilez
			.containsKey(feedA.address + '_' + feedA.port);
		boolean hasRecB = ((RecordingImpl) RecordingsManager.getInstance(feedHandler.getFeedHandlerType()).s().selectedRecording).recFilez
			.containsKey(feedB.address + '_' + feedB.port);

		// A is used when it has a recording and is main, has no main/backup flag, or B has no
		// recording. Example: both recorded and A.isMain false, so B is played. With neither
		// recorded, the main-feed property decides.
		if (hasRecA && (feedA.isMain == null || feedA.isMain || !hasRecB)) {
			log.info(feedHandler.getFeedHandlerType() + " playing from " +
				(feedA.isMain != null ?
					(feedA.isMain ? "main" : "backup") :
					"(undefined main / backup)") + " channel A " + feedA.address + " / " + feedA.port);
			return changer.createDeltaInfoFeed(deltaParser, feedA.address, feedA.port);
		} else if (hasRecB) {
			log.info(feedHandler.getFeedHandlerType() + " playing from " +
				(feedA.isMain != null ?
					(feedA.isMain ? "main" : "backup") :
					"(undefined main / backup)") + " channel B" + feedB.address + " / " + feedB.port);
			return changer.createDeltaInfoFeed(deltaParser, feedB.address, feedB.port);
		} else {
			// A delta feed is still created here even though neither channel has a recording file.
			log.info(feedHandler.getFeedHandlerType() + " playing from default feed " + getProperties().getMainFeed());
			return "A".equals(getProperties().getMainFeed()) ?
				changer.createDeltaInfoFeed(deltaParser, feedA.address, feedA.port) :
				changer.createDeltaInfoFeed(deltaParser, feedB.address, feedB.port);
		}
	}
}
