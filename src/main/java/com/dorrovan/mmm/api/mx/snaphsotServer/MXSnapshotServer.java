/*
 * Serves snapshots of the feed handler's current market state over TCP. connect blocks its caller
 * accepting clients and starts a ServerThread per socket. Each request line gets a begin marker,
 * then full-depth and summary messages for every matching tradable, then an end marker. Requests
 * are parsed by parseMessage into type-to-asset-name pairs and resolved through the base asset
 * mapping and the markets manager.
 */
package com.dorrovan.mmm.api.mx.snaphsotServer;

import com.dalrolio.capital.model.entity.Tradable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetDecorator;
import com.dorrovan.mmm.api.mx.snaphsotServer.utils.MXMessageCreator;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class MXSnapshotServer
{
	private final static Logger log = Logger.getLogger(MXSnapshotServer.class);

    private final MXHSVFeedHandler feedHandler;
	private ServerSocket serverSocket;

	public MXSnapshotServer(MXHSVFeedHandler feedHandler, int port)
	{
        this.feedHandler = feedHandler;
		try
		{
			// A bind failure is only reported, and serverSocket stays null.
			serverSocket = new ServerSocket(port);
		}
		catch (IOException e)
		{
			PlatformUIUtils.reportErrorMsg("Could not initialize Snapshot Server", e);
		}
	}

	public void connect()
	{
        PlatformUIUtils.reportInfoMsg("Snapshot Server up and ready for clients");
		try
		{
			// Loops until accept throws, for example when disconnect closes the server socket;
			// otherwise this call never returns.
			while (true)
			{
				Socket socket = serverSocket.accept();
				new ServerThread(socket).start();
			}
		}
		catch (IOException e)
		{
			PlatformUIUtils.reportErrorMsg("Snapshot Server could not accept client connection request", e);
		}
	}

	public class ServerThread extends Thread
	{
		Socket socket;

		ServerThread(Socket socket)
		{
			this.socket = socket;
		}

		@Override
		public void run()
		{
			try
			{
				PrintWriter printWriter = new PrintWriter(socket.getOutputStream(), true);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String message;
				// Each line is one request, and lines are handled until the client closes its
				// side, after which the socket is closed. The begin and end markers wrap every
				// request, even when no tradable matches.
				while ((message = bufferedReader.readLine()) != null)
				{
					log.info("Incoming client message: " + message);
					printWriter.println(MXMessageCreator.createSnapshotTransmitBeginMessage());
					processMessage(printWriter, message);
					printWriter.println(MXMessageCreator.createSnapshotTransmitEndMessage());

				}
				socket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void processMessage(PrintWriter printWriter, String message)
	{
		Multimap<String, String> requestedSnapshots = parseMessage(message);
		for (String type : requestedSnapshots.keySet())
		{
			for (String baseAsset : requestedSnapshots.get(type))
			{
				for (Tradable tradable : getTradables(this.feedHandler, type, baseAsset))
				{
					// The sequence number is read per tradable, so both messages of a pair carry
					// the feed handler's last parsed message number as of that moment.
					int seqNum = this.feedHandler.getLastParsedMessage();
					sendMessageToClient(printWriter, MXMessageCreator.createFullDepthMessage(tradable, seqNum));
					sendMessageToClient(printWriter, MXMessageCreator.createSummaryMessage(tradable, seqNum));
				}
			}
		}
	}

	private static void sendMessageToClient(PrintWriter printWriter, String message)
	{
		printWriter.println(message);
		log.info("Sending To Client: " + message);
	}

	/**
	 * 
	 * @param message
	 *            - Syntax = Future:ES,GC,EC,SI;Option:SP2,SP;..
	 * @return base asset names keyed by tradable type name
	 */
	public static Multimap<String, String> parseMessage(String message)
	{
		Multimap<String, String> requestedSnapshots = HashMultimap.create();
		// A segment without a colon is skipped; duplicate pairs
		// collapse in the set multimap.
		for (String s : message.split(";"))
		{
			// For example, "Future:ES,GC;Option:SP" gives Future mapped to ES and GC, and Option
			// mapped to SP. Only the first two colon-separated parts are used.
			String[] type = s.split(":");
			if (type.length < 2)
			{
				continue;
			}
			String[] baseAssets = type[1].split(",");
			for (String baseAssetStr : baseAssets)
			{
				requestedSnapshots.put(type[0], baseAssetStr);
			}
		}
		return requestedSnapshots;
	}

	private Collection<? extends Tradable> getTradables(MXHSVFeedHandler feedHandler, String type, String baseAssetStr)
	{

		Collection<Tradable> tradables = new LinkedList<Tradable>();
		// Both types resolve the asset through the same future mapping, and multi-leg tradables
		// are added for either type, so requesting both types for one asset sends them twice. An
		// unknown type name yields an empty list.
		BaseAsset baseAsset = MXBaseAssetDecorator.mxFutureMapping.get(baseAssetStr);

        if (type.equals("Future")) {
            if (baseAsset == null) {
                log.error("Received snapshot request for non-found instruments Base Asset " + baseAssetStr);
            }
            else {

                MultiLegMarket multiLegMarket = feedHandler.getMarketsManager().getMultiLegMarket(baseAsset);
                if (multiLegMarket != null) {
                    tradables.addAll(multiLegMarket.getAllTradables());
                }

                FutureMarket futureMarket = feedHandler.getMarketsManager().getFutureMarket(baseAsset);
                if (futureMarket != null) {
                    tradables.addAll(futureMarket.getAllTradables());
                }
            }

        }
        else if (type.equals("Option")) {
            if (baseAsset == null) {
                log.error("Received snapshot request for non-found instruments Base Asset " + baseAssetStr);
            }
            else {

                MultiLegMarket multiLegMarket = feedHandler.getMarketsManager().getMultiLegMarket(baseAsset);
                if (multiLegMarket != null) {
                    tradables.addAll(multiLegMarket.getAllTradables());
                }

                OptionsMarket optionsMarket = feedHandler.getMarketsManager().getOptionsMarket(baseAsset);
                if (optionsMarket != null) {
                    tradables.addAll(optionsMarket.getAllTradables());
                }
            }

		}
		return tradables;
	}

	/**
	 * Shutting down only logs and then closes the server socket, which ends the accept loop in
	 * connect.
	 */
	public void shutdown()
	{
		log.info("MXSnapshotServer.shutdown() -- Shutting down");
		disconnect();

	}

	public void disconnect()
	{
		try
		{
			serverSocket.close();
		}
		catch (Exception e)
		{
			log.error("Error trying to disconnect Snapshot Server.", e);
		}
	}

}
