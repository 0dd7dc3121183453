/*
 * Sends app messages to Eurex on one background thread, so sequence numbers are taken and messages
 * sent in submission order. Before each send it stamps SenderSubID and MsgSeqNum and records
 * product and security data for some types. It then translates app ids to Eurex ids and registers
 * the seq num against the app, so ETIServerFromEurex can route the reply back.
 */
package com.dorrovan.mmm.api.eurex.eti.omsserver;

import com.google.inject.internal.Nullable;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class ETIServerToEurex {
	private static final Logger log = Logger.getLogger(ETIServerToEurex.class); 
	private ExecutorService exec = Executors.newSingleThreadExecutor();
	private ETIOmsServer oms;
	private FieldFactory ff;
	
	public ETIServerToEurex(final ETIOmsServer oms, final FieldFactory ff) {
		this.oms = oms;
		this.ff = ff;
	}

	protected void sendMessageToEurex(final @Nullable Long userId, final ETIMessageType msgType, final Group msg, final @Nullable Long origMsgSeq) 
	{
		sendMessageToEurex(userId, msgType, msg, origMsgSeq, false);
	}
	
	/**
	 * When Eurex is not connected the message is only logged and dropped. A null userId means no
	 * SenderSubID and no seq registration, so a reply cannot be routed back by seq num.
	 */
	protected void sendMessageToEurex(final @Nullable Long userId, final ETIMessageType msgType, final Group msg, final @Nullable Long origMsgSeq, final boolean isUserLogon)
	{
		if (oms.isEurexConnected()) {
			exec.execute(new Runnable() {
				@Override
				public void run() { 
					if (null != userId) 
						msg.add(ff.create("SenderSubID", userId));
					// The seq num is taken before the id translation. On failure, decreaseMsgSeq
					// gives it back, which relies on this single thread so no other message took a
					// number in between.
					final long msgSeq = oms.getNextMsgSeq();
					msg.add(ff.create("MsgSeqNum", msgSeq));
					
					
					if (ETIMessageType.QUOTE_REQUEST.equals(msgType )){
						Integer productNum = ff.getInt(msg,"MarketSegmentID");
						if (null != productNum )
							oms.quoteForProductSent(productNum,userId);
					}
					else if (ETIMessageType.NEW_SINGLE_ORDER.equals(msgType)) {
						Long securityId = ff.getLong(msg,"SimpleSecurityID");
						Integer productNum = ff.getInt(msg,"MarketSegmentID");
						if (null != securityId && null != productNum)
							oms.addSecurityIfNotExists(securityId,productNum);
					}
					else if (ETIMessageType.NEW_COMPLEX_ORDER.equals(msgType)) {
						Long securityId = ff.getLong(msg,"SecurityID");
						Integer productNum = ff.getInt(msg,"MarketSegmentID");
						if (null != securityId && null != productNum)
							oms.addSecurityIfNotExists(securityId,productNum);
					}
					else if (ETIMessageType.MASS_CANCEL_ORDER_REQUEST.equals(msgType )){
						// Records the product under msgSeq; the mass-cancel response handler later
						// uses it to clear the app's open orders for that product.
						Integer productNum = ff.getInt(msg,"MarketSegmentID");
						if (productNum != null )
							oms.cancelAllSent(msgSeq, productNum);
					}
					
					if (!oms.replaceAppToEurexOrderQuoteIds(msgType, msg, userId, origMsgSeq)) {
						oms.decreaseMsgSeq();
						return;
					}
					
					try {
						// Registered before the send so a quick reply can find its app. On
						// IOException the seq num is returned and the entry is marked processed.
						if (null != userId) 
							oms.keepMessage(msgSeq, userId, origMsgSeq);
						oms.toEurex.send(msg);
					} catch (IOException e) {
						oms.decreaseMsgSeq();
						if (null != userId) 
							oms.messageProcessed(msgSeq);
						log.error(this.getClass().getSimpleName() + " failed sending : " + ff.print(msg), e);
						return;
					}
					// A logon is kept only after a successful send; this lets a reject be matched
					// to the logon through getAppIdByLogonSeqNum.
					if (null != userId  && isUserLogon) {
						oms.keepLogonMessage(msgSeq, userId);
					}
					if (log.isDebugEnabled())
						log.debug(this.getClass().getSimpleName() + " sent to Eurex: " + ff.print(msg));
					
				}
			});
		}
		else
			log.error("Not ready for sending, Eurex ETI is not connected");
	}
}
