/*
 * Reads an error reply from a buffer: deSerialize takes a four-byte request sequence id, a
 * one-byte code and exactly 100 single-byte text characters, 105 bytes in all, then passes the
 * same buffer to the parent's deSerialize; toString trims the padding from the text.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEErrorResponse extends ICEResponse {
	
	public char code;
	public char [] text;
	
	public ICEErrorResponse (short msgBodyLength) {
		
		super();
		text = new char [100];
		this.messageType = ICEMessageTypes.ErrorResponse.getId();
		this.msgBodyLength = msgBodyLength;

	}
	
	//fills the object with the content of the buffer
	@Override
	public void deSerialize(ByteBuffer content) {
				
		this.requestSeqID = content.getInt();
		
		//Code
		this.code = (char)content.get();
		
		//Text
		for (int i=0; i < text.length; i++) this.text[i] = (char)content.get();
		
		super.deSerialize(content);
		
	}

	/**
	 * An error reply carries no market count or market type, so both getters return -1.
	 */
	@Override
	public int getNumOfMarkets() {
		return -1;
	}
	
	@Override
	public int getMarketType() {
		return -1;
	}
	
	@Override
	public String toString(){
		StringBuilder str = new StringBuilder();
		
		str.append(super.toString());
		
		str.append("Code=");str.append(this.code);str.append("|");
		str.append("Text=");str.append(String.valueOf(text).trim());str.append("|");
		
		return str.toString();
	}
	
	
}
