package com.dorrovan.mmm.api.binaryfix.schema;

/**
 * MessageHeader for a FIX ETI message containing only the length and id of the message
 */
public class MessageHeader {
	public int length = 0;
	/**
	 * -1 marks a header whose id has not been set.
	 */
	public int id = -1;
	
	public MessageHeader() {}
	public MessageHeader(int length, int id) {
		this.length = length;
		this.id = id;
	}
	@Override
	public String toString() {
		return "MessageID=" + id + ":{Bytes=" + length + "}";
	}
}
