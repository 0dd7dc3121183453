/*
 * Replays a recorded Fixnetix session from files in place of a live connection. connect only
 * stores listeners. start points the read channel at a recording's replies file. On the first
 * start it also marks the feed logged in, publishes the recorded start time and notifies those
 * listeners on a new thread, so connect must come first; later starts just resume listening. Each
 * request is answered by scanning the requests file for a recorded query with the same source and
 * symbol. readNextMsgHeader waits while the shared state is paused, reads the 8-byte time stored
 * before each message, advances the feed clock with it and then lets the base class read the
 * header.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed.player;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.fixnetix.feedhandler.FNXFeedHandler;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXClientFeed;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXKeyVal;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXMessage;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXQueryReplyListener;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXQueryReplyListenerMD;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXSubscribedDataParser;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class FNXPlayerFeed extends FNXClientFeed<ReadableByteChannel>
{
	// Fields:
	private final FNXFeedHandler fh;
	/**
	 * Set by the first start and never cleared here, so it tells the first recording apart from
	 * later ones.
	 */
	private boolean loggedIn = false;
	private ConnectionListener[] connListeners;
	private FNXRecording recording;
	private RecordingsManagerState s;
	/**
	 * Guards requestsCompleted so that the call reaches fh.listen only once.
	 */
	private boolean requestsCompleted = false;
	
	// Constructors:
	public FNXPlayerFeed(FNXSubscribedDataParser parser, FNXFeedHandler fh)
	{
		super(null, parser);
		this.fh = fh; // feed handler
	}

	// Public methods:
	@Override public boolean autoInit() { return false; }
	@Override public boolean shouldReconnect() { return false; }
	@Override public boolean isLoggedIn() { return loggedIn; }
	/**
	 * Opens nothing: the stored listeners are notified by the first start.
	 */
	@Override public void connect(ConnectionListener... listeners) throws IOException { connListeners = listeners; }

	public void start(final FNXRecording recording, RecordingsManagerState s)
			throws FileNotFoundException
	{
		this.recording = recording;
		this.s = s;
		// Every start replaces the channel, so later header reads come from this recording's
		// replies file.
		channel = new BufferedByteChannel(new FileInputStream(recording.repliesMainFile).getChannel());
		
		// Listeners were already told of the connection, so a later recording only needs listening
		// to resume on the new channel.
		if (loggedIn)
		{
			fh.listen();
		}
		else
		{
			loggedIn = true;
			publishInitTimestampBeacon();
			// An exception from one listener is logged and the remaining listeners are still
			// notified, off the caller's thread.
			new Thread(new Runnable()
			{
				public void run()
				{
					for (ConnectionListener listener : connListeners)
					{
						try { listener.connected(); }
						catch(Exception ex) { log.error(ex,ex); }
					}
				}
			}).start();
		}
	}

	@Override
	public void request(String source, String symbol, FNXQueryReplyListener replyListener)
			throws IOException
	{
		// A negative tag means no recorded query matched, or reading the requests file failed.
		int queryTag = findQueryTagInRequestsFile(source, symbol);
		if (queryTag<0) throw new PlatformException("Could not find fixed data for query : src=" + source + ", symbol=" + symbol);
		qrListeners.addLast(new FNXQueryReplyListenerMD(queryTag, replyListener));
	}

	@Override
	public void requestsCompleted()
	{
		// Repeated calls are ignored so listening is started once.
		if (! requestsCompleted)
		{
			requestsCompleted = true;
			fh.listen();
		}
	}

	@Override
	public void readNextMsgHeader(ReadableByteChannel channel, ByteBuffer msgHeaderBB,
			boolean reportErrors) throws IOException
	{
		// Blocks on the shared pause flag, re-checking after each Stuff.zzz call.
		while (s.feedState.paused)
		{
			Stuff.zzz(100);
		}
		msgHeaderBB.clear();
		// Only the 8-byte time stamp that precedes each recorded message is read here, as one
		// long.
		msgHeaderBB.limit(8);
		int size = channel.read(msgHeaderBB);
		if (size==-1)
		{
			// The end of the recording: an auto-played one ends the run with its date, as the other
			// players do; otherwise the header read reports the end and the listening stops.
			if (GlobalProperties.getInstance().autoPlay())
			{
				log.error("No more messages. Exiting execution for date " + recording);
				RecordingsManager.getDefaultInstance().stopCSV();
				// The exit status is the recording's yyyy-MM-dd name prefix with hyphens removed,
				// i.e. the eight digits yyyyMMdd.
				System.exit(Integer.parseInt(recording.toString().replace("-", "")));
			}
			super.readNextMsgHeader(channel, msgHeaderBB, reportErrors);
		}
		msgHeaderBB.flip();
		long currentTimeNano = msgHeaderBB.getLong();
		// A lastTimeNano of -1 marks that no message has been played in this state yet; it is
		// tested before the advance call, which may change it.
		boolean first = s.feedState.lastTimeNano == -1;
		s.feedState.advanceFeedTimeAndDispatchMatureEvents(currentTimeNano);
		s.msgCount++;
		
		if (first)
		{
			publishInitTimestampBeacon();
		}
		
		// The base class then reads the message's own header, so the time stamp and the header are
		// consumed in that order.
		super.readNextMsgHeader(channel, msgHeaderBB, reportErrors);
	}

	// Private methods:

	private int findQueryTagInRequestsFile(String source, String symbolRegExp)
	{
		// Rescans the requests file from its start on every call and returns the first matching
		// tag; any exception, such as a non-numeric tag, gives -1, as does leaving the loop.
		FileChannel fc = null;
		try
		{
			fc = new FileInputStream(recording.requestsFile).getChannel();
			// Requests-file headers are 6 bytes with the body size as an int at offset 2, and
			// bodies are read into a 2048-byte buffer.
			ByteBufferWrapper msgHeader = new ByteBufferWrapper(6);
			ByteBufferWrapper msgBody = new ByteBufferWrapper(2048);
			while (fc.isOpen())
			{
				super.readNextMsgHeader(fc, msgHeader.bb, false);
				msgHeader.bb.flip();
				int msgSize = msgHeader.bb.getInt(2);
				FNXMessage msg = parseMsgBody(fc, msgBody, msgSize);
				if (msg != null)
				{
					int qTag = tryToMatchRequest(msg.keyvals, source, symbolRegExp);
					if (qTag >= 0) return qTag;
				}
			}
		}
		catch(Exception ex)
		{
			return -1;
		}
		finally
		{
			try
			{
				if (fc!=null) fc.close();
			}
			catch (IOException ignore) {}
		}
		return -1;
	}

	private int tryToMatchRequest(Header<FNXKeyVal> msgData, String source, String symbolRegExp)
	{
		boolean srcMatch = false;
		boolean symbolMatch = false;
		int qTag = -1;
		// Walks the list from the header's first node until it comes back round to the header.
		for (Node<FNXKeyVal> node=msgData.next(); node.isNotHeader(); node=node.next())
		{
			FNXKeyVal kv = node.value;
			if (kv.safeToken != null)
			{
				switch (kv.safeToken)
				{
					// Later entries overwrite earlier ones, and the symbol is compared by exact
					// equality.
					case SrcID: srcMatch = source.equals(kv.value); break;
					case Symbol: symbolMatch = symbolRegExp.equals(kv.value); break;
					case QueryTag: qTag = Integer.parseInt(kv.value); break;
				}
			}
		}
		// E.g. SrcID and Symbol both equal with QueryTag 7 gives 7; a mismatch on either, or no
		// QueryTag entry, gives -1.
		return (srcMatch && symbolMatch) ? qTag : -1;
	}

	private void publishInitTimestampBeacon()
	{
		FileChannel fc = null;
		try
		{
			fc = new FileInputStream(recording.timestampFile).getChannel();
			// 23 bytes is the length of a "yyyy-MM-dd HH:mm:ss.SSS" string.
			ByteBufferWrapper bbw = new ByteBufferWrapper(23);
			fc.read(bbw.bb);
			// The bytes are decoded with the platform default charset.
			long timestamp = DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss.SSS", new String(bbw.ba)).getTime();
			// Any failure, such as a missing file, a short read or a parse error, is ignored and
			// leaves market time unchanged.
			MarketTimeManager.instance.marketTimeChanged(timestamp);
		}
		catch(Exception ignore) {}
		finally
		{
			try
			{
				if (fc!=null) fc.close();
			}
			catch (IOException ignore) {}
		}
	}
	
}
