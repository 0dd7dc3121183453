/*
 * Keeps one blocking TCP connection to the Eurex gateway, sends logon, heartbeat and inquiry
 * requests, and decodes incoming transport messages into notification templates that are handed to
 * ETSFeedParser. Callers connect() first and then run parseFeedTask on its own thread, which sets
 * reading. Sends and the reqSeq counter are serialised through mutex. Response and info
 * notifications are decoded in two passes: the header group and the position of the
 * application-notification array are found first, then each array entry is read by message id. A
 * send failure or read exception calls disconnect(), which clears reading and so also ends the
 * keepAliveTask loop.
 */
package com.dorrovan.mmm.api.eurex.ets.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.eurex.ets.parsers.ETSFeedParser;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_EnterHeartbeat;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_InquireContracts;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_InquireProducts;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_SessionLogon;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_TraderLogon;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_InfoNotifHeaderGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_RespNotifHeaderGrp;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_ByteStream;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETSProperties;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_MID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ETSFeed {
	protected static final Logger log = Logger.getLogger(ETSFeed.class);

	private final String feedAddress;
	private final int feedPort;
	private final String feedID;
	private final ETSFeedParser feedParser;

	public final ParseFeedTask parseFeedTask = new ParseFeedTask();
	public final KeepAliveTask keepAliveTask = new KeepAliveTask();

	/**
	 * Every request method holds this lock around its reqSeq increment and its sendMessage call,
	 * because sendBB is one shared buffer.
	 */
	public final Object mutex = new Object();
	
	// set by the parse task when it starts; cleared by disconnect().
	private boolean reading = false;
	
	public ByteChannel channel = null;
	
	/**
	 * Each request takes the current value and then post-increments it, e.g. 5 is sent and the
	 * field becomes 6. Heartbeats, trader logon and inquiries all share this counter.
	 */
	public int reqSeq = -1;
	/**
	 * Single outgoing buffer reused by every sendMessage call, so a message must fit in 1024
	 * bytes.
	 */
	private ByteBuffer sendBB = ByteBuffer.allocate(1024);
	
	public boolean sessionLoggedIn = false;
	public final ETS_SessionSettings sessionSettings = new ETS_SessionSettings();

	public boolean traderLoggedIn = false;
	public int userLoginId = -1;

	public boolean fixedDataProcessed = false;
	
	/**
	 * Maps the reqSeq of each inquireContracts request to its product id, so a paged ContractData
	 * response, matched by its header reqSeqNo, can be re-requested for the same product.
	 */
	private Map<Integer,Integer> inquireContractsReqSeqToProdId = new HashMap<Integer,Integer>();
	
	public ETSFeed(ETSFeedParser feedParser) {
		this.feedAddress = ETSProperties.instance.getGatewayAddress();
		this.feedPort = ETSProperties.instance.getGatewayPort();
		this.feedID = feedAddress + "/" + feedPort;
		this.feedParser = feedParser;
	}

	/**
	 * Opens a blocking socket to the configured gateway and stores it in channel only once
	 * connected. In blocking mode connect returns only when connected or throws, so the pending
	 * loop normally exits at once.
	 */
	public void connect() throws IOException {
		log.error("Connecting to ETS with user " 
				+ ETSProperties.instance.getUsername() + ", feedId=" + feedID);
		
		SocketChannel fdChannel = SocketChannel.open();
		fdChannel.configureBlocking(true);
		fdChannel.connect(new InetSocketAddress(feedAddress, feedPort));
		while (fdChannel.isConnectionPending()) {
			fdChannel.finishConnect();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				log.error(e, e);
			}
		}

		this.channel = fdChannel;
	}

	// stops reading and closes the channel; does nothing if we are not reading.
	public void disconnect() {
		if(reading) {
			reading = false;
			if(channel != null) {
				try {
					channel.close();
				} catch (Exception e) {
					log.error("Error trying to disconnect ETSFeed.", e);
				}
			}
		}
	}

	/**
	 * Reads transport messages until disconnect() clears reading or the channel closes,
	 * dispatching each one by its transport id and skipping unknown ids. One registry and one 1 MB
	 * buffer are reused for the whole run.
	 */
	private class ParseFeedTask implements Runnable {
		public void run() {
			// This must be set before the loop test, and disconnect() does nothing until it is.
			reading = true;
			
			log.info("ETSFeed - " + feedID + " - Starting to listen");
			
			CByteBuffer bb = new CByteBuffer(1024 * 1024);
			ByteBuffer bbw = ByteBuffer.wrap(bb.buff);

			ETS_AMRegistry amRegistry = new ETS_AMRegistry();
			
			try {
				while (reading && channel.isOpen()) {
					
					// Fills bb through bbw, which wraps bb.buff, so both views share the same
					// bytes.
					int eid = ETSParsingUtil.readTransportMsg(channel, bbw, bb);

					// process TMResponse
					if(eid == ETS_EID.TM_ResponseNotif.id) {
						parseTMResponse(bb, amRegistry);
						continue;

					// TM_InfoNotif
					} else if (eid == ETS_EID.TM_InfoNotif.id) {
						parseTMInfo(bb, amRegistry);
						continue;

					// TM_EventNotif
					} else if(eid == ETS_EID.TM_EventNotif.id) {
						parseTMEvent(bb, amRegistry);
						continue;
						
					} else {
						continue;	
					}
				}
			} catch (Exception e) {
				// Any exception ends the task and is reported to the platform, including a
				// PlatformException thrown by a paging re-request.
				log.error("etsfeed_parseFeedTask - " + feedID + " - exception occured", e);
				
				// notify platform that a parse error occurred
				PlatformEnvironment.getInstance().dispatchRecoverableMessage(
						"ETSFeed - " + feedID 
						+ " - Exception in parse caused it to disconnect. "
						+ "See log for details."
				);
			} finally {
				// remember whether reading was still wanted before disconnect() clears it
				boolean wanted2KeepReading = reading;
				// Closes the channel unless disconnect() has already run; clearing reading also
				// stops the keep-alive loop.
				disconnect();
			}
		}
	}

	/**
	 * Walks the whole message up to bb.limit, reading the header and noting where the AS_ApplNotif
	 * array lies, then dispatches each array entry by the header's mid. Every entry is read into
	 * the same registry object before it is passed to feedParser.
	 */
	private void parseTMResponse(CByteBuffer bb, ETS_AMRegistry amRegistry) {
		ETSS_RespNotifHeaderGrp header = new ETSS_RespNotifHeaderGrp();
		int applNotifData_pos = -1, applNotifData_len = -1;
		ETSLenAndEID state = new ETSLenAndEID();
		
		// read S_RespNotifHeaderGrp
		while(bb.pos < bb.limit) {
			ETSParsingUtil.readLenAndEID(bb, state);
			if(state.eid == ETS_EID.S_RespNotifHeaderGrp.id) {
				header.read(bb, state.contentLen);
				
			// we have found a group contained in another group, we just need the applnotif
			} else if(state.eid > ETS_EID.ARR.id) {
				// Array ids are offset by ARR, so subtracting it gives the element id.
				state.eid -= ETS_EID.ARR.id;
				
				// store position and total len so we can iterate multiple messages
				if(state.eid == ETS_EID.AS_ApplNotif.id) {
					applNotifData_pos = bb.pos;
					applNotifData_len = state.contentLen;
				}
				
				// Skips the array body in this pass; it is re-read below from the stored position.
				bb.pos += state.contentLen;
				
			// skip irrelevant fields
			} else {
				bb.pos += state.contentLen;
			}
		}

		int mid = header.mid.value;
		// reset position to where applnotifdata was found
		bb.pos = applNotifData_pos;
		
		// If no AS_ApplNotif array was seen, pos and len stay -1, so contentEnd is -2 and the loop
		// below does not run.
		final int contentEnd = applNotifData_pos + applNotifData_len;
		
		while(bb.pos < contentEnd) {
			ETSParsingUtil.readLenAndEID(bb, state);
			
			// hand the message to the feed parser according to its mid
			if(mid == ETS_MID.NOT_OrderStatus.id) {
				amRegistry.orderStatus.read(bb, state.contentLen);
				feedParser.parseTMRespAM(header, amRegistry.orderStatus, mid);
				
			} else if(mid == ETS_MID.NOT_Error.id){
				amRegistry.error.read(bb, state.contentLen);
				feedParser.parseTMRespAM(header, amRegistry.error, mid);

			} else if(mid == ETS_MID.NOT_SessionLogon.id){
				amRegistry.sessionLogon.read(bb, state.contentLen);
				feedParser.parseTMRespAM(header, amRegistry.sessionLogon, mid);

			} else if(mid == ETS_MID.NOT_TraderLogon.id){
				amRegistry.traderLogon.read(bb, state.contentLen);
				feedParser.parseTMRespAM(header, amRegistry.traderLogon, mid);
				
			} else if(mid == ETS_MID.NOT_ProductData.id) {
				amRegistry.productData.read(bb, state.contentLen);
				feedParser.parseTMRespAM(header, amRegistry.productData, mid);
				
			} else if(mid == ETS_MID.NOT_ContractData.id) {
				amRegistry.contractData.read(bb, state.contentLen);
				feedParser.parseTMRespAM(header, amRegistry.contractData, mid);
				
				
			// quit as soon as we see an unknown message.
			} else {
				// Returning here also skips the paging re-request below.
				return;
			}
		}

		// if we received a contractData and a pagingBookmark, refetch
		if(mid == ETS_MID.NOT_ContractData.id && header.pagingBookmark.isNull == false) {
			// The reqSeqNo tells which inquireContracts call this response answers. A response to
			// a request not recorded in the map is not paged further.
			Integer prodId = inquireContractsReqSeqToProdId.get(header.reqSeqNo.value);
			if(prodId != null) {
				// Sends the next page from this reader thread with a new reqSeq and this
				// response's bookmark. This repeats until a response arrives without a bookmark.
				inquireContracts(prodId, header.pagingBookmark);	
			}
			
		}
	}
	
	/**
	 * Uses the same two-pass decoding as parseTMResponse but with the info header, and forwards
	 * only OrderStatus and Error entries.
	 */
	private void parseTMInfo(CByteBuffer bb, ETS_AMRegistry amRegistry) {
		ETSS_InfoNotifHeaderGrp header = new ETSS_InfoNotifHeaderGrp();
		int applNotifData_pos = -1, applNotifData_len = -1;
		ETSLenAndEID state = new ETSLenAndEID();
		
		// read S_InfoNotifHeaderGrp
		while(bb.pos < bb.limit) {
			ETSParsingUtil.readLenAndEID(bb, state);
			if(state.eid == ETS_EID.S_InfoNotifHeaderGrp.id) {
				header.read(bb, state.contentLen);
				
			// we have found a group contained in another group, we just need the applnotif
			} else if(state.eid > ETS_EID.ARR.id) {
				state.eid -= ETS_EID.ARR.id;
				
				// store position and total len so we can iterate multiple messages
				if(state.eid == ETS_EID.AS_ApplNotif.id) {
					applNotifData_pos = bb.pos;
					applNotifData_len = state.contentLen;
				}
				
				bb.pos += state.contentLen;
				
			// skip irrelevant fields
			} else {
				bb.pos += state.contentLen;
			}
		}
		int mid = header.mid.value;
		
		// the only info messages we're interested at this time are orderStatus and error.
		if(mid != ETS_MID.NOT_OrderStatus.id && mid != ETS_MID.NOT_Error.id) {
			// Returning before the second pass leaves the array unread.
			return;
		}
		
		// reset position to where applnotifdata was found
		bb.pos = applNotifData_pos;

		final int contentEnd = applNotifData_pos + applNotifData_len;
		
		while(bb.pos < contentEnd) {
			ETSParsingUtil.readLenAndEID(bb, state);
			
			// hand the message to the feed parser according to its mid
			if(mid == ETS_MID.NOT_OrderStatus.id) {
				amRegistry.orderStatus.read(bb, state.contentLen);
				feedParser.parseTMInfoAM(header, amRegistry.orderStatus, mid);
				
			} else if(mid == ETS_MID.NOT_Error.id){
				amRegistry.error.read(bb, state.contentLen);
				feedParser.parseTMInfoAM(header, amRegistry.error, mid);
			}
		}
	}
	
	/**
	 * Called for TM_EventNotif; its content is not read.
	 */
	private void parseTMEvent(CByteBuffer bb, ETS_AMRegistry amRegistry) {
		// event messages are ignored
	}
	
	/**
	 * Sends the session logon built from the configured session, member and application ids, the
	 * heartbeat interval and the delete-orders-on-disconnect flag. Unlike the other requests, it
	 * takes no reqSeq value.
	 */
	public void sessionLogon() {
		ETSAM_REQ_SessionLogon sessionLogon = new ETSAM_REQ_SessionLogon(
				ETSProperties.instance.getSesId(), 
				ETSProperties.instance.getMemberId(), 
				ETSProperties.instance.getUserApplId(), 
				ETSProperties.instance.getHeartbeatIntvl(), 
				ETSProperties.instance.shouldDelOrdersOnDisconnect());
		
		boolean success = false;
		synchronized(mutex) {
			success = sendMessage(sessionLogon.bb.buff, sessionLogon.bb.limit);	
		}
		
		// sendMessage has already disconnected on failure, so the exception only reports it to the
		// caller.
		if(success == false) {
			throw new PlatformException("etsFeed_sessionLogon - Error trying to send sessionLogon to Eurex. " +
					"Feed Disconnected.", ExceptionSeverity.error);
		}
	}
	
	/**
	 * Sends a heartbeat and then sleeps sessionSettings.heartbeatIntvl, for as long as
	 * sessionLoggedIn and reading stay true and the last send succeeded. If either flag is false
	 * when the task starts, it returns without sending.
	 */
	private class KeepAliveTask implements Runnable {
		public void run() {
			ETSAM_REQ_EnterHeartbeat enterHeartbeat = new ETSAM_REQ_EnterHeartbeat(
					ETSProperties.instance.getSesId());
			
			boolean success = true;
			while(sessionLoggedIn && reading && success) {
				log.info("etsFeed_KeepAliveTask - sending Eurex keep alive msg");
				synchronized(mutex) {
					// Reuses one heartbeat template and restamps it with a fresh reqSeq under
					// mutex, so it cannot interleave with other requests.
					enterHeartbeat.prepareToSend(reqSeq++);
					success = sendMessage(enterHeartbeat.bb.buff, enterHeartbeat.bb.limit);
				}
				// sleep so we send heartbeat frequently enough
				Stuff.zzz(sessionSettings.heartbeatIntvl);
			}
		}
	}
	
	public void traderLogon() {
		boolean success = false;
		synchronized(mutex) {
			// Built inside the lock because it consumes a reqSeq value.
			ETSAM_REQ_TraderLogon traderLogon = new ETSAM_REQ_TraderLogon(
					ETSProperties.instance.getSesId(),
					ETSProperties.instance.getUsername(), 
					reqSeq++,
					ETSProperties.instance.getPassword());
			
			success = sendMessage(traderLogon.bb.buff, traderLogon.bb.limit);
		}
		if(success == false) {
			throw new PlatformException("etsFeed_traderLogon - Error trying to send traderLogon to Eurex. " +
					"Feed Disconnected.", ExceptionSeverity.error);
		}
	}

	public void inquireProducts(String product) {
		boolean success = false;
		synchronized(mutex) {
			// userLoginId is sent as it stands; its initial value is -1.
			ETSAM_REQ_InquireProducts inquireProducts = new ETSAM_REQ_InquireProducts(
					ETSProperties.instance.getSesId(),
					userLoginId,
					reqSeq++,
					product);
			
			success = sendMessage(inquireProducts.bb.buff, inquireProducts.bb.limit);
		}
		if(success == false) {
			throw new PlatformException("etsFeed_inquireProducts - Error trying to send inquireProducts to Eurex. " +
					"Feed Disconnected.", ExceptionSeverity.error);
		}
	}
	
	/**
	 * pagingBookmark carries the continuation from a previous ContractData response; the first
	 * request passes whatever the caller supplies.
	 */
	public void inquireContracts(int productId, ETST_ByteStream pagingBookmark) {
		boolean success = false;
		synchronized(mutex) {
			int newReqSeq = reqSeq++;
			
			// Recorded before sending, so the parse thread finds the product id when the response
			// arrives.
			inquireContractsReqSeqToProdId.put(newReqSeq, productId);
			
			ETSAM_REQ_InquireContracts inquireContracts = new ETSAM_REQ_InquireContracts(
					ETSProperties.instance.getSesId(),
					userLoginId,
					newReqSeq,
					productId,
					pagingBookmark);
			
			success = sendMessage(inquireContracts.bb.buff, inquireContracts.bb.limit);
		}
		if(success == false) {
			throw new PlatformException("etsFeed_inquireContracts - Error trying to send inquireContracts to Eurex. " +
					"Feed Disconnected.", ExceptionSeverity.error);
		}
	}
	
	/**
	 * Copies buff into sendBB and writes it with a single write call. On an exception it
	 * disconnects and returns false. A buff_len over 1024 throws from put, which runs outside the
	 * try.
	 */
	public boolean sendMessage(byte[] buff, int buff_len) {
		sendBB.clear();
		sendBB.put(buff, 0, buff_len);
		sendBB.flip();
		
		try {
			channel.write(sendBB);
			return true;
		} catch (Exception e) {
			log.error("etsFeed_sendMessage() - " + feedID + " - Error sending msg. Feed will disconnect.", e);
			disconnect();
		}
		
		return false;
	}
}
