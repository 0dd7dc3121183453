/*
 * Client side of the NLX snapshot exchange, which asks a snapshot server for books and feeds the
 * replies to a parser. The constructor opens the socket at once. requestSnapshot reduces future
 * and option groups to a map from tradable type to base asset and sends it as one text line. Each
 * request then starts a reader thread that parses replies line by line until an end-of-snapshot
 * message arrives.
 */
package com.dorrovan.mmm.api.nlx.snapshotServer;

import com.dalrolio.capital.model.enums.TradableType;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.itch.ITCHMessageTypes;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPSequencedDataResponse;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;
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

public class NLXSnapshotClient {

	protected static final Logger log = Logger.getLogger(NLXSnapshotClient.class);
	private NLXFeedHandler feedHandler;
	private Socket socket;
	private PrintWriter printWriter;
	private Parser parser;

	/**
	 * On a connection failure the error is reported and socket stays null, so later requests take
	 * the not-connected branch in sendMessageToServer.
	 */
	public NLXSnapshotClient(String ip, int port, NLXFeedHandler feedHandler, Parser parser) {
		try {
			this.feedHandler = feedHandler;
			socket = new Socket(ip, port);
			log.info("Connected to Snapshot Server");
			printWriter = new PrintWriter(socket.getOutputStream(), true);
			this.parser = parser;
		} catch (Exception e) {
			PlatformUIUtils.reportErrorMsg("Snapshot Server not found at ip: " + ip + "/" + port, e);
		}
	}

	/**
	 * Empty; the connection is made in the constructor.
	 */
	public void connect() throws IOException {
	}

	public void requestSnapshot(Iterable<TradableGroup> tradableGroups) {
		Multimap<TradableType, BaseAsset> requestedSnapshots = HashMultimap.create();
		// Only future and option groups are requested; groups of any other kind are skipped, and a
		// base asset repeated for the same type is kept once.
		for (TradableGroup tradableGroup : tradableGroups) {
			if(tradableGroup instanceof FutureGroup) {
				requestedSnapshots.put(tradableGroup.getTradableType(), ((FutureGroup) tradableGroup).getBaseAsset());
			} else if(tradableGroup instanceof OptionsGroup) {
				requestedSnapshots.put(tradableGroup.getTradableType(), ((OptionsGroup) tradableGroup).getBaseAsset());
			}
		}
		requestSnapshot(requestedSnapshots);
	}
	
	public void requestSnapshot(Multimap<TradableType, BaseAsset> requestedSnapshots) {
		String message = createSnapshotRequestMessage(requestedSnapshots);
		log.info("Requesting snapshots: " +  message);
		sendMessageToServer(message);
	}

	/**
	 * Builds type:asset,asset; for each type, so a type T with assets A and B gives T:A,B; and the
	 * server's parseMessage splits on these same marks.
	 */
	private String createSnapshotRequestMessage(Multimap<TradableType, BaseAsset> requestedSnapshots) {
		String message = "";
		for(TradableType type : requestedSnapshots.keySet()) {
			message += type.getTheName()+ ":";
			for(BaseAsset baseAsset : requestedSnapshots.get(type)) {
				message+= baseAsset.getName()+",";
			}
			// Every key in the multimap has at least one asset, so the character removed here is
			// always the trailing comma.
			message = message.substring(0, message.length()-1) + ";"; //cut last comma
		}
		return message;
	}
	
	private void sendMessageToServer(String message) {
		if(socket != null && socket.isConnected()) {
			printWriter.println(message);
			// Every request starts a new reader thread on the same socket, and each thread stops
			// at the first end-of-snapshot it reads.
			new ClientThread(socket).start();
		} else {
			PlatformUIUtils.reportErrorMsg("Snapshot request aborted. Not connected to Snapshot Server");
		}
	}
	
	private class ClientThread extends Thread {

		private final Socket socket;

		ClientThread(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {	            	
				log.info("Starting to listen to " + getName() + " Snapshot channel");
				BufferedReader bufferedReader	= new BufferedReader(new InputStreamReader(socket.getInputStream()));
				SoupTCPSequencedDataResponse response;
				do{
					String line = bufferedReader.readLine();
					response = new SoupTCPSequencedDataResponse(line);	 
					parser.parse(response);
				}while(ITCHMessageTypes.EndOfSnapshot.getId() != response.message.msgType);

			}catch (IOException e){                    	
				log.info("Disconnected from snapshot server " + e.getMessage());
			}
		}
	}

	public boolean isConnected(){
		return socket.isConnected();
	}
	
	public void disconnect() throws IOException{
		socket.close();
		log.info("Disconnected from snapshot server after receiving all messages");
	}
}
