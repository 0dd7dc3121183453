/*
 * Describes one fixed-width message field: a length, a type character and a tag fixed at
 * construction, plus start and end offsets that are placed later.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers;

public class MessageField {
	
	private final int length;
	private final char type;
	private final String tag;
	/**
	 * Both are zero until setPosition is called.
	 */
	private int start, end;
	
	public MessageField(int length, char type, String tag) {
		this.length = length;
		this.type = type;
		this.tag = tag;
	}
	
	public int getLength(){
		return length;
	}
	
	public char getType() {
		return type;
	}

	public String getTag() {
		return tag;
	}
	
	/**
	 * The end is the start plus the length, e.g. start 10 with length 4 gives end 14; the
	 * two-argument form lets the end differ from start plus length.
	 */
	public void setPosition(int start){
		setPosition(start, start+length);
	}
	
	public void setPosition(int start, int end){
		this.start = start;
		this.end = end;
	}

	public int getStartIndex() {
		return start;
	}
	

	public int getEndIndex() {
		return end;
	}
}
