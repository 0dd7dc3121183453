/*
 * Reads a login reply: deSerialize takes a four-byte request sequence id, a one-byte code, 120
 * text characters and 300 characters of permissioned market types, 425 bytes in all, then passes
 * the same buffer to the parent's deSerialize.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICELoginResponse extends ICEResponse {
	
	/**
	 * Values the code field can be compared with; deSerialize stores the raw byte without checking
	 * it, so any other byte is kept as it is.
	 */
	public static final char CODE_SUCCESS = '0';
	public static final char CODE_INVALID_LOGIN = '1';
	public static final char CODE_PASSWORD_EXPIRED = '3';
	public static final char CODE_OTHER = 'X';
	
	public char code;
	public char [] text;
	public char [] marketTypesPermissioned;
	
	public ICELoginResponse (short msgBodyLength) {
		
		super();
		text = new char [120];
		marketTypesPermissioned = new char [300];
		this.messageType = ICEMessageTypes.LoginResponse.getId();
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
		
		//Markets Permissioned
		for (int i=0; i < this.marketTypesPermissioned.length; i++) this.marketTypesPermissioned[i] = (char)content.get();
		
		super.deSerialize(content);
		
	}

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
		// Neither text array is trimmed, so unused trailing positions print as whatever characters
		// the buffer held there.
		str.append("Text=");str.append(String.valueOf(this.text));str.append("|");
		str.append("MarketTypesPermissioned=");str.append(String.valueOf(this.marketTypesPermissioned));str.append("|");
		
		return str.toString();
	}
	
	
}
