/*
 * Player-side Korea feed that replays recorded files instead of listening to the live exchange.
 * createManagerFeed wires it to the recordings manager and a UI. The changer calls setRecording,
 * which waits until connect has stored a listener, keeps the fix-data files and registers
 * market-data files with the synchronization manager. processFixData then parses the fix-data
 * files into one message per ISIN and passes them to the fix-data collector. startListen starts
 * timed replay of the market-data files. setRecordingMarketData later swaps the market-data files
 * for a new recording without rereading fix data.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeed;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.fixdata.KoreaFixDataCollector;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedBatchDataMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedHeaderMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedMessageType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class KoreaPlayerFeed extends KoreaFeed {
	private static final	Logger		log	= Logger.getLogger(KoreaPlayerFeed.class);
							
	private final KoreaFeedHandler feedHandler;
	private ConnectionListener connectionListener;
	/**
	 * Set by setRecording and read by processFixDataMessagesFromFile, so fix data can be processed
	 * only after a recording has been set.
	 */
	private List<File> fixDataFiles;
	/**
	 * Passed to the synchronization manager at startListen; it holds pause state and feed time for
	 * replay.
	 */
	private RecordingsManagerState state;
    private KoreaPlayerSynchronizationManager synchronizationManager;
    private KoreaRecording koreaRecording;
	
	public KoreaPlayerFeed(KoreaFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
		this.synchronizationManager = new KoreaPlayerSynchronizationManager(feedHandler); 
	}
	
	@Override
	public void connect(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}
	
	@Override
	public void disconnect() {
		try {
			synchronizationManager.disconnect();
		} catch (IOException e) {
			PlatformUIUtils.reportErrorMsg("Could not disconnect from korea market data", e);
		}
	}
	
	@Override
	public void startListen() {
		try {
			synchronizationManager.start(state);
		} catch (Exception e) {
			PlatformUIUtils.reportErrorMsg("Could not play korea market data", e);
		}
	}
	
	@Override
	public void processFixData(FixDataCollectedListener listener) {
		processFixDataMessagesFromFile();
		
		listener.fixDataCollected();
	}
	
	public void setRecording(KoreaRecording koreaRecording, List<File> fixDataFiles, List<File> marketDataFiles, RecordingsManagerState state) {
		// Busy-waits in 100 ms steps until connect has stored a listener, because the connected()
		// call below needs it; if connect is never called this never returns.
		while(connectionListener == null) {
			Stuff.zzz(100);
		}
		
		this.koreaRecording = koreaRecording;
		this.fixDataFiles = fixDataFiles;
		this.state = state;
		
		for(File marketDataFile : marketDataFiles) {
			synchronizationManager.registerFeed(marketDataFile);
		}

		// Signals the listener only after the files are stored and the feeds are registered.
		connectionListener.connected();
	}
	
	/**
	 * Drops all registered market-data feeds, stopping any replay in progress, and registers the
	 * new files; startListen must run again for them to play.
	 */
	public void setRecordingMarketData(KoreaRecording koreaRecording, List<File> marketDataFiles, RecordingsManagerState state) {
		this.koreaRecording = koreaRecording;
		this.state = state;
		
		try {
			synchronizationManager.reset();
			for(File marketDataFile : marketDataFiles) {
				synchronizationManager.registerFeed(marketDataFile);
			} 
		} catch (IOException e) {
			PlatformUIUtils.reportErrorMsg("Could not play korea market data", e);
		}
	}
	
	private void processFixDataMessagesFromFile() {
		// Moves market time to the start (midnight) of the recording day before the fix data is
		// parsed and collected.
		Date recDate = DateUtils.stringToDate("yyyyMMdd", koreaRecording.recDate);
		MarketTimeManager.instance.marketTimeChanged(recDate.getTime());
		
		FileReader fileReader = null;
		KoreaFeedHeaderMessage headerMessage = new KoreaFeedHeaderMessage();
		char[] headerBytes = new char[KoreaFeedHeaderMessage.length];
		char[] timestampAndLengthBytes = new char[12];
		char[] messageBody = new char[2000];
		
		// Keyed by ISIN, so a later A0 message for the same ISIN, in the same file or a later one,
		// replaces an earlier one.
		Map<String, KoreaFeedBatchDataMessage> messages = new HashMap<String, KoreaFeedBatchDataMessage>();
		
		for(File fixDataFile : fixDataFiles) {
			try {
				fileReader = new FileReader(fixDataFile);
				parseFixDataMessagesFromFile(fileReader, headerMessage, timestampAndLengthBytes, headerBytes, messageBody, messages);
			} catch (Exception e) {
				// Any read or parse error in any file is raised as fatal rather than skipped.
				throw new PlatformException("Error reading FixData from file " + fixDataFile,ExceptionSeverity.fatal, e);
			} finally {
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException ioEx) {}
					fileReader = null;
				}
			}
		}
		
		KoreaFixDataCollector.processFixData(messages.values(), feedHandler.getMarketsManager());
	}
	
	/**
	 * Reads one fix-data file. It skips a 16-char prefix, then reads records of 12 chars
	 * (timestamp and length), then the header, then a body whose size the header gives. Only A0
	 * messages are kept.
	 */
	private void parseFixDataMessagesFromFile(FileReader fileReader, KoreaFeedHeaderMessage headerMessage,
			char[] timestampAndLengthBytes, char[] headerBytes, char[] messageBody,
			Map<String, KoreaFeedBatchDataMessage> messages) throws IOException {
		BufferedReader in = new BufferedReader(fileReader);
		
		in.read(messageBody, 0, 16);
		int timestampAndLengthSize = in.read(timestampAndLengthBytes, 0, 12);
		// A short read of the 12-char record prefix is taken as end of file and ends the loop
		// normally.
		while(timestampAndLengthSize == 12) {
			int headerSize = in.read(headerBytes, 0, KoreaFeedHeaderMessage.length);
			if(headerSize != KoreaFeedHeaderMessage.length) {
				log.error("Header size is not as expected");
				break;
			}
			
			// The header parser takes bytes, so the chars read are turned back into bytes here.
			headerMessage.setHeadMessage(new String(headerBytes).getBytes());
			int msgLength = headerMessage.getMessageSize();
			
			int messageBodySize = in.read(messageBody, 0, msgLength);
			if(messageBodySize != msgLength) {
				log.error("Message size is not as expected");
				break;
			}
			
			if(headerMessage.getDataType() == KoreaFeedMessageType.A0) {
				KoreaFeedBatchDataMessage message = new KoreaFeedBatchDataMessage();
				String msgStr = new String(Arrays.copyOfRange(messageBody, 0, msgLength));
				try {
					message.setMessage(msgStr, headerMessage);
					
					messages.put(message.getIsin(), message);
				} catch(Exception e) {
					// A malformed A0 body is logged and skipped; the rest of the file is still
					// read.
					log.error("Could not parse fix data message: " + msgStr);
				}
			}
			
			timestampAndLengthSize = in.read(timestampAndLengthBytes, 0, 12);
		}
	}
	
	/**
	 * Builds the player feed and registers a KoreaRecordingsChanger for it with the recordings
	 * manager of this feed-handler type. It then attaches either the simulation playback hook or a
	 * Swing recordings UI, so recordings can be chosen.
	 */
	public static KoreaFeed createManagerFeed(KoreaFeedHandler feedHandler) {
		KoreaPlayerFeed playerFeed = new KoreaPlayerFeed(feedHandler);
		
		RecordingsManager recordingsManager = RecordingsManager.getInstance(feedHandler.getFeedHandlerType());
		recordingsManager.initialize(new KoreaRecordingsLoader());
		KoreaRecordingsChanger changer = new KoreaRecordingsChanger(feedHandler, playerFeed);
		recordingsManager.player.init(changer, feedHandler.getModuleManager(), feedHandler.getMarketsManager());
		
		// in simulation server mode, playback is driven by the dictionary driver (SequentialPlayBack)
		if (GlobalProperties.getInstance().isSimulationServerMode()) {
			SequentialPlayBack.instance().createRecordingUIHook(recordingsManager);
		} else {
			new RecordingsUI(recordingsManager, "Korea");
		}
		
		return playerFeed;
	}
}
