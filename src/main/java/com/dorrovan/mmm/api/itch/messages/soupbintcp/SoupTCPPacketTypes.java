/*
 * Maps each packet type to its one-character wire code. A static map built from values() when the
 * class loads lets getByType turn a received type byte back into the constant.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.util.HashMap;
import java.util.Map;

public enum SoupTCPPacketTypes {

	Login ('L'),
	UnSequencedData ('U'),
	ClientHeartbeat ('R'),
	Logout ('O'),

	Debug ('+'),
	LoginAccepted ('A'),
	LoginRejected ('J'),
	SequencedData ('S'),
	ServerHeartbeat ('H'),
	EndOfSession ('Z');

	/**
	 * Two length bytes plus one type byte.
	 */
	public static final short TCP_HEADER_LENGTH = 3;
	private char id;
	private static Map<Character, SoupTCPPacketTypes> msgTypeMap = new HashMap<>();

	static {
		for(SoupTCPPacketTypes t : SoupTCPPacketTypes.values()) {
			msgTypeMap.put(t.getId(), t);
		}
	}

	SoupTCPPacketTypes(char id) {
		this.id = id;
	}

	public char getId() {
		return id;
	}

	/**
	 * Returns null for any code not listed, for example getByType('X'), so callers must check the
	 * result before dispatching.
	 */
	public static SoupTCPPacketTypes getByType(char typeCode) {
		return msgTypeMap.containsKey(typeCode) ? msgTypeMap.get(typeCode) : null;
	}
}
