package com.dorrovan.mmm.api.eurex.eti.tradecapture;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Sends the trade capture server's messages to Eurex on one thread, so sequence numbers are given
 * out and sent in order.
 */
public class ETITradeCaptureServerToEurex {
	private static final Logger log = Logger.getLogger(ETITradeCaptureServerToEurex.class);
	private ExecutorService exec = Executors.newSingleThreadExecutor();
	private ETITradeCaptureServer server;
	private FieldFactory ff;

	public ETITradeCaptureServerToEurex(final ETITradeCaptureServer server, final FieldFactory ff) {
		this.server = server;
		this.ff = ff;
	}

	/**
	 * userId may be null for session messages. Dropped and logged when Eurex is not connected. Subscribe requests are kept by sequence number
	 * so their responses can be matched.
	 */
	protected void sendMessageToEurex(final Long userId, final ETIMessageType msgType, final Group msg) {
		// Checked on the caller's thread, so a message queued while connected may still run after
		// a disconnect.
		if (!server.isEurexConnected()) {
			log.error("Not ready for sending, Eurex ETI is not connected");
			return;
		}
		exec.execute(new Runnable() {
			@Override
			public void run() {
				// msg is changed on the executor thread, so the caller must not reuse it after
				// this call.
				if (null != userId)
					msg.add(ff.create("SenderSubID", userId));
				final long msgSeq = server.getNextMsgSeq();
				msg.add(ff.create("MsgSeqNum", msgSeq));
				// Stored before sending, so a fast response finds the request by its number.
				if (ETIMessageType.SUBSCRIBE_REQUEST.equals(msgType))
					server.seqNumToSubscriptionRequestMessage.put(msgSeq, msg);
				try {
					server.toEurex.send(msg);
				} catch (IOException e) {
					// The number is handed back so the next message reuses it.
					server.decreaseMsgSeq();
					server.seqNumToSubscriptionRequestMessage.remove(msgSeq);
					log.error(getClass().getSimpleName() + " failed sending : " + ff.print(msg), e);
					return;
				}
				if (log.isDebugEnabled())
					log.debug(getClass().getSimpleName() + " sent to Eurex: " + ff.print(msg));
			}
		});
	}
}
