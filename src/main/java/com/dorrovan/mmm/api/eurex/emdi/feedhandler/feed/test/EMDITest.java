/*
 * Simulates a pair of packet feeds. Two threads replay scripted lists of header and body messages,
 * one as the main feed and one as the backup. The main thread checks each header's sequence number
 * against the shared lastPacketReceived and passes the bodies of in-order packets to a
 * single-thread executor. When a gap appears, it caches the early packet and tries to fill the
 * hole from packetsCache, which the backup thread fills with every packet newer than
 * lastPacketReceived. Gaps that stay unfilled after a bounded wait, or that are too wide, are
 * reported and skipped.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.test;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class EMDITest {
	/**
	 * Result of checkSequenceOrder: OK for the next expected number or for any first packet,
	 * DUPLICATE for a number at or below the last one received, and MISSING when numbers were
	 * skipped.
	 */
	protected enum SeqOrder {OK, DUPLICATE, MISSING };
	private static final Logger log = Logger.getLogger(EMDITest.class);
	/**
	 * One worker thread, so parse calls run one at a time in the order the bodies were submitted.
	 */
	private static Executor exec = Executors.newFixedThreadPool(1);
	/**
	 * Gaps wider than this are not recovered; recoverMissingPackets reports them and jumps ahead.
	 */
	private static final int MAX_JUMP_ALLOWED = 100;
	/**
	 * Upper bound, in milliseconds, on how long recovery keeps reading the feed and polling the
	 * cache before it reports the numbers still absent.
	 */
	private static final int MILLIS_TO_WAIT_FOR_MISSED_MSGS = 100;
	/**
	 * Highest sequence number accepted so far, shared by both feed threads; -1 means nothing has
	 * arrived yet, which makes checkSequenceOrder accept any first number.
	 */
	private static int lastPacketReceived = -1;
	/**
	 * Packet bodies keyed by sequence number, written by both feeds and read by the main feed
	 * during recovery; entries expire a minute after writing and at most 2000 packets are held.
	 */
	private static Cache<Integer, List<TestMessage>> packetsCache;
	public static void main(String[] args) {
		DOMConfigurator.configure("./log4j.xml");
		packetsCache = CacheBuilder.newBuilder()
		    .maximumSize(2000)
		    .expireAfterWrite(1, TimeUnit.MINUTES)
		    .build();

		//Creating message lists to simulate missing messages.
		List<TestMessage> mainMessages = new ArrayList<TestMessage>();
		List<TestMessage> backupMessages = new ArrayList<TestMessage>();
		// The main feed lacks packet 2 while the backup carries it, so the main thread has to take
		// packet 2 from what the backup stored.
		EMDITest.createScenarioMainFeedMissingMessage(mainMessages, backupMessages);
		// Both feeds run concurrently on their own threads, and main returns at once while they
		// replay their lists.
		new Thread(new ParseFeedTask(true, mainMessages), "TestMain Listener").start();
		new Thread(new ParseFeedTask(false, backupMessages), "TestBackup Listener").start();
	}

	private static void createScenarioMainFeedMissingMessage(       List<TestMessage> mainMessages,
            List<TestMessage> backupMessages) {
		mainMessages.add(TestMessage.createHeader(1));
		mainMessages.add(TestMessage.createBody("1"));
		mainMessages.add(TestMessage.createHeader(3));
		mainMessages.add(TestMessage.createBody("3A"));
		mainMessages.add(TestMessage.createBody("3B"));
		mainMessages.add(TestMessage.createHeader(4));
		mainMessages.add(TestMessage.createBody("4"));
		mainMessages.add(TestMessage.createHeader(5));
		mainMessages.add(TestMessage.createBody("5"));
		
		backupMessages.add(TestMessage.createHeader(1));
		backupMessages.add(TestMessage.createBody("1"));
		backupMessages.add(TestMessage.createHeader(2));
		backupMessages.add(TestMessage.createBody("2"));
		backupMessages.add(TestMessage.createHeader(3));
		backupMessages.add(TestMessage.createBody("3A"));
		backupMessages.add(TestMessage.createBody("3B"));
		backupMessages.add(TestMessage.createHeader(4));
		backupMessages.add(TestMessage.createBody("4"));
		backupMessages.add(TestMessage.createHeader(5));
		backupMessages.add(TestMessage.createBody("5"));
		
		}

	/**
	 * Both feeds lack packet 2, and the backup also lacks packet 4, so packet 2 can only be
	 * reported as missing.
	 */
	private static void createScenarioBothFeedsMissingMessage(
			List<TestMessage> mainMessages, List<TestMessage> backupMessages) {
		mainMessages.add(TestMessage.createHeader(1));
		mainMessages.add(TestMessage.createBody("1"));
		mainMessages.add(TestMessage.createHeader(3));
		mainMessages.add(TestMessage.createBody("3A"));
		mainMessages.add(TestMessage.createBody("3B"));
		mainMessages.add(TestMessage.createHeader(4));
		mainMessages.add(TestMessage.createBody("4"));
		mainMessages.add(TestMessage.createHeader(5));
		mainMessages.add(TestMessage.createBody("5"));
		mainMessages.add(TestMessage.createHeader(6));
		mainMessages.add(TestMessage.createBody("6"));
		mainMessages.add(TestMessage.createHeader(7));
		mainMessages.add(TestMessage.createBody("7"));
		
		backupMessages.add(TestMessage.createHeader(1));
		backupMessages.add(TestMessage.createBody("1"));
		backupMessages.add(TestMessage.createHeader(3));
		backupMessages.add(TestMessage.createBody("3A"));
		backupMessages.add(TestMessage.createBody("3B"));
		backupMessages.add(TestMessage.createHeader(5));
		backupMessages.add(TestMessage.createBody("5"));
		backupMessages.add(TestMessage.createHeader(6));
		backupMessages.add(TestMessage.createBody("6"));
		backupMessages.add(TestMessage.createHeader(7));
		backupMessages.add(TestMessage.createBody("7"));
	}

	/**
	 * The main feed lacks packet 2 and the backup lacks packet 4, so each gap can be covered by
	 * the other feed.
	 */
	private static void createScenarioBothFeedsMissingDifferentMessage(
			List<TestMessage> mainMessages, List<TestMessage> backupMessages) {
		mainMessages.add(TestMessage.createHeader(1));
		mainMessages.add(TestMessage.createBody("1"));
		mainMessages.add(TestMessage.createHeader(3));
		mainMessages.add(TestMessage.createBody("3A"));
		mainMessages.add(TestMessage.createBody("3B"));
		mainMessages.add(TestMessage.createHeader(4));
		mainMessages.add(TestMessage.createBody("4"));
		mainMessages.add(TestMessage.createHeader(5));
		mainMessages.add(TestMessage.createBody("5"));
		mainMessages.add(TestMessage.createHeader(6));
		mainMessages.add(TestMessage.createBody("6"));
		mainMessages.add(TestMessage.createHeader(7));
		mainMessages.add(TestMessage.createBody("7"));
		
		backupMessages.add(TestMessage.createHeader(1));
		backupMessages.add(TestMessage.createBody("1"));
		backupMessages.add(TestMessage.createHeader(2));
		backupMessages.add(TestMessage.createBody("2"));
		backupMessages.add(TestMessage.createHeader(3));
		backupMessages.add(TestMessage.createBody("3A"));
		backupMessages.add(TestMessage.createBody("3B"));
		backupMessages.add(TestMessage.createHeader(5));
		backupMessages.add(TestMessage.createBody("5"));
		backupMessages.add(TestMessage.createHeader(6));
		backupMessages.add(TestMessage.createBody("6"));
		backupMessages.add(TestMessage.createHeader(7));
		backupMessages.add(TestMessage.createBody("7"));
	}

	/**
	 * Scripted feed element: a header carries a sequence number and no body, and a body carries
	 * text with sequence 0; the bodies that follow a header form that packet.
	 */
	private static class TestMessage {
		public boolean isHeader;
		public int seq;
		public String messageBody;
		public static TestMessage createHeader(int seq) {
			return new TestMessage(true, seq, null);
		}
		public static TestMessage createBody(String body)
		{
			return new TestMessage(false, 0,  body);
		}
		private TestMessage(boolean header, int seq, String messageBody)
		{
			this.isHeader = header;
			this.seq = seq;
			this.messageBody = messageBody;
		}
		@Override
		public String toString() {
			return isHeader ? "Header " + seq : "Body " + messageBody;
		}
	}
	
	private static class ParseFeedTask implements Runnable {
		private boolean isMain;
		private String name;
		/**
		 * Single cursor over the scripted list; every read in this task goes through
		 * readNextMessage, which returns null once the list is exhausted.
		 */
		private final Iterator<TestMessage> messagesItr;
		public ParseFeedTask(boolean isMain, List<TestMessage> messages) {
			this.isMain = isMain;
			this.name = isMain?"Main":" Backup";
			messagesItr = messages.iterator();
		}
		@Override
		public void run() {
			try
			{
				// Each process call consumes one packet and returns the next unconsumed message,
				// which is passed back in on the next pass; the loop stops as soon as the list has
				// no more elements.
				TestMessage message = readNextMessage();
				if (isMain) {
					while(messagesItr.hasNext()) {
						message = processMessageMainStream(message);
					}
					log.info("Finished Main");
				}
				else {
					while(messagesItr.hasNext()) {
						message = processMessageBackupStream(message);
					}
					log.info("Finished Backup");
				}
			}
			catch(Exception e)
			{
				handleException(e);
			}
		}
		/**
		 * Consumes one packet starting at its header and returns the message after it, normally
		 * the next header, or null at the end of the list.
		 */
		private TestMessage processMessageMainStream(TestMessage message)
		{
			if(isPacketHeader(message))
			{
				int sequenceNum = getPacketSeqNum(message);
				SeqOrder seqOrder = checkSequenceOrder(sequenceNum);
				switch (seqOrder) {
					case OK:
						message = readAndHandlePacketMessages();
						break;
					case MISSING:
						// The early packet is cached first so that recovery can replay it in order
						// after the gap, which spans lastPacketReceived+1 through this number; for
						// example, with last 1 and header 3, recovery covers 2 to 3.
						message = storePacketMessages(sequenceNum);
						message = recoverMissingPackets(message, lastPacketReceived+1, sequenceNum);
						break;
					case DUPLICATE:
						message = skipPacketMessages();
						break;
				}
			}
			else
			{
				log.warn("EMDI-" + name +" : Unexpected msg type received in main stream");
				message = readNextMessage();
			}
			return message;
		}
		
		private TestMessage readAndHandlePacketMessages()
		{
			TestMessage message = readNextMessage();

			// Bodies run until the next header, and a null read means the list is exhausted.
			while(null != message && !isPacketHeader(message))
			{
				// Effectively final copy, so the anonymous Runnable can capture this body.
				final TestMessage msgToHandle = message;
				exec.execute(new Runnable(){
					@Override
					public void run() {
						try{parse(msgToHandle);}catch(Exception e){handleException(e);}
					}});
				message = readNextMessage();
			}
			return message;
		}

		/**
		 * Handling a body consists only of logging its text.
		 */
		private void parse(TestMessage msgToHandle) {
			log.info("***Handling message " + msgToHandle.messageBody);
			
		}

		private TestMessage storePacketMessages(int sequenceNumber) {
			TestMessage message = readNextMessage();
			List<TestMessage> messages = new LinkedList<>();
			while(null != message && !isPacketHeader(message)) {
				messages.add(message);
				message = readNextMessage();
			}
			log.info("Store seq " + sequenceNumber + " from feed " + name);
			// Packets at or below the last accepted number are not cached, so the backup cannot
			// refill packets the main feed has already passed.
			if(sequenceNumber > lastPacketReceived)
				packetsCache.put(sequenceNumber, messages);

			return message;
		}

		/**
		 * Consumes and discards one packet's bodies up to the next header.
		 */
		private TestMessage skipPacketMessages() {
			log.info("Called skip - should not happen!");
			TestMessage message = readNextMessage();
			while(null != message && !isPacketHeader(message))
			{
				message = readNextMessage();
			}
			return message;
		}

		private void handlePacketMessages(List<TestMessage> messages) {
			for(final TestMessage message:messages)
			{
				exec.execute(new Runnable(){
					@Override
					public void run() {
						try{parse(message);}catch(Exception e){handleException(e);}
					}});
			}
		}

		private TestMessage recoverMissingPackets(TestMessage message, int beginSeq, int endSeq)
		{
			//check that we don't miss too many packets, if so notify user and move on with the new packet sequence.
			if(beginSeq + MAX_JUMP_ALLOWED < endSeq)
			{
				PlatformUIUtils.reportErrorMsg("EMDI-" + name +" : Missing packets from "+beginSeq+" to "+endSeq + ", more than max jump allowed");
				lastPacketReceived = endSeq;
				List<TestMessage> endPacket = packetsCache.getIfPresent(endSeq);
				if(null != endPacket)
					handlePacketMessages(endPacket);
				return message;
			}
			
			// Throughout the loop, i equals lastPacketReceived+1: a cache hit sets
			// lastPacketReceived to i before incrementing it, and an OK header can only carry
			// number i, after which i is incremented too.
			int i=beginSeq;
			long time = System.currentTimeMillis();
			long end = time + MILLIS_TO_WAIT_FOR_MISSED_MSGS;
			// Each pass either replays packet i from the cache or consumes one more packet from
			// this feed; the loop ends once every number through endSeq is handled, the time
			// budget runs out or the list is exhausted.
			while(i<=endSeq && time<end && null != message)
			{
				List<TestMessage> messages = packetsCache.getIfPresent(i);
				if(null != messages) {
					handlePacketMessages(messages);
					lastPacketReceived = i++;
				}
				else if(isPacketHeader(message))
				{
					int sequenceNum = getPacketSeqNum(message);
					SeqOrder seqOrder = checkSequenceOrder(sequenceNum);
					switch (seqOrder) {
						case OK:
							message = readAndHandlePacketMessages();
							i++;
							break;
						case MISSING:
							// Another gap lies ahead, so the range is widened and the later
							// packet, now cached, is replayed in order as well.
							if(sequenceNum>endSeq)
								endSeq=sequenceNum;
							message = storePacketMessages(sequenceNum);
							break;
						case DUPLICATE:
							message = skipPacketMessages();
							break;
					}
				}
				else
				{
					log.warn("EMDI-" + name +" : Unexpected msg type received in main stream ");
					message = readNextMessage();
				}
				time = System.currentTimeMillis();
			}
			int firstMissing = i;
			// Leftover range after a timeout or the end of input: cached packets are replayed in
			// order and each run of absent numbers is reported; for example, with i 2, endSeq 5
			// and the cache holding 3 and 5, it reports 2 to 2 and 4 to 4 and handles 3 and 5.
			if(i <= endSeq) {
				for(int j=i; j<=endSeq; j++)
				{
					List<TestMessage> messages = packetsCache.getIfPresent(j);
					if(null != messages) {
						if(firstMissing < j)
							PlatformUIUtils.reportErrorMsg("EMDI-" + name +" : Missing packets from "+firstMissing+" to "+(j-1));
						firstMissing = j+1;
						handlePacketMessages(messages);
					}
				}
				//We still have some missing messages
				if(firstMissing <= endSeq) {
					PlatformUIUtils.reportErrorMsg("EMDI-" + name +" : Missing packets from "+firstMissing+" to "+endSeq);
				}
				// Recovery is given up past this point, so later headers are checked against
				// endSeq.
				lastPacketReceived = endSeq;
			}
			return message;
		}
		
		/**
		 * The backup feed never dispatches bodies itself; it only caches each packet for the main
		 * feed to use.
		 */
		private TestMessage processMessageBackupStream(TestMessage message) {
			if(isPacketHeader(message))
			{
				message = storePacketMessages(getPacketSeqNum(message));
			}
			else
			{
				log.warn("EMDI-" + name +" : Unexpected msg type received in backup stream ");
				message = readNextMessage();
			}
			return message;
		}
		
		/**
		 * Logs the exception with its stack trace and forwards a recoverable-error notice through
		 * PlatformEnvironment.
		 */
		private void handleException(Exception e) {
			String message = "EMDI-" + name +" : Exception in parse caused it to disconnect. See log for details.";
			log.error(message, e);
			PlatformEnvironment.getInstance().dispatchRecoverableMessage(message);
		}
		private TestMessage readNextMessage()
		{
			if(messagesItr.hasNext())
			{
				return messagesItr.next();
			}
			return null;
		}
	}

	
	private static boolean isPacketHeader(TestMessage msg) {
		return msg.isHeader;
	}

	/**
	 * Example: with lastPacketReceived 1, number 1 is DUPLICATE, 3 is MISSING and 2 is OK; only
	 * the OK case updates lastPacketReceived.
	 */
	protected static SeqOrder checkSequenceOrder(int sequenceNum) {
		if(lastPacketReceived>=sequenceNum) {
			return SeqOrder.DUPLICATE;
		}
		if(-1 != lastPacketReceived && lastPacketReceived + 1 < sequenceNum) {
			return SeqOrder.MISSING;
		}
		lastPacketReceived = sequenceNum;
		return SeqOrder.OK;
	}

	protected static int getPacketSeqNum(TestMessage packetHeader)
	{
		return packetHeader.seq;
	}
	
}
