/*
 * Reads K300 market data from one or more feeds and routes each message to a parser picked by its
 * two type bytes; it can also forward raw messages to listeners or dump them to a file. Stream
 * feeds deliver an 11-byte header whose byte 8 is the size and bytes 9 and 10 the type; multicast
 * feeds deliver whole messages that start with the two type bytes. Each listener runs on its own
 * thread and shares the reading flag, which disconnect clears. A thread whose loop ends while the
 * flag is still set closes its feed and hands it to its own K300ReconnectManager.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300;

import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandlerListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300Feed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedFactory;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live.K300LiveMulticastFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FixDataParsersFactory;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.K300MsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.internal.SOMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.internal.SSMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.maya.HDMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.maya.HEMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.misc.TimestampMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.FCMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.FDMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.FEMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.FFMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.FHMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VCMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VDMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VEMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VFMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VGMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VHMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VKMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.server.K300Listener;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class KReader {

	private static final Logger log = Logger.getLogger(KReader.class);

	/**
	 * Every listener thread sets this to true when it starts, and only disconnect clears it. Each
	 * finally block reads it to tell a requested stop from a failure.
	 */
	private boolean reading;
	public final MarketsManager marketsManager;
	private final IndexesAndWeights indexesAndWeights;
	private final FeedMonitor feedMonitor;
	/**
	 * Indexed by the first and second type byte, each masked with 0xFF into 0..255. A null entry
	 * means an unknown message type. The whole table is null when no MarketsManager was given.
	 */
	public final K300MsgParser[][] msgParsers;
	private List<K300Feed> feeds;
	/**
	 * This is the first feed the factory returned. getFeed, listen(boolean), the file dump and the
	 * distributor forwarding in parseMsgBody all use it.
	 */
	private K300Feed firstFeed;

	/**
	 * Read once when the class loads, so a change to the property later has no effect on running
	 * readers.
	 */
	public static final boolean isK300DataDistributor = GlobalProperties.getInstance().isK300DataDistributor();

	public KReader() {
		// With no MarketsManager, msgParsers stays null. listenAndDumpFeedToFile still works
		// because it uses its own parser and never reads that table.
		this(null, null, null, FixDataParsersFactory.skipFixData, null, null);
	}

	public KReader(ModuleManager moduleManager, MarketsManager marketsManager,
			SivronFeedHandlerListeners listeners, FixDataParsersFactory fixDataParsersFactory,
			IndexesAndWeights indexesAndWeights, FeedMonitor feedMonitor) {
		this.marketsManager = marketsManager;
		this.indexesAndWeights = indexesAndWeights;
		this.feedMonitor = feedMonitor;
		// Must come after indexesAndWeights is assigned, because createMsgParsers passes that
		// field to the VK parser.
		msgParsers = marketsManager == null ? null : createMsgParsers(marketsManager, listeners, fixDataParsersFactory);
                feeds = K300FeedFactory.create(this, moduleManager);
                         // The factory must return at least one feed, or next() throws
                         // NoSuchElementException.
                         firstFeed = feeds.iterator().next();
	}

        public K300Feed getFeed(){
            return firstFeed;
        }

        /**
         * Swaps in a new first feed. Every listener of the old feed is copied onto it, and the old
         * feed is neither closed nor stopped here. Because of the remove-then-add order, the new
         * feed ends up last in the list while becoming firstFeed.
         */
        public void setFeed(K300Feed feed){
            // remove current feed
            feeds.remove(firstFeed);

            // transfer all listeners
            K300Listener elm;

            Header<K300Listener> k300Listeners = firstFeed.getK300Listeners();

            // The listener list is walked from the node after the header until the walk reaches a
            // header node again.
            Node<K300Listener> n = k300Listeners.next();
            while (n.isNotHeader()) {
                elm = n.value;
                feed.addK300Listener(elm);
                n = n.next();
            }

            // Set new feed
            firstFeed = feed;
            feeds.add(feed);
        }
        
	/**
	 * Maps a market code byte to the registry whose tradables its messages update. The table has
	 * 256 slots so any masked byte is a valid index, and codes set to null or never set give a
	 * null registry.
	 */
	private TradableRegistryImpl[] createMarketMappings(MarketsManager marketsManager) {
		TradableRegistryImpl[] marketMappings = new TradableRegistryImpl[256];
		marketMappings['A'] = (TradableRegistryImpl) marketsManager.getOptionsMarket(TABaseAsset.TA100);

		OptionsMarket optionsMarketTA25 = marketsManager.getOptionsMarket(TABaseAsset.TA25);
		OptionsMarket optionsMarketTA25_2 = marketsManager.getOptionsMarket(TABaseAsset.TA25_2);
		// 'M' takes the first options market that exists among TA25, TA25_2 and TA25_3. For
		// example, if TA25 is missing and TA25_2 exists, 'M' maps to TA25_2.
		marketMappings['M'] = (TradableRegistryImpl) ((optionsMarketTA25 != null) ? optionsMarketTA25 : ((optionsMarketTA25_2 != null) ? optionsMarketTA25_2 : marketsManager.getOptionsMarket(TABaseAsset.TA25_3)));

		marketMappings['D'] = (TradableRegistryImpl) marketsManager.getOptionsMarket(TABaseAsset.DOLLAR);
		marketMappings['I'] = (TradableRegistryImpl) null;
		marketMappings['K'] = (TradableRegistryImpl) marketsManager.getOptionsMarket(TABaseAsset.BANKS);
		marketMappings['E'] = (TradableRegistryImpl) marketsManager.getOptionsMarket(TABaseAsset.URO);
		marketMappings['O'] = (TradableRegistryImpl) null;
		marketMappings['P'] = (TradableRegistryImpl) null;
		marketMappings['Q'] = (TradableRegistryImpl) marketsManager.getMasterOfTradables();
		marketMappings['S'] = (TradableRegistryImpl) marketsManager.getStockMarket();
		// 'S', 'B' and 'L' all share the stock market registry, and the parallel type table marks
		// 'B' and 'L' as bonds.
		marketMappings['B'] = (TradableRegistryImpl) marketsManager.getStockMarket();
		marketMappings['L'] = (TradableRegistryImpl) marketsManager.getStockMarket();
		marketMappings['N'] = (TradableRegistryImpl) null;
		marketMappings[' '] = (TradableRegistryImpl) null;
		return marketMappings;
	}

	/**
	 * Parallel to createMarketMappings: the same code byte gives the tradable type, and null means
	 * no type.
	 */
	private TradableType[] createTradableTypeMappings() {
		TradableType[] tradableTypesMapping = new TradableType[256];
		tradableTypesMapping['A'] = TradableType.option;
		tradableTypesMapping['M'] = TradableType.option;
		tradableTypesMapping['D'] = TradableType.option;
		tradableTypesMapping['I'] = null;
		tradableTypesMapping['K'] = TradableType.option;
		tradableTypesMapping['E'] = TradableType.option;
		tradableTypesMapping['O'] = null;
		tradableTypesMapping['P'] = null;
		tradableTypesMapping['Q'] = TradableType.option;
		tradableTypesMapping['S'] = TradableType.stock;
		tradableTypesMapping['B'] = TradableType.bond;
		tradableTypesMapping['L'] = TradableType.bond;
		tradableTypesMapping['N'] = null;
		tradableTypesMapping[' '] = null;
		return tradableTypesMapping;
	}

	private K300MsgParser[][] createMsgParsers(MarketsManager marketsManager,
			SivronFeedHandlerListeners listeners, FixDataParsersFactory fixDataParsersFactory) {
		TradableRegistryImpl[] marketMappings = createMarketMappings(marketsManager);
		TradableType[] tradableTypeMappings = createTradableTypeMappings();

		// Type pairs registered here with ParserType.Empty are still recognised, so their bodies
		// are read and no unknown-header error is raised. Pairs never set stay null and are
		// reported as unknown.
		K300MsgParser[][] msgParsers = new K300MsgParser[256][256];
		//F means options related messages
		msgParsers['F']['A'] = fixDataParsersFactory.createFAParser(marketMappings);
		msgParsers['F']['B'] = fixDataParsersFactory.createFBParser(marketMappings);
		msgParsers['F']['C'] = new FCMsgParser(4, marketMappings, tradableTypeMappings, listeners.phaseChange);
		msgParsers['F']['D'] = new FDMsgParser(45, marketMappings, listeners.phaseChange);
		msgParsers['F']['E'] = new FEMsgParser(FEMsgParser.use5Layers ? 94 : 60, marketMappings,listeners.tradableChange, listeners.rawBidAskChange);
		msgParsers['F']['F'] = new FFMsgParser(FFMsgParser.use5Layers ? 94 : 60, marketMappings, listeners.tradableChange, listeners.rawBidAskChange);
		msgParsers['F']['G'] = new K300MsgParser(29, ParserType.Empty);
		msgParsers['F']['H'] = new FHMsgParser(82, listeners.tickerChange, marketMappings);
		msgParsers['F']['I'] = new K300MsgParser(25, ParserType.Empty);
		msgParsers['F']['L'] = new K300MsgParser(67, ParserType.Empty);

		msgParsers['F']['N'] = new K300MsgParser(25, ParserType.Empty);
		msgParsers['F']['O'] = new K300MsgParser(12, ParserType.Empty);
		msgParsers['F']['P'] = new K300MsgParser(47, ParserType.Empty);
		msgParsers['F']['U'] = new K300MsgParser(15, ParserType.Empty);

		//V means stocks related messages
		msgParsers['V']['A'] = fixDataParsersFactory.createVAParser(marketMappings, marketsManager.getTradableGroups(), marketsManager);
		msgParsers['V']['B'] = fixDataParsersFactory.createVBParser(marketMappings);
		msgParsers['V']['C'] = new VCMsgParser(4, marketMappings, tradableTypeMappings, listeners.phaseChange);
		msgParsers['V']['D'] = new VDMsgParser(45, marketMappings, listeners.phaseChange);
		msgParsers['V']['E'] = new VEMsgParser(VEMsgParser.use5Layers ? 104 : 70, marketMappings, listeners.tradableChange, listeners.rawBidAskChange);
		msgParsers['V']['F'] = new VFMsgParser(VFMsgParser.use5Layers ? 104 : 70, marketMappings, listeners.tradableChange, listeners.rawBidAskChange);
		msgParsers['V']['G'] = new VGMsgParser(44, marketMappings, listeners.tenderTickerChange);
		msgParsers['V']['H'] = new VHMsgParser(76, marketMappings, listeners.tickerChange);

		msgParsers['V']['I'] = fixDataParsersFactory.createVIParser(marketMappings);
		msgParsers['V']['J'] = new K300MsgParser(75, ParserType.Empty);
		msgParsers['V']['K'] = new VKMsgParser(40, indexesAndWeights);

		msgParsers['V']['L'] = new K300MsgParser(129, ParserType.Empty);
		msgParsers['V']['M'] = new K300MsgParser(35, ParserType.Empty);

		msgParsers['9']['5'] = new TimestampMsgParser(24);

		msgParsers['6']['3'] = new K300MsgParser(83, ParserType.Empty);

		msgParsers['0']['1'] = new K300MsgParser(7, ParserType.Empty);

		msgParsers['1']['1'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['1']['3'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['1']['6'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['1']['9'] = new K300MsgParser(78, ParserType.Empty);

		msgParsers['2']['0'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['2']['1'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['2']['3'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['2']['4'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['2']['5'] = new K300MsgParser(78, ParserType.Empty);

		msgParsers['1']['2'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['1']['4'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['1']['5'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['1']['7'] = new K300MsgParser(78, ParserType.Empty);

		msgParsers['2']['2'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['1']['8'] = new K300MsgParser(78, ParserType.Empty);
		msgParsers['9']['9'] = new K300MsgParser(7, ParserType.Empty);


		msgParsers['H']['C'] = new K300MsgParser(41, ParserType.Empty);
		msgParsers['H']['D'] = new HDMsgParser(78);
		msgParsers['H']['E'] = new HEMsgParser(78);

		msgParsers['C']['R'] = new K300MsgParser(37, ParserType.Empty);

		// Internal Messages
		msgParsers['S']['F'] = fixDataParsersFactory.createSFMsgParser(marketsManager);
		msgParsers['S']['O'] = new SOMsgParser(marketsManager, listeners.tradableChange, listeners.rawBidAskChange);
		msgParsers['S']['S'] = new SSMsgParser(marketsManager, listeners.tradableChange, listeners.rawBidAskChange);

		return msgParsers;
	}

	/**
	 * Listen for all feeds
	 */
	public void listen() {
		// Starting all feed listenners
		for (K300Feed feed : feeds){
			// Check if feed is multicast feed
			if (feed instanceof K300LiveMulticastFeed)
				listenMulticast((K300LiveMulticastFeed) feed);
			else
				listen(feed, true);
		}
	}

	public void listen(boolean feedParsingMode) {
		listen(firstFeed, feedParsingMode);
	}

	private void listen(final K300Feed feed, boolean feedParsingMode) {
		// There is one manager per call, so retry counts are kept per feed. Passing this runnable
		// to reconnect restarts the same loop with the same manager.
		final K300ReconnectManager reconnectManager = new K300ReconnectManager();
		final boolean parse = feedParsingMode;
		Runnable k300Listener = new Runnable() {
			@Override
			public void run() {
				// The reading flag is shared by every listener of this reader, so disconnect()
				// stops all of them.
				reading = true;
				try {
					log.error("Starting to listen to K300");
					// readNextMsgHeader fills msgHeader.bb, and the header bytes are then read
					// through msgHeader.ba.
					ByteBufferWrapper msgHeader = new ByteBufferWrapper(11);
					ReadableByteChannel channel = feed.getChannel();
					while (reading && channel.isOpen()) {
						feed.readNextMsgHeader(msgHeader.bb);
						byte[] msgHeaderBA = msgHeader.ba;
						// For example, header bytes 9 and 10 of 'V' and 'E' select
						// msgParsers[86][69], the VE parser. Masking turns negative bytes into
						// 128..255, so the index stays in range.
						K300MsgParser parser = msgParsers[msgHeaderBA[9] & 0xFF][msgHeaderBA[10] & 0xFF];
						if (parser == null){
							// An unknown type is reported but does not end the loop; the next
							// header read follows at once.
							reportErrorOnUnknownHeader(msgHeaderBA);
						}
						else {
							// The size byte counts the two type bytes, so a size of 70 means 68
							// body bytes are read.
							parseMsgBody(parser, msgHeaderBA[8] & 0xFF, channel, msgHeader, parse);
							if (feedMonitor != null)
								feedMonitor.messageArrived();
						}
					}
				} catch (Exception e) {
					// Any exception ends the read loop. The finally block then decides from the
					// reading flag whether to reconnect.
					log.error(e, e);
					PlatformEnvironment.getInstance().dispatchRecoverableMessage("K300 : Exception in parse caused it to disconnect. See log for details.");
				} finally {
					// A cleared flag means disconnect() stopped every feed on purpose; a set one
					// means this feed failed.
					boolean wanted2KeepReading = reading;
					try {
						// Only this feed is closed, so the other feeds keep reading.
						feed.close();
					} catch (Exception e) {
						log.error(e, e);
					}
					if (wanted2KeepReading && feed.shouldReconnect()) {
						// reconnect returns false once the retry limit is passed, and this thread
						// then simply ends.
						reconnectManager.reconnect(feed, this);
					}
				}
			}
		};
		new Thread(k300Listener, "k300Listener").start();
	}

	/**
	 * Each message from getNextMessage is a complete unit: two type bytes followed by the body.
	 * Null messages are skipped, and the loop checks only the reading flag, not a channel.
	 */
	public void listenMulticast(final K300LiveMulticastFeed feed) {
		final K300ReconnectManager reconnectManager = new K300ReconnectManager();

		Runnable k300Listener = new Runnable() {
			@Override
			public void run() {
				reading = true;
				try {
					log.error("Starting to listen to K300 - Multicast");
					while (reading) {
						byte[] message = feed.getNextMessage();
						if (message != null){
							if (message.length < 2) {
								reportErrorOnUnknownHeader(message);
								continue;
							}

							K300MsgParser parser = msgParsers[message[0] & 0xFF][message[1] & 0xFF];
							if (parser == null) {
								reportErrorOnUnknownHeader(message);
							}
							else if (message.length - 2 > parser.msgBA.length) {
								String errMsg = "K300 multicast: Message is longer than expected. Length was : " + message.length
										+ ", Expected at most : " + (parser.msgBA.length + 2);
								log.error(errMsg);
								PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
							}
							else {
								try {
									// Only message.length - 2 bytes are overwritten, so after a
									// shorter body msgBA still holds the earlier message's
									// trailing bytes.
									System.arraycopy(message, 2, parser.msgBA, 0, message.length - 2);

									parser.parseMsg();

									if (feedMonitor != null)
										feedMonitor.messageArrived();
								}catch (Exception e){
									log.error("Error for message " + Arrays.toString (message) + ", length=" + message.length);
									// The raw bytes are logged first, and rethrowing lets the
									// outer catch end the loop and start the reconnect path.
									throw e;
								}
							}
						}
					}
				} catch (Exception e) {
					log.error(e, e);
					PlatformEnvironment.getInstance().dispatchRecoverableMessage("K300 multicast: Exception in parse caused it to disconnect. See log for details.");
				} finally {
					boolean wanted2KeepReading = reading;
					try {
						feed.close();
					} catch (Exception e) {
						log.error(e, e);
					}
					if (wanted2KeepReading && feed.shouldReconnect()) {
						reconnectManager.reconnect(feed, this);
					}
				}
			}
		};
		new Thread(k300Listener, "k300Listener").start();
	}

	/**
	 * Reads one body into the parser's own buffer, then parses it and, on a data distributor,
	 * forwards header plus body to every listener of the first feed. An invalid size throws
	 * IOException and ends the listener loop; a short body is reported and the message is neither
	 * parsed nor forwarded.
	 */
	private void parseMsgBody(K300MsgParser parser, int msgSize, ReadableByteChannel channel, ByteBufferWrapper msgHeader, boolean parse) throws IOException {
		if (parser.isInternalMessage()) {
			// Internal messages ignore the header's size byte and use the parser's fixed
			// msgLength.
			msgSize = parser.msgLength;
		}
		int actualMsgSize = msgSize - 2;
		// Sizes below 2 or larger than the buffer would make the limit call fail or overrun the
		// buffer, so they are rejected up front.
		if (actualMsgSize < 0 || actualMsgSize > parser.msgBB.capacity()) {
			throw new IOException("K300 : Invalid body size in header : " + msgSize);
		}
		parser.msgBB.clear();
		// The limit stops the read at exactly this body, so bytes of the next message stay in the
		// channel.
		parser.msgBB.limit(actualMsgSize);
		int trys = 0;
		int size = 0;
		// Up to five reads gather the body, stopping early once the running total is not positive.
		// For example, with 68 bytes expected, reads of 30, 20 and 18 complete on the third try.
		do {
			size += channel.read(parser.msgBB);
			trys++;
		} while ((size < actualMsgSize) && (size > 0) && (trys < 5));
		if (size < actualMsgSize) {
			reportErrorOnInsufficientBodySize(parser, size);
		} else {
			if (parse) {
				parser.parseMsg();
			}
			// The forwarded array is the 11 header bytes followed by the body, so a 68-byte body
			// gives a 79-byte array. Listeners of getFeed() receive it whichever feed the message
			// came from.
			if (isK300DataDistributor){
				byte[] array = new byte[msgHeader.ba.length + actualMsgSize];
				System.arraycopy(msgHeader.ba, 0, array, 0, msgHeader.ba.length);
				System.arraycopy(parser.msgBA, 0, array, msgHeader.ba.length, actualMsgSize);

				K300Listener elm;

				Header<K300Listener> k300Listeners = getFeed().getK300Listeners();

				Node<K300Listener> n = k300Listeners.next();
				while (n.isNotHeader()) {
					elm = n.value;
					elm.newData(array.length, array, parser);
					n = n.next();
				}
			}
		}
	}

	private void reportErrorOnUnknownHeader(byte[] msgHeaderBA) {
		// new String uses the platform default charset, so bytes outside ASCII may print
		// differently.
		String errMsg = "K300 : No parser found for given header. header buffer is : |" + new String(msgHeaderBA) + '|';
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}

	private void reportErrorOnInsufficientBodySize(K300MsgParser parser, int size) {
		// The expected figure is msgLength - 2, not the size from the header.
		String errMsg = "K300 : Body is less than expected size. Size was : " + size + ", Expected : "
				+ (parser.msgLength - 2) + ", body buffer is : |"
				+ new String(parser.msgBA) + '|';
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
	}

	/**
	 * Appends every message from the first feed to a dump file named with the current date. Each
	 * record is an 8-byte System.nanoTime, the 11-byte header and the body bytes. Since the size
	 * byte is at most 255, a record is at most 8 + 11 + 253 = 272 bytes and fits the 500-byte
	 * buffer.
	 */
	public void listenAndDumpFeedToFile() {
		final K300ReconnectManager reconnectManager = new K300ReconnectManager();
		Runnable k300Listener = new Runnable() {
			@Override
			public void run() {
				reading = true;
				FileOutputStream fos = null;
				try {
					String dateAddition = DateUtils.getTimeDate("yyyy-MM-dd");
					fos = new FileOutputStream("./k300FeedV2_" + dateAddition + ".dump", true);
					FileChannel fc = fos.getChannel();
					ByteBufferWrapper msgHeader = new ByteBufferWrapper(11);
					// One Empty parser serves every type, so the dump needs no parser table. It is
					// still parsed and forwarded through parseMsgBody when this reader is a data
					// distributor.
					K300MsgParser bodyParser = new K300MsgParser(400, ParserType.Empty);
					ByteBufferWrapper msgInFile = new ByteBufferWrapper(500);
					ReadableByteChannel channel = firstFeed.getChannel();
					while (reading && channel.isOpen()) {
						firstFeed.readNextMsgHeader(msgHeader.bb);
						byte[] msgHeaderBA = msgHeader.ba;
						int bodySize = msgHeaderBA[8] & 0xFF;
						parseMsgBody(bodyParser, bodySize, channel, msgHeader, true);
						msgInFile.bb.clear();
						// store the time in file
						msgInFile.bb.putLong(System.nanoTime());
						//store the header
						msgInFile.bb.put(msgHeader.ba);
						//store only the body bytes
						msgInFile.bb.put(bodyParser.msgBA, 0 , bodySize-2);
						// Flipping sets the limit to the bytes just written, so write sends only
						// this record.
						msgInFile.bb.flip();
						fc.write(msgInFile.bb);
						fos.flush();
					}
				} catch (Exception e) {
					log.error(e, e);
				} finally {
					// This value must be taken before disconnect, which clears the flag; read
					// afterwards it would always be false and no reconnect would happen.
					boolean wanted2KeepReading = reading;
					try {
						// Unlike the listen loops, this stops and closes every feed, not only the
						// one it reads.
						disconnect();
					} catch (Exception e) {
						log.error(e, e);
					}
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						log.error(e, e);
					}
					if (wanted2KeepReading && firstFeed.shouldReconnect())
						reconnectManager.reconnect(firstFeed, this);
				}
			}
		};
		new Thread(k300Listener, "k300Listener").start();
	}

	/**
	 * Does nothing unless some listener set reading. The flag is cleared before any feed is
	 * closed, so listener finally blocks see a requested stop and do not reconnect. An IOException
	 * from one close leaves the later feeds open.
	 */
	public void disconnect() throws IOException {
		if (reading) {
			reading = false;
			for (K300Feed feed : feeds)
                            if (feed != null)
				feed.close();
		}
	}

	public static void main(String[] args) {
	}
}
