/*
 * Fetches cached data from a cache server over TCP, using a host and port read once from the
 * global properties, as line-based text. processFixData opens the socket on the caller's thread
 * and hands it to a timer task. That task sends "loadFix" and reads lines until "end" or end of
 * stream. It parses each line into a batch data message, gives the batch to the fix data
 * collector, then notifies the listener. retrieveTradablesSnapshotMessages opens its own
 * connection, sends "loadMarket" and returns the raw lines directly. I/O failures on both paths go
 * to the platform exception handler as fatal.
 */
package com.dorrovan.mmm.api.korea.feedhandler.live;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;
import com.dorrovan.mmm.api.korea.feedhandler.fixdata.KoreaFixDataCollector;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedBatchDataMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedHeaderMessage;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class KoreaCachedServerProcessor {
	private static final Logger log = Logger.getLogger(KoreaCachedServerProcessor.class);
	/**
	 * Host and port are static, so they are read once when the class loads, and every connection
	 * from any instance uses the same address.
	 */
	private static final String host = KoreaGlobalProperties.getInstance().getCachedServerIp();
	private static final int port = KoreaGlobalProperties.getInstance().getCachedServerPort();

	private final MarketsManager marketsManager;

	public KoreaCachedServerProcessor(MarketsManager marketsManager) {
		this.marketsManager = marketsManager;
	}


	public void processFixData(final FixDataCollectedListener listener) {
		try {
			// The socket is opened here on the caller's thread, so unknown-host and connect errors
			// land in the catch blocks below; the reading happens later inside the scheduled task.
			final Socket clientSocket = new Socket(host, port);
			log.info("Listening to cache server using TCP");
			// The blocking read runs in this task, and the listener is only called from inside it,
			// after the whole batch has been processed.
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				@Override
				public void onTimer() {
					listenToCacheServer(clientSocket, listener);
				}
			},0);
		} catch (UnknownHostException e) {
			PlatformEnvironment.getInstance()
					.handleException(new PlatformException("Don't know about host: " + host, ExceptionSeverity.fatal, e));
		} catch (IOException e) {
			PlatformEnvironment.getInstance().handleException(new PlatformException("Couldn't get I/O for the connection to: cachehost.example.", ExceptionSeverity.fatal,
																					  e));
		}
	}

	/**
	 * Opens a fresh connection on each call and collects every line before the "end" marker, which
	 * is compared ignoring case and left out of the result. On a connection or read failure the
	 * lines collected so far are returned, which may be an empty list.
	 */
	public List<String> retrieveTradablesSnapshotMessages() {
		List<String> messages = new ArrayList<>();
		Socket clientSocket = null;
		BufferedReader in = null;
		try {
			clientSocket = new Socket(host, port);
			log.info("Read cached tradable snapshots from server");
			// TCP comm.
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			out.println("loadMarket");
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			String line = in.readLine();
			// A stream closed before "end" also ends the loop.
			while (line != null && !line.equalsIgnoreCase("end")) {
				messages.add(line);
				line = in.readLine();
			}
			log.info("Finished reading cached tradable snapshots from server");
		} catch (UnknownHostException e) {
			PlatformEnvironment.getInstance()
					.handleException(new PlatformException("Don't know about host: " + host, ExceptionSeverity.fatal, e));
		} catch (IOException e) {
			PlatformEnvironment.getInstance().handleException(new PlatformException("Couldn't get I/O for the connection to: cachehost.example.", ExceptionSeverity.fatal,
																					  e));
		} finally  {
			// Reader and socket are closed whatever happened above, and errors while closing are
			// ignored.
			try {
				if (in != null)
					in.close();
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException e) { }
		}
		return messages;

	}




	/**
	 * Runs on the timer task with the socket already opened by processFixData, and owns that
	 * socket from here on.
	 */
	private void listenToCacheServer(Socket clientSocket, FixDataCollectedListener listener) {
		try {
			List<KoreaFeedBatchDataMessage> messages = new ArrayList<>();
			// TCP comm.
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			out.println("loadFix");
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			String line;
			KoreaFeedHeaderMessage headerMessage = new KoreaFeedHeaderMessage();
			// keeps polling until the server sends the "end" line or closes the stream
			while (true) {
				// A null from readLine means the stream closed before "end"; the loop then ends
				// with whatever was read so far.
				if ((line = in.readLine()) != null) {
					if (line.equalsIgnoreCase("end")) {
						break;
					}
					KoreaFeedBatchDataMessage message = new KoreaFeedBatchDataMessage();
					// The first five characters become the header and the rest becomes the body;
					// for a 40-character line the header gets characters 0 to 4 and the body
					// characters 5 to 39. The one header object is overwritten for each line and
					// passed to every message.
					headerMessage.setHeadMessage(line.substring(0, 5).getBytes());
					message.setMessage(line.substring(5), headerMessage);
					messages.add(message);
				} else {
					break;
				}
			}
			// close socket
			in.close();
			// The connection is closed before collection starts, so the server is not held while
			// the batch is processed.
			clientSocket.close();
			// Processing starts only once the whole batch is read. The listener hears nothing if
			// an IOException occurs before this point.
			KoreaFixDataCollector.processFixData(messages, marketsManager);
			listener.fixDataCollected();
		} catch (IOException e) {
			PlatformEnvironment.getInstance().handleException(new PlatformException("Couldn't read fix data from cache server", ExceptionSeverity.fatal, e));
		}
	}

}
