/*
 * Holds one decoded message as a set of typed field objects that all share a single byte array.
 * The feed reads each body into that array, calls clear, and sets the body length. Its parser then
 * walks the tag=value pairs and, for each tag that maps to a known token, passes the value's start
 * and length to the matching field here through that token's mutator. Handlers then read the
 * fields they need. The feed reuses one instance for every message of a parse run, so its contents
 * describe only the most recent message and are replaced on the next read.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.feed;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXAccount;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXAvgPx;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXClOrdID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXCumQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXCxlRejReason;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXEncryptMethod;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXExecID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXExecType;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXHandlInst;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXHeartBtInt;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXLastPx;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXLastQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXLeavesQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXMinQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXMsgSeqNum;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXMsgType;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOpenClose;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrdStatus;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrdType;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrderID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrderQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrigClOrdID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXPrice;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXResetSeqNumFlag;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSecurityType;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSenderCompID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSenderSubID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSendingTime;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSide;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSymbol;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXTargetCompID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXText;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXTimeInForce;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXTransactTime;

/**
 * Message structure is as follows:
 * <p>A message is built in certain groups: <br>
 * 
 * header<br>
 * body<br>
 * footer<br>
 * 
 * <li>Header
 * <ul>
 * <li>characters preceding field Body Length
 * </ul>
 * <li>Message Body
 * <ul>
 * <li>Standard Header<br>
 * <li>body
 * </ul>
 * 
 * <li>Standard Trailer
 * <ul>
 * <li>characters following the body
 * </ul>
 * 
 * <br>
 * Body length is the number of characters following the Body Length field up to the checksum tag.
 */
public class JPMMessage {
	/**
	 * The array given to the constructor is stored as is, and the feed overwrites it with each new
	 * body.
	 */
	public final byte[] body;
	/**
	 * Number of valid bytes at the start of body. Bytes past it can still hold data from an
	 * earlier, longer message. With 0, the feed's parse loop visits no bytes.
	 */
	private int bodyLength = 0;
	
	/** Standard Header. */
	public final FIXMsgType   msgType;
	public final FIXMsgSeqNum msgSeqNum;
	public final FIXSenderCompID senderCompID;
	public final FIXSenderSubID senderSubID;
	public final FIXTargetCompID targetCompID;
	public final FIXSendingTime sendingTime;

	/** Order and execution data. */
	public final FIXLastQty lastQty;
	public final FIXExecID execID;
	public final FIXCumQty cumQty;
	public final FIXAvgPx avgPx;
	public final FIXOrderID orderID;
	public final FIXLastPx lastPx;
	public final FIXMinQty minQty;
	public final FIXOrdStatus ordStatus;
	public final FIXExecType execType;
	public final FIXLeavesQty leavesQty;
	public final FIXOpenClose openClose;
	public final FIXClOrdID clOrdID;
	public final FIXOrigClOrdID origClOrdID;
	public final FIXSide side;
	public final FIXTransactTime transactTime;
	public final FIXOrdType ordType;
	public final FIXOrderQty orderQty;
	public final FIXSymbol symbol;
	public final FIXPrice price;
	public final FIXHandlInst handlInst;
	public final FIXTimeInForce timeInForce;
	
	/** Account and Text. */
	public final FIXAccount account;
	public final FIXSecurityType securityType;
	public final FIXText text;
	public final FIXCxlRejReason cxlRejReason;
	
	/** Session (logon) data. */
	public final FIXEncryptMethod encryptMethod;
	public final FIXHeartBtInt heartBtInt;
	public final FIXResetSeqNumFlag resetSeqNumFlag;
	
	/**
	 * Every field receives the same body array reference, so all of them describe whatever the
	 * latest message put into that array.
	 */
	public JPMMessage(final byte[] body) {
		this.body = body;

		// Fields are created in the same groups and order as they are declared and cleared, which
		// keeps the three lists easy to compare when a field is added.
		this.msgType = new FIXMsgType(body);
		this.msgSeqNum = new FIXMsgSeqNum(body);
		this.senderCompID = new FIXSenderCompID(body);
		this.senderSubID = new FIXSenderSubID(body);
		this.targetCompID = new FIXTargetCompID(body);
		this.sendingTime = new FIXSendingTime(body);

		this.lastQty = new FIXLastQty(body);
		this.execID = new FIXExecID(body);
		this.cumQty = new FIXCumQty(body);
		this.avgPx = new FIXAvgPx(body);
		this.orderID = new FIXOrderID(body);
		this.lastPx = new FIXLastPx(body);
		this.minQty = new FIXMinQty(body);
		this.ordStatus = new FIXOrdStatus(body);
		this.execType = new FIXExecType(body);
		this.leavesQty = new FIXLeavesQty(body);
		this.openClose = new FIXOpenClose(body);
		this.clOrdID = new FIXClOrdID(body);
		this.origClOrdID = new FIXOrigClOrdID(body);
		this.side = new FIXSide(body);
		this.transactTime = new FIXTransactTime(body);
		this.ordType = new FIXOrdType(body);
		this.orderQty = new FIXOrderQty(body);
		this.symbol = new FIXSymbol(body);
		this.price = new FIXPrice(body);
		this.handlInst = new FIXHandlInst(body);
		this.timeInForce = new FIXTimeInForce(body);

		this.account = new FIXAccount(body);
		this.securityType = new FIXSecurityType(body);
		this.text = new FIXText(body);
		this.cxlRejReason = new FIXCxlRejReason(body);

		this.encryptMethod = new FIXEncryptMethod(body);
		this.heartBtInt = new FIXHeartBtInt(body);
		this.resetSeqNumFlag = new FIXResetSeqNumFlag(body);
	}

	/**
	 * Returns the last value set. It stays 0 from construction until the feed sets it.
	 */
	public int getBodyLength() {
		return this.bodyLength;
	}

	/**
	 * Must be set before parsing, because the parser takes its loop bound from it. For example, a
	 * length of 85 walks body[0] through body[84].
	 */
	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	/**
	 * Called by the feed before each body is parsed. A field added to this class must be created
	 * in the constructor and also cleared here, or it is not reset along with the rest between
	 * messages. bodyLength is not reset here; the feed sets it right after clearing.
	 */
	public void clear() {
		this.msgType.clear();
		this.msgSeqNum.clear();
		this.senderCompID.clear();
		this.senderSubID.clear();
		this.targetCompID.clear();
		this.sendingTime.clear();
		
		this.lastQty.clear();
		this.execID.clear();
		this.cumQty.clear();
		this.avgPx.clear();
		this.orderID.clear();
		this.lastPx.clear();
		this.minQty.clear();
		this.ordStatus.clear();
		this.execType.clear();
		this.leavesQty.clear();
		this.openClose.clear();
		this.clOrdID.clear();
		this.origClOrdID.clear();
		this.side.clear();
		this.transactTime.clear();
		this.ordType.clear();
		this.orderQty.clear();
		this.symbol.clear();
		this.price.clear();
		this.handlInst.clear();
		this.timeInForce.clear();
		
		this.account.clear();
		this.securityType.clear();
		this.text.clear();
		this.cxlRejReason.clear();
		
		this.encryptMethod.clear();
		this.heartBtInt.clear();
		this.resetSeqNumFlag.clear();
	}

}
