/*
 * Replays a Korea market recording over multicast in two phases. setRecording registers every
 * market data file with the synchronization manager, taking the group address and port from each
 * file name, then calls the listener's connected. When this object is that listener, connected
 * first sends all fix data records to their groups and only then starts timed market data playback
 * through the manager. setRecordingMarketData and disconnect act on the same manager, and
 * setRecordingMarketData empties it before registering new files.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedBatchDataMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedHeaderMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedMessageType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class KoreaMulticastPlayerFeed implements ConnectionListener, FixDataCollectedListener {
	private static final Logger log = Logger.getLogger(KoreaMulticastPlayerFeed.class);
	private ConnectionListener connectionListener;
	private List<File> fixDataFiles;
	/**
	 * Handed to the manager when listening starts; setRecording and setRecordingMarketData replace
	 * it.
	 */
	private RecordingsManagerState state;
	private KoreaMulticastPlayerSynchronizationManager synchronizationManager = new KoreaMulticastPlayerSynchronizationManager();
	private KoreaRecording koreaRecording;

	public void connect(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	@Override
	public void connected() {
		processFixData(this);
	}
	
	@Override
	public void fixDataCollected() {
		startListen();
	}
	
	public void disconnect() {
		try {
			synchronizationManager.disconnect();
		} catch (IOException e) {
			PlatformUIUtils.reportErrorMsg("Could not disconnect from korea market data", e);
		}
	}

	public void startListen() {
		try {
			synchronizationManager.start(state);
		} catch (Exception e) {
			PlatformUIUtils.reportErrorMsg("Could not play korea market data", e);
		}
	}

	public void processFixData(FixDataCollectedListener listener) {
		processFixDataMessagesFromFile();
		listener.fixDataCollected();
	}

	/**
	 * connect must be called first, or connectionListener is null here. The fields are set before
	 * connected fires because, with this object as listener, the callback reads them.
	 */
	public void setRecording(KoreaRecording koreaRecording, List<File> fixDataFiles, List<File> marketDataFiles, RecordingsManagerState state) {
		this.koreaRecording = koreaRecording;
		this.fixDataFiles = fixDataFiles;
		this.state = state;
		
		for (File marketDataFile : marketDataFiles) {
			synchronizationManager.registerFeed(marketDataFile, getAddress(marketDataFile.getName()), getPort(marketDataFile.getName()));
		}
		connectionListener.connected();
	}
	
	/**
	 * Extracts the feed address from a market data file name: the part before the last "_",
	 * starting after the "_" before it if any.
	 * @param filename, the name of the market data file 
	 * @return the address part of the file name
	 */
	public static String getAddress(String filename) {
		// Example: "a_b_5000.dat" loses "_5000.dat", giving "a_b", then the greedy ".*_" strips
		// "a_", leaving "b". A name with no "_" comes back unchanged.
		return filename.replaceFirst("_[^_]*$", "").replaceFirst(".*_", "");
	}
	
	/**
	 * Extracts the feed port from a market data file name: the part after the last "_"
	 * and before the first "." that follows it.
	 * @param filename, the name of the market data file 
	 * @return the port which the <code>MulticastSocket</code> will use
	 * @see MulticastSocket
	 */
	public static int getPort(String filename) {
		// Example: "a_b_5000.dat" becomes "5000.dat" after the last "_", then "5000" once
		// everything from the first "." onward is dropped. A non-numeric remainder throws
		// NumberFormatException.
		return Integer.parseInt(filename.replaceAll(".*_", "").replaceFirst("\\..*", ""));
	}
	
	/**
	 * Resets the synchronization manager and registers the market data files of the recording.
	 * @param koreaRecording, the recording that is being played.
	 * @param marketDataFiles, the market data files of the recording.       
	 * @param state, the current state of the recording.
	 */
	public void setRecordingMarketData(KoreaRecording koreaRecording, List<File> marketDataFiles, RecordingsManagerState state) {
		// Unlike setRecording, this keeps fixDataFiles and fires no callback, so nothing plays
		// until startListen is called. If reset fails, the error is reported and no files are
		// registered.
		this.koreaRecording = koreaRecording;
		this.state = state;

		try {
			synchronizationManager.reset();

			for (File marketDataFile : marketDataFiles) {
				synchronizationManager.registerFeed(marketDataFile, getAddress(marketDataFile.getName()), getPort(marketDataFile.getName()));
			}
		} catch (IOException e) {
			PlatformUIUtils.reportErrorMsg("Could not play korea market data", e);
		}
	}

	private void processFixDataMessagesFromFile() {
		Date recDate = DateUtils.stringToDate("yyyyMMdd", koreaRecording.recDate);
		MarketTimeManager.instance.marketTimeChanged(recDate.getTime());
		FileReader fileReader = null;
		KoreaFeedHeaderMessage headerMessage = new KoreaFeedHeaderMessage();
		// These buffers are shared by all files and records. A body longer than 2000 chars makes
		// read throw IndexOutOfBoundsException, which becomes a fatal PlatformException below.
		char[] headerBytes = new char[KoreaFeedHeaderMessage.length];
		char[] timestampAndLengthBytes = new char[12];
		char[] messageBody = new char[2000];
		// Filled with A0 batch records keyed by ISIN across all files; a later record for the same
		// ISIN replaces the earlier one.
		Map<String, KoreaFeedBatchDataMessage> messages = new HashMap<String, KoreaFeedBatchDataMessage>();
		for (File fixDataFile : fixDataFiles) {
			try {
				fileReader = new FileReader(fixDataFile);
				List<CharBuffer> rawMsgs = parseFixDataMessagesFromFile(fileReader, headerMessage, timestampAndLengthBytes, headerBytes, messageBody, messages);

				int port = getPort(fixDataFile.getName());

				// Each file gets its own socket on the port from its name. The socket joins the
				// file's group on the interface picked by the configured IP and is closed after
				// the file's records are sent.
				MulticastSocket s = new MulticastSocket(port);
				InetSocketAddress multicastGroup = new InetSocketAddress(getAddress(fixDataFile.getName()), port);
				NetworkInterface ni = SelectNetDriver.getInst(KoreaGlobalProperties.getInstance().getNetworkInterfaceIP()).getNetworkInterface();
				s.joinGroup(multicastGroup, ni);
				for (CharBuffer rawMsg : rawMsgs) {
					// The whole 4096-char backing array is encoded, but the packet length is the
					// buffer's limit, so only the first limit bytes are sent.
					DatagramPacket p = new DatagramPacket(new String(rawMsg.array()).getBytes(), rawMsg.limit(), multicastGroup);
					s.send(p);
				}
				s.leaveGroup(multicastGroup, ni);
				s.close();
			} catch (Exception e) {
				// A failure on any file stops processing of the remaining files; the finally block
				// still closes this file's reader.
				throw new PlatformException("Error reading FixData from file " + fixDataFile, ExceptionSeverity.fatal, e);
			} finally {
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException e) {}
					fileReader = null;
				}
			}
		}
	}

	/**
	 * Reads records made of a 12-char timestamp-and-length prefix, a fixed-size header and a body
	 * sized by the header, and returns each record as a flipped buffer in file order. A short
	 * prefix read ends the loop quietly. A short header or body logs an error and drops that
	 * partial record. A record over 4096 chars throws BufferOverflowException.
	 */
	private List<CharBuffer> parseFixDataMessagesFromFile(FileReader fileReader, KoreaFeedHeaderMessage headerMessage, char[] timestampAndLengthBytes, char[] headerBytes, char[] messageBody, Map<String, KoreaFeedBatchDataMessage> messages)
			throws IOException {
		List<CharBuffer> ret = new LinkedList<CharBuffer>();
		BufferedReader in = new BufferedReader(fileReader);
		// skip the 16 leading characters at the start of the file
		in.read(messageBody, 0, 16);
		int timestampAndLengthSize = in.read(timestampAndLengthBytes, 0, 12);
		while (timestampAndLengthSize == 12) {
			CharBuffer rawMsg = CharBuffer.allocate(4096);
			// msgTimestamp and length
			rawMsg.put(timestampAndLengthBytes, 0, 12);
			int headerSize = in.read(headerBytes, 0, KoreaFeedHeaderMessage.length);
			if (headerSize != KoreaFeedHeaderMessage.length) {
				log.error("Header size is not as expected");
				break;
			}
			// Header
			rawMsg.put(headerBytes, 0, KoreaFeedHeaderMessage.length);
			headerMessage.setHeadMessage(new String(headerBytes).getBytes());
			int msgLength = headerMessage.getMessageSize();
			int messageBodySize = in.read(messageBody, 0, msgLength);
			if (messageBodySize != msgLength) {
				log.error("Message size is not as expected");
				break;
			}
			// Body
			rawMsg.put(messageBody, 0, msgLength);
			// Only A0 records are parsed, and a parse failure is only logged. Every record,
			// whatever its type, is still added to the list for sending.
			if (headerMessage.getDataType() == KoreaFeedMessageType.A0) {
				KoreaFeedBatchDataMessage message = new KoreaFeedBatchDataMessage();
				String msgStr = new String(Arrays.copyOfRange(messageBody, 0, msgLength));
				try {
					message.setMessage(msgStr, headerMessage);
					messages.put(message.getIsin(), message);
				} catch (Exception e) {
					log.error("Could not parse fix data message: " + msgStr);
				}
			}
			timestampAndLengthSize = in.read(timestampAndLengthBytes, 0, 12);
			rawMsg.flip();
			ret.add(rawMsg);
		}
		return ret;
	}

	/**
	 * The player is its own listener, so connected leads to fix data sending and then playback.
	 * recordings[2] needs at least three loaded recordings.
	 */
	public static void main(String[] args) throws IOException {
		DOMConfigurator.configure("./log4j.xml");
		KoreaMulticastPlayerFeed playerFeed = new KoreaMulticastPlayerFeed();
		playerFeed.connect(playerFeed);
		KoreaRecordingsLoader loader = new KoreaRecordingsLoader();
		Recording[] recordings = loader.load();
		KoreaMulticastRecordingsChanger changer = new KoreaMulticastRecordingsChanger(playerFeed);
		changer.start(recordings[2], new RecordingsManagerState(), MarketTimeManager.instance);
	}
}
