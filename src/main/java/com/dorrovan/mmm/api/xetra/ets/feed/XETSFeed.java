/*
 * Manages a blocking TCP link to the ETS gateway, whose address and port come from XETSProperties.
 * connect opens the channel, and ParseFeedTask then reads transport messages in a loop and passes
 * response and info notifications to the feed parser. The request methods build messages and write
 * them through sendMessage, which uses one shared 1 KB buffer; each caller here holds mutex around
 * the send together with any reqSeq increment. KeepAliveTask sends heartbeats only while
 * sessionLoggedIn and reading are both true, so it has to start after the reader runs and the
 * session flag is set. A failed read or write closes the link through disconnect.
 */
package com.dorrovan.mmm.api.xetra.ets.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.parsers.XETSFeedParser;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_EnterHeartbeat;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_InquireInstruments;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_SessionLogon;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_TraderLogon;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_InfoNotifHeaderGrp;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_RespNotifHeaderGrp;
import com.dorrovan.mmm.api.xetra.ets.util.XETSProperties;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_MID;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class XETSFeed {

  protected static final Logger log = Logger.getLogger(XETSFeed.class);


  // = the FEED >>>
  private final String feedAddress; //Xetra ETS gateway address
  private final int feedPort;       //Xetra ETS gateway port
  private final String feedID;

  // >>> PROC
  private final XETSFeedParser feedParser;

  public final ParseFeedTask parseFeedTask = new ParseFeedTask();
  public final KeepAliveTask keepAliveTask = new KeepAliveTask();

  // =
  // DATA
  public final Object mutex = new Object();
  /**
   * True while ParseFeedTask's loop should run; disconnect clears it before closing the channel.
   */
  private boolean reading = false;
  public ByteChannel channel=null;
  /**
   * Post-incremented under mutex by each request that needs a sequence number; starts at -1.
   */
  public int reqSeq = -1;
  /**
   * A message must fit in 1024 bytes. put is outside the try in sendMessage, so a larger message
   * throws instead of returning false.
   */
  private java.nio.ByteBuffer sendBB = ByteBuffer.allocate(1024);
  public boolean sessionLoggedIn = false;
  public final XETS_SessionSettings sessionSettings = new XETS_SessionSettings();
  public boolean traderLoggedIn = false;
  /**
   * Stays -1 until something sets it; inquireInstruments sends whatever it holds.
   */
  public int userLoginId = -1;
  public boolean fixedDataProcessed = false;

  // =

  // FUNC
  public XETSFeed(final XETSFeedParser feedParser) {
	this.feedAddress = XETSProperties.instance.getGatewayAddress();
	this.feedPort    = XETSProperties.instance.getGatewayPort();
	this.feedID      = feedAddress + "/" + feedPort;
	this.feedParser = feedParser;
  }

  public void connect() throws IOException {

	log.error("Connecting to Xetra-ETS with user " + XETSProperties.instance.getUsername() + ", feedId=" + feedID);

	SocketChannel fdChannel = SocketChannel.open();
	// In blocking mode connect returns only once connected or throws, so the polling loop below
	// normally exits at once.
	fdChannel.configureBlocking(true);
	fdChannel.connect(new InetSocketAddress(feedAddress, feedPort));

	while(fdChannel.isConnectionPending()) {
	  fdChannel.finishConnect();
	  try {
		Thread.sleep(10);
	  } catch (InterruptedException ie) {
		log.error(ie, ie);
	  }
	}

	this.channel = fdChannel;
  }

  public void disconnect() {
	// Acts only while the reader runs, so before ParseFeedTask starts, or on a second call, it
	// does nothing. Clearing reading first ends the read loop, and closing the channel makes a
	// read blocked on another thread fail, which ParseFeedTask catches.
	if (reading) {
	  reading = false;
	  if (channel != null) {

		try {
		  this.channel.close();
		} catch (Exception ex) {
		  log.error("Error trying to disconnect XETSFeed.", ex);
		}

	  }
	}
  }

////////////////////////////////////////////////////////////////////////////////////////

  // PROC
  private class ParseFeedTask implements Runnable {
	@Override
	public void run() {
	  reading = true;

	  log.info("XETSFeed - " + feedID + " - Starting to listen");

	  // 1 MB receive buffer; bbw wraps the same array, so bytes read through bbw land in bb.buff.
	  final CByteBuffer bb = new CByteBuffer(1024 * 1024);
	  java.nio.ByteBuffer bbw = java.nio.ByteBuffer.wrap(bb.buff);

	  // One registry for the life of the task; its message objects are reread for every
	  // notification.
	  XETS_AMRegistry amRegistry = new XETS_AMRegistry();

	  try {
		while (reading && channel.isOpen()) {

		  int eid = ETSParsingUtil.readTransportMsg(channel, bbw, bb);
		  if (eid == XETS_EID.TM_ResponseNotif.id) {
			parseTMResponse(bb, amRegistry);
		  } else if(eid == XETS_EID.TM_InfoNotif.id) {
			parseTMInfo(bb, amRegistry);
		  } else if(eid == XETS_EID.TM_EventNotif.id) {
			parseTMEvent(bb, amRegistry);
		  }

		}// while!

	  } catch (Exception e) {
		log.error("xetsfeed_parseFeedTask - " + feedID + " - exception occurred", e);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage("XETSFeed - " + feedID + " - Exception in parse caused it to disconnect. See log for details.");
	  } finally {
		boolean wanted2KeepReading = reading;
		// Runs on every exit. After an exception, or when the channel closed on its own, reading
		// is still true, so disconnect closes down; if disconnect already ran, reading is false
		// and nothing happens.
		disconnect();
	  }
	}
  }

  /**
   * Works in two passes. The first walks the top-level elements, reading the response header and
   * noting where the ApplNotif array starts and how long it is. The second walks only that span,
   * reads each element as the message type named by the header's mid, and hands it to the parser.
   */
  private void parseTMResponse(final CByteBuffer bb, final XETS_AMRegistry amRegistry) {
	XETSS_RespNotifHeaderGrp header = new XETSS_RespNotifHeaderGrp();
	int applNotifData_pos = -1;
	int applNotifData_len = -1;
	ETSLenAndEID state = new ETSLenAndEID();

	//go over the header
	while (bb.pos < bb.limit) {
	  ETSParsingUtil.readLenAndEID(bb, state);
	  if (state.eid == XETS_EID.S_RespNotifHeaderGrp.id) {
		header.read(bb, state.contentLen);
	  } else if (state.eid > XETS_EID.ARR.id) {
		state.eid -= XETS_EID.ARR.id;
		if (state.eid == XETS_EID.AS_ApplNotif.id) {
		  applNotifData_pos = bb.pos;
		  applNotifData_len = state.contentLen;
		}
		bb.pos += state.contentLen;
	  } else {
		bb.pos += state.contentLen;
	  }
	}

	//go over the content
	int mid = header.mid.value;
	int contentEnd;
	// With no ApplNotif array, the position is -1 and the end is -2, so the loop below does not
	// run.
	bb.pos = applNotifData_pos;
	contentEnd = applNotifData_pos + applNotifData_len;

	while (bb.pos < contentEnd) {
	  ETSParsingUtil.readLenAndEID(bb, state);
	  if (mid == XETS_MID.NOT_OrderStatus.id) {
		amRegistry.orderStatus.read(bb, state.contentLen);
		feedParser.parseTMRespAM(header, amRegistry.orderStatus, mid);
	  } else if (mid == XETS_MID.NOT_Error.id) {
		amRegistry.error.read(bb, state.contentLen);
		feedParser.parseTMRespAM(header, amRegistry.error, mid);
	  } else if (mid == XETS_MID.NOT_SessionLogon.id) {
		amRegistry.sessionLogon.read(bb, state.contentLen);
		feedParser.parseTMRespAM(header, amRegistry.sessionLogon, mid);
	  } else if (mid == XETS_MID.NOT_TraderLogon.id) {
		amRegistry.traderLogon.read(bb, state.contentLen);
		feedParser.parseTMRespAM(header, amRegistry.traderLogon, mid);
	  } else if (mid == XETS_MID.NOT_InstrumentData.id) {
		amRegistry.instrumentData.read(bb, state.contentLen);
		feedParser.parseTMRespAM(header, amRegistry.instrumentData, mid);
	  } else {
		// An unhandled mid stops processing at its first element.
		return;
	  }
	}

  }

  /**
   * Same two-pass walk as parseTMResponse, but only order status and error notifications reach the
   * parser; any other mid returns after the header pass.
   */
  private void parseTMInfo(final CByteBuffer bb, final XETS_AMRegistry amRegistry) {
	XETSS_InfoNotifHeaderGrp header = new XETSS_InfoNotifHeaderGrp();
	int applNotifData_pos = -1;
	int applNotifData_len = -1;
	ETSLenAndEID state = new ETSLenAndEID();

	//go over the header
	while (bb.pos < bb.limit) {
	  ETSParsingUtil.readLenAndEID(bb, state);
	  if (state.eid == XETS_EID.S_InfoNotifHeaderGrp.id) {
		header.read(bb, state.contentLen);
	  } else if (state.eid > XETS_EID.ARR.id) {
		state.eid -= XETS_EID.ARR.id;
		if (state.eid == XETS_EID.AS_ApplNotif.id) {
		  applNotifData_pos = bb.pos;
		  applNotifData_len = state.contentLen;
		}
		bb.pos += state.contentLen;
	  } else {
		bb.pos += state.contentLen;
	  }
	}

	//go over the content
	int mid = header.mid.value;
	int contentEnd = -1;
	if (mid == XETS_MID.NOT_OrderStatus.id || mid == XETS_MID.NOT_Error.id) {
	  bb.pos = applNotifData_pos;
	  contentEnd = applNotifData_pos + applNotifData_len;
	} else
	  return;

	while (bb.pos < contentEnd) {
	  ETSParsingUtil.readLenAndEID(bb, state);
	  if (mid == XETS_MID.NOT_OrderStatus.id) {
		amRegistry.orderStatus.read(bb, state.contentLen);
		feedParser.parseTMInfoAM(header, amRegistry.orderStatus, mid);
	  } else if (mid == XETS_MID.NOT_Error.id) {
		amRegistry.error.read(bb, state.contentLen);
		feedParser.parseTMInfoAM(header, amRegistry.error, mid);
	  }
	}
  }

  private void parseTMEvent(final CByteBuffer bb, final XETS_AMRegistry amRegistry) {
	// Event notifications have already been read off the channel and are dropped here.
	return;
  }

  ///////////////////////////////////////////////////////////////////////////////////

  public void sessionLogon() {
	// The logon takes no request sequence number. It is built outside the lock, and only the send
	// is guarded, since the send buffer is shared.
	XETSAM_REQ_SessionLogon sessionLogon = new XETSAM_REQ_SessionLogon(  XETSProperties.instance.getSesId(),
					XETSProperties.instance.getMemberId(),
					XETSProperties.instance.getUserApplId(),
					XETSProperties.instance.getHeartbeatIntvl(),
					XETSProperties.instance.shouldDelOrdersOnDisconnect());
	boolean success;
	synchronized (mutex) {
	  success= sendMessage(sessionLogon.bb.buff, sessionLogon.bb.limit);
	}
	if (!success) throw new PlatformException("xetsFeed_sessionLogon - Error trying to send sessionLogon to Xetra. Feed Disconnected.", ExceptionSeverity.error);
  }

  // PROC - KEEP ALIVE
  private class KeepAliveTask implements Runnable {

	@Override
	public void run() {

	  XETSAM_REQ_EnterHeartbeat enterHeartbeat = new XETSAM_REQ_EnterHeartbeat(XETSProperties.instance.getSesId());

	  boolean success=true;

	  // Stops when the session flag or reading is cleared, or when a send fails; the first
	  // heartbeat goes out without waiting.
	  while (sessionLoggedIn && reading && success) {
		log.info("xetsFeed_KeepAliveTask - sending Xetra keep alive msg");

		synchronized (mutex) {
		  enterHeartbeat.prepareToSend(reqSeq++);
		  success = sendMessage(enterHeartbeat.bb.buff, enterHeartbeat.bb.limit);
		}

		Stuff.zzz(sessionSettings.heartbeatIntvl);
	  }
	}
  }

  // =============================================================

  public void traderLogon() {

	boolean success;
	synchronized (mutex) {
	  XETSAM_REQ_TraderLogon traderLogon = new XETSAM_REQ_TraderLogon(XETSProperties.instance.getSesId(),
					XETSProperties.instance.getUsername(),
					reqSeq++,
					XETSProperties.instance.getPassword() );
	  success = sendMessage(traderLogon.bb.buff, traderLogon.bb.limit);
	}
	if (!success) throw new PlatformException("xetsFeed_traderLogon - Error trying to send traderLogon to Xetra. Feed Disconnected.", ExceptionSeverity.error);

  }

  public void inquireInstruments(final String isinCode, final String exchangeMicCode) {

	boolean success;
	synchronized (mutex) {
	  XETSAM_REQ_InquireInstruments inquireInstruments = new XETSAM_REQ_InquireInstruments(XETSProperties.instance.getSesId(),
					userLoginId, reqSeq++, isinCode, exchangeMicCode );
	  success = sendMessage(inquireInstruments.bb.buff, inquireInstruments.bb.limit);
	}
	if (!success) throw new PlatformException("xetsFeed_inquireInstruments - Error trying to send inquireInstruments to Xetra. Feed Disconnected.", ExceptionSeverity.error);

  }

  // FUNC
  public boolean sendMessage(final byte[] buff, final int buff_len) {

	// Copies buff_len bytes into the shared buffer and flips it, so the write sends exactly those
	// bytes.
	sendBB.clear();
	sendBB.put(buff, 0, buff_len);

	sendBB.flip();

	try {
	  channel.write(sendBB);
	  return true;
	} catch (Exception ex) {
	  log.error("xetsFeed_sendMessage() - " + feedID + " - Error sending msg. Feed will disconnect.", ex);
	  // Any failure, including a null channel before connect, closes the link if the reader runs
	  // and returns false; callers turn false into a PlatformException.
	  disconnect();
	  return false;
	}

  }
}
