/*
 * Decodes a 1008-byte system text body into fixed char arrays: 200 text bytes, an 8-byte date-time
 * and 800 extra text bytes. It can give a readable sentence, a raw field dump, or a deep copy.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.joda.time.DateMidnight;

public class ICESystemTextMessage extends ICEMulticastMessage {
	
	/*
	 * System Text Message Specific Fields
	 */
	public char[] textMessage = new char[200];
	public long dateTime;
	/**
	 * The lengths of both arrays set how many bytes deSerialize reads, so changing 200 or 800
	 * changes the expected layout.
	 */
	public char[] textMessageExtraFld = new char[800];
	
	public ICESystemTextMessage(short bodyLength) {
		this.messageType  = ICEMessageTypes.SystemTextMessage.getId();
        this.msgBodyLength  = bodyLength; 
	}
	
	@Override
	public void deSerialize(ByteBuffer content) {
		// Each byte becomes one char with no character-set decoding, and zero padding bytes stay
		// in the array as char zero.
		for (int i = 0; i < this.textMessage.length; i++) {
		    this.textMessage[i] = (char) content.get();
		}
		
		this.dateTime = content.getLong();
		
		for (int i = 0; i < this.textMessageExtraFld.length; i++) {
		    this.textMessageExtraFld[i] = (char) content.get();
		}
		super.deSerialize(content);
	}
	
	public String getMessage() {
		
		StringBuilder str = new StringBuilder();
		str.append("System text message received at ");
		// DateMidnight treats dateTime as milliseconds since the epoch and sets the time of day to
		// midnight, so only the date is shown.
		str.append(new DateMidnight(this.dateTime));
		str.append(" : ");
		str.append(ICEMessageUtil.charToString(this.textMessage));
		str.append(" ");
		str.append(ICEMessageUtil.charToString(this.textMessageExtraFld));
		return str.toString();
	}


    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("textMessage=");
        // StringBuilder.append(char[]) writes all 200 chars, padding included.
        str.append(this.textMessage);
        str.append("|");
        str.append("dateTime=");
        str.append(this.dateTime);
        str.append("|");
        str.append("textMessageExtraFld=");
        str.append(this.textMessageExtraFld);
        str.append("|");
        return str.toString();
    }

    @Override
	public ICEMulticastMessage copy() {
		ICESystemTextMessage message = new ICESystemTextMessage(this.msgBodyLength);
		copy(this, message);
		// The arrays are copied rather than shared, because deSerialize overwrites them in place,
		// and a copy must not change if this instance is decoded again.
		message.textMessage = Arrays.copyOf(this.textMessage, this.textMessage.length);
		message.dateTime = this.dateTime;
		message.textMessageExtraFld = Arrays.copyOf(this.textMessageExtraFld, this.textMessageExtraFld.length);
		return message;
	}
	


}
