/*
 * Relays K300 feed messages to two kinds of consumers: each message passed to newData is sent at
 * once as a multicast datagram, and is also kept in in-memory caches chosen by the parser's
 * message type. A separate accept thread serves TCP clients. For each client it reads one login
 * packet, replays the cached state, then appends snapshot messages freshly built from every
 * tradable the feed handler knows, and finally registers the socket in listeners. When the feed
 * source is Live and the property allows it, the caches are restored from a db4o file at
 * construction, but only if that file was saved the same day. They are then saved periodically and
 * once more at a configured time. beforeReconnect empties most caches for non-live sources.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.server;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.StringUtils;
import com.db4o.EmbeddedObjectContainer;
import com.db4o.ObjectSet;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.api.sivron.SivronBaseAssetExt;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.fixdata.SivronSecFixData;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.K300MsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VKMsgParser;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;
import com.dorrovan.mmm.utils.db4o.DB4OHelper;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

/**
 * The accept loop in run is started only when the constructor gets openSocket true, while newData
 * runs on whichever thread calls it, so the caches below are concurrent collections shared by both
 * threads.
 */
public class K300DataDistributor extends Thread implements K300Listener
{
	private static final Logger log = Logger.getLogger(K300DataDistributor.class);
	private ServerSocket serverSocket;
	/**
	 * Holds sockets that completed the full replay in run; a socket whose replay throws
	 * IOException is never added.
	 */
	private CopyOnWriteArrayList<Socket> listeners;
	/**
	 * FixData buffers in arrival order; when non-empty they are replayed to new clients instead of
	 * fix data built from the feed handler.
	 */
	private List<byte[]> fixData = new CopyOnWriteArrayList<byte[]>();
	/**
	 * Keyed by the tradable id that FVMsgParser.extractId reads at offset 12, length 8; the inner
	 * map keeps one buffer per parser, so a newer message from the same parser replaces the older
	 * one.
	 */
	private Map<String, Map<K300MsgParser, byte[]>> snapshot = new ConcurrentHashMap<String, Map<K300MsgParser, byte[]>>();
	/**
	 * Latest TradableTradingPhase buffer per tradable id.
	 */
	private Map<String, byte[]> tradingPhase = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Latest MarketTradingPhase buffer per trading-system byte, stored as its decimal string.
	 */
	private Map<String, byte[]> marketTradingPhase = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Every TickerChanged buffer, appended without de-duplication.
	 */
	private List<byte[]> tickers = new CopyOnWriteArrayList<byte[]>();
	/**
	 * Set by the first Timestamp message and kept afterwards; latestTimestampMessage follows every
	 * Timestamp.
	 */
	private byte[] firstTimestampMessage = null;
	private byte[] latestTimestampMessage = null;
	/**
	 * Holds IndexData buffers that VKMsgParser flags as base prices or, if none arrived before a
	 * client connects, messages generated from the feed handler's indices.
	 */
	private List<byte[]> indexBasePrice = new CopyOnWriteArrayList<byte[]>();
	private List<byte[]> highLow = new CopyOnWriteArrayList<byte[]>();
	private final SivronFeedHandler feedHandler;
	/**
	 * Fix-data messages built from feedHandler.getFixDataBuffers(); built on the first client that
	 * connects while fixData is empty and reused for all later clients.
	 */
	private List<byte[]> sivronFixDataList = null;
	/**
	 * Becomes true when any FixData parser reports an internal message; no code in this class sets
	 * it back to false.
	 */
	private boolean isInternalFixData = false;
	private MulticastSocket multicastSocket;
	private InetSocketAddress multicastGroup;
	
	/**
	 * Plain-collection copy of the caches as db4o stores it; memoryDate is midnight of the day it
	 * was built, which loadMemoryFromDB compares with today's midnight to skip a file from an
	 * earlier day.
	 */
	private static class DataDistributorMemory
	{
		public final long memoryDate = new DateMidnight().getMillis();
		public List<byte[]> fixData = new ArrayList<byte[]>();
		public Map<String, Map<K300MsgParser, byte[]>> snapshot = new HashMap<String, Map<K300MsgParser, byte[]>>();
		public Map<String, byte[]> tradingPhase = new HashMap<String, byte[]>();
		public Map<String, byte[]> marketTradingPhase = new HashMap<String, byte[]>();
		public List<byte[]> tickers = new ArrayList<byte[]>();
		public byte[] firstTimestampMessage = null;
		public byte[] latestTimestampMessage = null;
		public List<byte[]> indexBasePrice = new ArrayList<byte[]>();
		public List<byte[]> highLow = new ArrayList<byte[]>();
	}

	public static final int dataDistributorPort = GlobalProperties.getInstance().getK300DataDistributorPort();
	private static final boolean isLiveK300 = GlobalProperties.getInstance().getK300FeedSource() == K300FeedSource.Live;
	/**
	 * True only when the feed source is Live and the distributor property asks for load and save.
	 */
	private static final boolean shouldLoadAndSaveFixData =
		isLiveK300 && GlobalProperties.getInstance().shouldK300DistributorLoadAndSaveFixData();

	/**
	 * The login packet is read into this 1000-byte buffer by a single read, so only the accept
	 * thread touches it.
	 */
	private byte[] readBuffer = new byte[1000];
	private final ExecutorService distributeToClientsExecutor = Executors.newFixedThreadPool(1);

	public K300DataDistributor(SivronFeedHandler feedHandler)
	{
		this(feedHandler, true);
	}

	/**
	 * Memory is loaded before the server socket starts, so the first client already sees restored
	 * caches. Any IOException, from the multicast setup or the port bind, is logged and ends setup
	 * early: a multicast failure leaves the server socket and thread unstarted, and either failure
	 * skips the save scheduling.
	 */
	public K300DataDistributor(SivronFeedHandler feedHandler, boolean openSocket)
	{
		this.feedHandler = feedHandler;
		try
		{
			if (shouldLoadAndSaveFixData)
				loadMemoryFromDB();
			listeners = new CopyOnWriteArrayList<Socket>();
			openMulticast();
			if (openSocket)
			{
				// Binds the TCP port for late-joining clients; start then runs run() on this
				// thread.
				serverSocket = new ServerSocket(dataDistributorPort);
				start();
			}
			if (shouldLoadAndSaveFixData)
				registerSaveFixedDataEvent(5);
		}
		catch (IOException e)
		{
			log.error("Error creating data distributor", e);
		}
	}

	/**
	 * Schedules a one-shot save at the configured save time if that time is still ahead, plus a
	 * repeating save; with minutesToSave 5, both timer arguments are 5 * 60 * 1000 = 300000 ms.
	 */
	private void registerSaveFixedDataEvent(int minutesToSave)
	{
		Date todayAfterFixDataReceived = GlobalProperties.getInstance().getK300DistributorSaveTime();
		// After a restart past the configured time, no one-shot event is registered and only the
		// repeating timer saves.
		if (todayAfterFixDataReceived.after(new Date()))
		{
			TimeEventScheduler.signupSubject(new TimeEventSubject()
			{
				@Override
				public void timeEventHappened()
				{
					saveMemoryToDB();
				}
			}, todayAfterFixDataReceived.getTime());
		}
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask()
		{
			@Override
			public void onTimer()
			{
				saveMemoryToDB();
			}
		}, minutesToSave * 60 * 1000, minutesToSave * 60 * 1000);
	}

	/**
	 * Copies each concurrent collection, and each inner snapshot map, into the plain collections
	 * of a new DataDistributorMemory so db4o stores a point-in-time set; the byte arrays
	 * themselves are added by reference. Any exception is only logged.
	 */
	private void saveMemoryToDB()
	{
		try
		{
			DataDistributorMemory memory = new DataDistributorMemory();
			log.info("Saving fix data to file, fixData size is " + fixData.size());
			for (byte[] bytes : fixData)
				memory.fixData.add(bytes);
			for (String key : snapshot.keySet())
			{
				Map<K300MsgParser, byte[]> map = snapshot.get(key);
				Map<K300MsgParser, byte[]> copiedMap = new HashMap<K300MsgParser, byte[]>();
				copiedMap.putAll(map);
				memory.snapshot.put(key, copiedMap);
			}
			memory.tradingPhase.putAll(tradingPhase);
			memory.marketTradingPhase.putAll(marketTradingPhase);
			for (byte[] ticker : tickers)
				memory.tickers.add(ticker);
			memory.firstTimestampMessage = firstTimestampMessage;
			memory.latestTimestampMessage = latestTimestampMessage;
			for (byte[] bytes : indexBasePrice)
				memory.indexBasePrice.add(bytes);
			for (byte[] bytes : highLow)
				memory.highLow.add(bytes);
			DB4OHelper.save(getDataDistributorMemoryFileName(), memory);
		}
		catch (Exception e)
		{
			log.error("Could not save data distributor memory to file", e);
		}
	}

	/**
	 * Reads the first DataDistributorMemory in the file and adds its contents to the current
	 * caches only when memoryDate equals today's midnight; for example, a file saved yesterday
	 * leaves every cache empty. The connection is released in finally whether or not loading
	 * worked.
	 */
	private void loadMemoryFromDB()
	{
		try
		{
			EmbeddedObjectContainer db = DB4OConnectionProvider.getInstance(getDataDistributorMemoryFileName()).getConnection();
			ObjectSet<DataDistributorMemory> query = db.query(DataDistributorMemory.class);
			if (query.hasNext())
			{
				DataDistributorMemory memory = query.next();
				if (memory != null && memory.memoryDate == new DateMidnight().getMillis())
				{
					log.info("Loading fix data from file, memory.fixData size is " + memory.fixData.size());
					for (byte[] bytes : memory.fixData)
						fixData.add(bytes);
					for (String key : memory.snapshot.keySet())
					{
						Map<K300MsgParser, byte[]> map = memory.snapshot.get(key);
						// Inner maps are rebuilt as ConcurrentHashMap so newData can put into them
						// while run replays them.
						Map<K300MsgParser, byte[]> copiedMap = new ConcurrentHashMap<K300MsgParser, byte[]>();
						copiedMap.putAll(map);
						snapshot.put(key, copiedMap);
					}
					tradingPhase.putAll(memory.tradingPhase);
					for (byte[] ticker : memory.tickers)
						tickers.add(ticker);
					firstTimestampMessage = memory.firstTimestampMessage;
					latestTimestampMessage = memory.latestTimestampMessage;
					for (byte[] bytes : memory.indexBasePrice)
						indexBasePrice.add(bytes);
					for (byte[] bytes : memory.highLow)
						highLow.add(bytes);
					marketTradingPhase.putAll(memory.marketTradingPhase);
				}
			}
		}
		catch (Exception e)
		{
			log.error("Could not load data distributor memory from file", e);
		}
		finally
		{
			DB4OConnectionProvider.releaseInstance(getDataDistributorMemoryFileName());
		}
	}

	/**
	 * Save and load both use this path under DB4OConnectionProvider.savedDataFolder.
	 */
	protected String getDataDistributorMemoryFileName()
	{
		return DB4OConnectionProvider.savedDataFolder + "dataDistributorMemory.db4";
	}

	/**
	 * Serves one client completely before accepting the next, so a slow client delays the others.
	 * Replay order is timestamps, fix data, latest timestamp, snapshots, trading phases, tickers,
	 * index base prices, high/low, then generated tradable snapshots. An IOException is logged and
	 * the loop moves on without registering that socket.
	 */
	@Override
	public void run()
	{
		while (this.serverSocket.isBound() && !this.serverSocket.isClosed())
		{
			try
			{
				final Socket socket = serverSocket.accept();
				// One read of up to 1000 bytes; -1 means the client closed before sending its
				// login.
				int size = socket.getInputStream().read(readBuffer);
				log.info("received login packet, size=" + size);
				if (size < 0)
				{
					log.info("Client closed connection before sending login packet : " + socket.getRemoteSocketAddress());
					socket.close();
					continue;
				}
				final String clientMsg = new String(readBuffer, 0, size);
				log.info("Client connected : " + socket.getRemoteSocketAddress().toString() + ", fix data size=" + this.fixData.size());
				// The first timestamp is written twice, and a third time when stored fix data
				// exists and no FixData message was internal.
				if (firstTimestampMessage != null)
				{
					socket.getOutputStream().write(firstTimestampMessage, 0, firstTimestampMessage.length);
					socket.getOutputStream().write(firstTimestampMessage, 0, firstTimestampMessage.length);
					if (this.fixData.size() > 0 && !isInternalFixData)
						socket.getOutputStream().write(firstTimestampMessage, 0, firstTimestampMessage.length);
				}
				// Stored fix data takes priority; the feed handler's fix data is used only when
				// none was received or loaded.
				if (this.fixData.size() > 0)
				{
					for (byte[] bytes : this.fixData)
					{
						socket.getOutputStream().write(bytes, 0, bytes.length);
					}
				}
				else if (feedHandler != null)
				{
					if (sivronFixDataList == null)
					{
						sivronFixDataList = new ArrayList<byte[]>();
						if (feedHandler.getFixDataBuffers() != null)
						{
							for (String fixData : feedHandler.getFixDataBuffers())
							{
								// A null result marks a weekly option, which is left out of the
								// list.
								byte[] bytes = createFixDataMsgBytes(fixData);
								if (bytes != null)
									sivronFixDataList.add(bytes);
							}
						}
					}
					for (byte[] bytes : sivronFixDataList)
					{
						socket.getOutputStream().write(bytes, 0, bytes.length);
					}
				}
				// The latest timestamp follows the fix data and precedes the cached state.
				if (latestTimestampMessage != null)
					socket.getOutputStream().write(latestTimestampMessage, 0, latestTimestampMessage.length);
				for (Map<K300MsgParser, byte[]> map : snapshot.values())
				{
					for (byte[] bytes : map.values())
					{
						socket.getOutputStream().write(bytes, 0, bytes.length);
					}
				}
				for (byte[] bytes : tradingPhase.values())
				{
					socket.getOutputStream().write(bytes, 0, bytes.length);
				}
				for (byte[] bytes : marketTradingPhase.values())
				{
					socket.getOutputStream().write(bytes, 0, bytes.length);
				}
				for (byte[] bytes : tickers)
				{
					socket.getOutputStream().write(bytes, 0, bytes.length);
				}
				// Generated base-price messages are stored in indexBasePrice, so later clients
				// reuse them; if indices are unavailable, the next client tries again. Only
				// indexes with a base asset are included.
				if (indexBasePrice.size() == 0)
				{
					if (feedHandler != null && feedHandler.getIndicesAndWeights() != null)
					{
						for (Index index : feedHandler.getIndicesAndWeights().getIndexes().values())
						{
							if (index.getBaseAsset() != null)
								indexBasePrice.add(createIndexBasePriceMsg(index));
						}
					}
					else
					{
						log.info("Could not generate index base prices, indices and weights in null");
					}
				}
				for (byte[] bytes : indexBasePrice)
				{
					socket.getOutputStream().write(bytes, 0, bytes.length);
				}
				for (byte[] bytes : highLow)
				{
					socket.getOutputStream().write(bytes, 0, bytes.length);
				}
				// One snapshot per tradable, built from the tradable's current state at connect
				// time, not from cached bytes.
				if (feedHandler != null)
				{
					for (Tradable tradable : feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables())
					{
						byte[] bytes = createSnapshotMsg(tradable);
						socket.getOutputStream().write(bytes, 0, bytes.length);
					}
				}
				// Flushes before registering, so the socket enters listeners only after its whole
				// replay was written.
				socket.getOutputStream().flush();
				listeners.add(socket);
			}
			catch (IOException e)
			{
				log.error("Exception in socket accept loop", e);
			}
		}
	}

	/**
	 * Creates a sending multicast socket on an unbound port and sets its outgoing interface to the
	 * one SelectNetDriver resolves for the configured IP; it never joins the group, and
	 * multicastGroup is only the datagram destination.
	 */
	private void openMulticast() throws IOException
	{
		multicastSocket = new MulticastSocket();
		
		String multicastIP = GlobalProperties.getInstance().getK300DataDistributorMulticastIP();
		int multicastPort = GlobalProperties.getInstance().getK300DataDistributorMulticastPort();
		String networkInterfaceIP = GlobalProperties.getInstance().getK300DataDistributorNetworkInterfaceIP(); 
		multicastGroup = new InetSocketAddress(multicastIP, multicastPort);
		NetworkInterface networkInterface = SelectNetDriver.getInst(networkInterfaceIP).getNetworkInterface();
		multicastSocket.setNetworkInterface(networkInterface);
	}

	/**
	 * Multicasts first and then caches by parser.type; a multicast failure is logged and caching
	 * still happens. Cached buffers are stored by reference and later replayed at their full array
	 * length, while the multicast sends only the first size bytes.
	 */
	@Override
	public void newData(final int size, final byte[] buffer, final K300MsgParser parser)
	{
				try
				{
					broadcastMulticast(size, buffer);
				}
				catch (IOException e)
				{
					log.error("Could not send message in multicast", e);
				}
				switch (parser.type)
				{
					case FixData:
						fixData.add(buffer);
						if (parser.isInternalMessage())
							isInternalFixData = true;
						break;
					case TradableChanged:
						// The tradable id is the 8 bytes starting at offset 12.
						String tradableId = FVMsgParser.extractId(buffer, 12, 8);
						Map<K300MsgParser, byte[]> map = snapshot.get(tradableId);
						if (map == null)
						{
							map = new ConcurrentHashMap<K300MsgParser, byte[]>();
							snapshot.put(tradableId, map);
						}
						// Keyed by the parser instance, so each parser keeps only its latest
						// buffer for this tradable.
						map.put(parser, buffer);
						break;
					case TickerChanged:
						tickers.add(buffer);
						break;
					case Timestamp:
						if (firstTimestampMessage == null)
							firstTimestampMessage = buffer;
						latestTimestampMessage = buffer;
						break;
					case TradableTradingPhase:
						tradableId = FVMsgParser.extractId(buffer, 12, 8);
						tradingPhase.put(tradableId, buffer);
						break;
					case MarketTradingPhase:
						// The trading-system byte sits at 11 plus the parser's assetTypeIndex; the
						// cast requires the parser to be an FVMsgParser.
						byte tradingSystem = buffer[11 + ((FVMsgParser)parser).assetTypeIndex];
						marketTradingPhase.put(String.valueOf(tradingSystem), buffer);
						break;
					case IndexData:
						// Only index messages that VKMsgParser flags as base prices at offset 21
						// are kept.
						if (VKMsgParser.isIndexBasePrice(buffer, 21))
							indexBasePrice.add(buffer);
						break;
					case HighLow:
						highLow.add(buffer);
						break;
					default:
						break;
				}
	}

	/**
	 * Builds a size + 13 array whose first 13 bytes stay zero and copies the message after them; a
	 * 100-byte message becomes a 113-byte datagram.
	 */
	private void broadcastMulticast(int size, byte[] buffer) throws IOException
	{
		// 13-byte header in front of the message
		byte[] messageWithMulticastHeaderBytes = new byte[size + 13]; 
		System.arraycopy(buffer, 0, messageWithMulticastHeaderBytes, 13, size);
		
		multicastSocket.send(new DatagramPacket(messageWithMulticastHeaderBytes, size + 13, multicastGroup));
	}

	/**
	 * Live sources keep their caches across reconnects. Timestamps, highLow, isInternalFixData and
	 * sivronFixDataList are not cleared here.
	 */
	@Override
	public void beforeReconnect()
	{
		if (!isLiveK300)
		{
			log.info("Clearing fix data lists");
			fixData.clear();
			snapshot.clear();
			tradingPhase.clear();
			marketTradingPhase.clear();
			tickers.clear();
			indexBasePrice.clear();
		}
	}
	
	/**
	 * Parses the first 8 characters as an integer to drop leading zeros, turning "00012345" into
	 * the fixDataMap key "12345". It returns null when that security's period type is weekly.
	 * Otherwise it builds a 292-byte message with 'S','F' at 9-10, bytes 0-8 zero, and the
	 * string's bytes from offset 11, so at most 281 bytes fit.
	 */
	private byte[] createFixDataMsgBytes(String fixData)
	{
		String securityId = new Integer(fixData.substring(0, 8)).toString();
		Map<String, SivronSecFixData> fixDataMap = feedHandler.getFixDataMap();
		if (fixDataMap != null && fixDataMap.containsKey(securityId))
		{
			SivronSecFixData fixDataSivron = fixDataMap.get(securityId);
			if (fixDataSivron.periodType != null && !fixDataSivron.periodType.isEmpty())
			{
				OptionPeriodType periodType = OptionPeriodType.getByIndex(Integer.parseInt(fixDataSivron.periodType));
				if (periodType.isWeekly())
					return null;
			}
		}
		byte[] bytes = new byte[292];
		bytes[9] = 'S';
		bytes[10] = 'F';
		int index = 11;
		for (byte b : fixData.getBytes())
		{
			bytes[index] = b;
			index++;
		}
		return bytes;
	}
	
	/**
	 * Stocks use the longer stock layout, and every other tradable uses the option layout.
	 */
	private byte[] createSnapshotMsg(Tradable tradable)
	{
		if (tradable.isStock())
			return createStockSnapshotMsg((Stock)tradable);
		return createOptionSnapshotMsg(tradable);
	}
	
	/**
	 * Layout of the 171 bytes: 'S','O' at 9-10; the id padded to 8 at 11-18; twelve 10-character
	 * fields for three levels of bid, bid amount, ask and ask amount (19-138); two status bytes
	 * (139-140); then last deal price, last deal volume and volume (141-170), which fills the
	 * array exactly.
	 */
	private byte[] createOptionSnapshotMsg(Tradable tradable)
	{
		byte[] bytes = new byte[171];
		bytes[9] = 'S';
		bytes[10] = 'O';
		int index = 11;
		index = addToBytes(bytes, index, StringUtils.padWithSpaces(tradable.getId(), 8));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getBid()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getBidAmount()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getAsk()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getAskAmount()), 10));

		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getBid(1)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getBidAmount(1)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getAsk(1)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getAskAmount(1)), 10));

		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getBid(2)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getBidAmount(2)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getAsk(2)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getAskAmount(2)), 10));
		// Uses the phase or status sivronChar, or a space when it is null.
		bytes[index] = (byte)(tradable.getTradingPhase() != null ? tradable.getTradingPhase().sivronChar : ' '); index++;
		bytes[index] = (byte)(tradable.getTradingStatus() != null ? tradable.getTradingStatus().sivronChar : ' '); index++;

		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getLastDealPrice()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getLastDealVolume()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(tradable.getVolume()), 10));
		return bytes;
	}
	
	/**
	 * Matches the option layout for its first 171 bytes, with 'S','S' as type, then adds a
	 * 2-character break code (171-172) and seven 10-character fields (173-242), filling all 243
	 * bytes.
	 */
	private byte[] createStockSnapshotMsg(Stock stock)
	{
		byte[] bytes = new byte[243];
		bytes[9] = 'S';
		bytes[10] = 'S';
		int index = 11;
		index = addToBytes(bytes, index, StringUtils.padWithSpaces(stock.getId(), 8));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getBid()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getBidAmount()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getAsk()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getAskAmount()), 10));

		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getBid(1)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getBidAmount(1)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getAsk(1)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getAskAmount(1)), 10));

		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getBid(2)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getBidAmount(2)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getAsk(2)), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getAskAmount(2)), 10));
		bytes[index] = (byte)(stock.getTradingPhase() != null ? stock.getTradingPhase().sivronChar : ' '); index++;
		bytes[index] = (byte)(stock.getTradingStatus() != null ? stock.getTradingStatus().sivronChar : ' '); index++;

		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getLastDealPrice()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getLastDealVolume()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getVolume()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getBreakCode()), 2));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getOpeningPrice()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getClosingPrice()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getClosingVolume()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getOpeningVolume()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getVolumeValue()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getHighDailyPrice()), 10));
		index = addToBytes(bytes, index, StringUtils.padWithZeros(String.valueOf(stock.getLowDailyPrice()), 10));
		return bytes;
	}
	
	/**
	 * Builds a 49-byte message: '(' at 8, 'V','K' at 9-10, the base asset's sivronId padded to 3
	 * at 11-13, 'B' at 21 (the offset newData checks), and the base value padded to 7 at 26-32,
	 * with the other bytes zero. The casts require a TABaseAsset whose sivronExt is a
	 * SivronBaseAssetExt.
	 */
	private byte[] createIndexBasePriceMsg(Index index)
	{
		byte[] bytes = new byte[49];
		bytes[8] = '(';
		bytes[9] = 'V';
		bytes[10] = 'K';
		int sivronId = ((SivronBaseAssetExt)((TABaseAsset)index.getBaseAsset()).sivronExt).sivronId;
		addToBytes(bytes, 11, StringUtils.padWithSpaces(String.valueOf(sivronId), 3));
		addToBytes(bytes, 21, "B");
		addToBytes(bytes, 26, StringUtils.padWithSpaces(String.valueOf(index.getBaseValue()), 7));
		log.info("Generated vk message for index " + index.getName() + ", msg=" + new String(bytes));
		return bytes;
	}
	
	/**
	 * Copies str's bytes in the platform default charset from index onward and returns the next
	 * free position; for example, an 8-character id written at 11 returns 19. There is no bounds
	 * check beyond the array's own exception.
	 */
	public static int addToBytes(byte[] bytes, int index, String str)
	{
		for (byte b : str.getBytes())
		{
			bytes[index] = b;
			index++;
		}
		return index;
	}
}
