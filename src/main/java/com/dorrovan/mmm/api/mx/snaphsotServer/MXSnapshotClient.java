/*
 * Client side of the snapshot exchange. The constructor opens the socket, and requestSnapshot
 * writes one request line naming tradable types and base assets. A background thread then feeds
 * each reply line as an MXHSVMessage to the feed handler until the transmission-end message
 * arrives. When notified that transmission has ended, the client marks tradables that got no
 * snapshot, reports them and closes the socket; connect() does nothing.
 */
package com.dorrovan.mmm.api.mx.snaphsotServer;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.SnapshotTransmitListener;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

public class MXSnapshotClient implements SnapshotTransmitListener
{
	protected static final Logger log = Logger.getLogger(MXSnapshotClient.class);

	private MXHSVFeedHandler feedHandler;
	private Socket socket;
	private PrintWriter printWriter;
	private BufferedReader bufferedReader;

	public MXSnapshotClient(int port, MXHSVFeedHandler feedHandler)
	{
		this("localhost", port, feedHandler);
	}

	/**
	 * A failed connection is only reported: socket and printWriter stay null, and
	 * sendMessageToServer then reports that it is not connected instead of sending. The writer
	 * auto-flushes, so each println is sent at once.
	 */
	public MXSnapshotClient(String ip, int port, MXHSVFeedHandler feedHandler)
	{
		try
		{
			this.feedHandler = feedHandler;
			socket = new Socket(ip, port);
			log.info("Connected to Snapshot Server");
			printWriter = new PrintWriter(socket.getOutputStream(), true);
		}
		catch (Exception e)
		{
			PlatformUIUtils.reportErrorMsg("Snapshot Server not found at ip: " + ip + "/" + port, e);
		}
	}
	
	public void connect() throws IOException
	{
	}

	/**
	 * Only future and options groups contribute their base asset, keyed by the group's tradable
	 * type; the set multimap drops duplicate base assets.
	 */
	public void requestSnapshot(Iterable<TradableGroup> tradableGroups)
	{
		Multimap<TradableType, BaseAsset> requestedSnapshots = HashMultimap.create();

		for (TradableGroup tradableGroup : tradableGroups)
		{
			if (tradableGroup instanceof FutureGroup)
			{
				requestedSnapshots.put(tradableGroup.getTradableType(), ((FutureGroup) tradableGroup).getBaseAsset());
			}
			else if (tradableGroup instanceof OptionsGroup)
			{
				requestedSnapshots.put(tradableGroup.getTradableType(), ((OptionsGroup) tradableGroup).getBaseAsset());
			}
		}
		requestSnapshot(requestedSnapshots);
	}

	public void requestSnapshot(Multimap<TradableType, BaseAsset> requestedSnapshots)
	{
		String message = createSnapshotRequestMessage(requestedSnapshots);
		log.info("Requesting snapshots: " + message);
		sendMessageToServer(message);
	}

	private String createSnapshotRequestMessage(Multimap<TradableType, BaseAsset> requestedSnapshots)
	{
		String message = "";
		// Each type gives its name, a colon and comma-separated asset names, and the substring
		// swaps the trailing comma for a semicolon, e.g. "<type>:ES,GC;". An empty multimap yields
		// an empty string.
		for (TradableType type : requestedSnapshots.keySet())
		{
			message += type.getTheName() + ":";
			for (BaseAsset baseAsset : requestedSnapshots.get(type))
			{
				message += baseAsset.getName() + ",";
			}
			message = message.substring(0, message.length() - 1) + ";";
		}
		return message;
	}

	private void sendMessageToServer(String message)
	{
		if (socket != null  &&  socket.isConnected())
		{
			printWriter.println(message);
			// Each request starts a new reader thread. The reader is created once, lazily, and
			// shared, and the synchronized block on the client stops two threads from reading the
			// stream at once.
			new ClientThread(socket).start();
		}
		else
			PlatformUIUtils.reportErrorMsg("Snapshot request aborted. Not connected to Snapshot Server");
	}

	private class ClientThread extends Thread
	{

		private final Socket socket;

		ClientThread(Socket socket)
		{
			this.socket = socket;
		}

		@Override
		public void run()
		{

			try
			{
				synchronized (MXSnapshotClient.this)
				{
					if (bufferedReader == null)
						bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Reads until the transmission-end message; a closed stream gives a null line,
					// which ends the reading.
					while (true)
					{
						String line = bufferedReader.readLine();
						if (line == null)
							break;
						MXHSVMessage message = new MXHSVMessage(line);
						message.parseMessage(feedHandler, message.getSeqNumber() != 0);
						if (MXHSVMessageType.SnapshotTransmissionEnd.equals(message.messageType))
						{
							break;
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void snapshotTransmitBegin()
	{
		log.info("Snapshot transmission begin");

	}

	@Override
	public void snapshotTransmitEnd()
	{
		log.info("Snapshot transmission end");

		// Each MXHSV tradable that saw no snapshot is still told receiveSnapshot, and an error
		// naming it is reported.
		for (Tradable tradable : feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables())
		{
			if (tradable.ext instanceof MXHSVTradableExt)
			{
				if (!((MXHSVTradableExt) tradable.ext).receivedSnapshot())
				{
					((MXHSVTradableExt) tradable.ext).receiveSnapshot(feedHandler);
					PlatformUIUtils.reportErrorMsg("No snapshot received for " + tradable.getName());
				}
			}
		}

		try
		{
			disconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public boolean isConnected()
	{
		return socket != null && socket.isConnected();
	}

	public void disconnect() throws IOException
	{
		socket.close();
		log.info("Disconnected from snapshot server after receiving all messages");
	}

}
