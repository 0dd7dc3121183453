/*
 * Serves order book snapshots to NLX snapshot clients from the feed handler's current markets.
 * connect runs an accept loop on the global timer, and each client is served on its own thread.
 * Every request line is parsed into type and base asset pairs, and for each matching tradable the
 * server sends add-order, trade and book-state messages. After each request it sends an
 * end-of-snapshot message carrying the number after the feed handler's last parsed message.
 */
package com.dorrovan.mmm.api.nlx.snapshotServer;

import com.dalrolio.capital.model.entity.Tradable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;
import com.dorrovan.mmm.api.nlx.snapshotServer.util.NLXMessageCreator;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class NLXSnapshotServer {

	private static final Logger 		log 				= Logger.getLogger(NLXSnapshotServer.class);
	
	private final NLXFeedHandler	feedHandler;
	
	private ServerSocket				serverSocket;
	
	public NLXSnapshotServer(NLXFeedHandler feedHandler, int port) {
		this.feedHandler = feedHandler;
		try {
			// If binding fails the error is reported and serverSocket stays null.
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			PlatformUIUtils.reportErrorMsg("Could not initialize Snapshot Server", e);
		}
	}
	
	public void connect() {
		PlatformUIUtils.reportInfoMsg("Snapshot Server up and ready for clients");
		
		// Runs with zero delay; the loop stops when accept throws, which includes accept failing
		// after disconnect closes the socket, and that case is also reported through the catch.
		GlobalTimer.getInstance().scheduleTask(() ->
        {
			try {
				while(!serverSocket.isClosed()) {
					Socket socket = serverSocket.accept();
					new ServerThread(socket).start();
				}
			}catch (IOException e) {
				PlatformUIUtils.reportErrorMsg("Snapshot Server could not accept client connection request", e);
			}
        }
        , 0);	
	}

	
	public class ServerThread extends Thread {

		Socket 	 socket;

		ServerThread(Socket socket) {
			this.socket		= socket;
		}

		public void run() {
			try {
				PrintWriter printWriter = new PrintWriter(socket.getOutputStream(), true);
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(socket.getInputStream()));
				String message;
				// Each request line gets one full reply followed by its own end-of-snapshot; the
				// loop ends when the client closes its side and readLine returns null.
				while ((message = bufferedReader.readLine()) != null) {
					log.info("Incoming client message: " + message);
					processMessage(printWriter, message);
					sendMessageToClient(printWriter,
							NLXMessageCreator.createEndOfSnapshotMessage(
									feedHandler.getLastParsedMessage() + 1));
				}
				socket.close();
			} catch (IOException e) {
				log.info("Client disconnected from snapshot server " + e.getMessage());
			}
		}
	}
	
	private void processMessage(PrintWriter printWriter, String message) {
		Multimap<String, String> requestedSnapshots = parseMessage(message);
		for (String type : requestedSnapshots.keySet()) {
			for (String baseAsset : requestedSnapshots.get(type)) {
				// For each tradable, all of its add-order messages are sent before its trade and
				// book-state messages.
				for (Tradable tradable : getTradables(feedHandler, type, baseAsset)) {
					List<String> addOrderMessages = NLXMessageCreator.createAddOrderMessages(tradable);
					for (String addOrderMessage : addOrderMessages) {
						sendMessageToClient(printWriter, addOrderMessage);
					}

					sendMessageToClient(printWriter, NLXMessageCreator.createTradeMessage(tradable));
					sendMessageToClient(printWriter, NLXMessageCreator.createBookStateMessage(tradable));
				}
			}
		}
	}

	private static void sendMessageToClient(PrintWriter printWriter, String message) {
		printWriter.println(message);
	}

	/**
	 * For example, "Future:A,B;Option:C" maps Future to A and B and Option to C. A part with no
	 * text after its colon, such as "Future:", splits to one element and is skipped. Anything
	 * after a second colon is ignored, and repeated assets are kept once.
	 */
	public static Multimap<String, String> parseMessage(String message){
		Multimap<String, String>  requestedSnapshots = HashMultimap.create();
		
		for(String s : message.split(";")){
			String [] type = s.split(":");
			if(type.length < 2) {
				continue;
			}
			String [] baseAssets = type[1].split(",");
			for(String baseAssetStr : baseAssets){
				requestedSnapshots.put(type[0], baseAssetStr);
			}
		}
		
		return requestedSnapshots;
	}

	/**
	 * Only the types "Future" and "Option" match; any other type, or an unknown base asset, gives
	 * an empty collection.
	 */
	private Collection<? extends Tradable> getTradables(FeedHandler feedHandler, String type, String baseAssetStr) {
		Collection<Tradable> tradables = new LinkedList<Tradable>();
		BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr);
		
		if(type.equals("Future")) {
			
			if(baseAsset == null) {
				log.error("Received snapshot request for non-found instruments Base Asset " + baseAssetStr);
			} else {
				// Multi-leg tradables are included for both types, so a request for Future and
				// Option on the same base asset sends them twice.
				MultiLegMarket multiLegMarket = feedHandler.getMarketsManager().getMultiLegMarket(baseAsset);
				if(multiLegMarket!=null) {
					tradables.addAll(multiLegMarket.getAllTradables());
				}
				
				FutureMarket futureMarket = feedHandler.getMarketsManager().getFutureMarket(baseAsset);
				if(futureMarket != null) {
					tradables.addAll(futureMarket.getAllTradables());
				}
				
			}
			
		} else if(type.equals("Option")) {
			
			if(baseAsset == null) {
				log.error("Received snapshot request for non-found instruments Base Asset " + baseAssetStr);
			} else {
				MultiLegMarket multiLegMarket = feedHandler.getMarketsManager().getMultiLegMarket(baseAsset);
				if(multiLegMarket!=null) {
					tradables.addAll(multiLegMarket.getAllTradables());
				}
				
				OptionsMarket optionsMarket = feedHandler.getMarketsManager().getOptionsMarket(baseAsset);
				if(optionsMarket!=null) {
					tradables.addAll(optionsMarket.getAllTradables());
				}
				
			}
			
		}
		return tradables;
	}

	public void shutdown() {
		log.info("NLXSnapshotServer.shutdown() -- Shutting down");
		disconnect();
	}

	public void disconnect() {
		try {
			serverSocket.close();
		} catch (Exception e)
		{
			log.error("Error trying to disconnect Snapshot Server.", e);
		}
	}
	
}
