/*
 * Maps a one-character contract code from the feed ('F' or 'O') to a contract kind, and carries
 * the matching TradableType for each kind. A static map keyed by that character is filled once
 * when the enum loads, and getContractType reads from it.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums;

import com.dalrolio.capital.model.enums.TradableType;

import java.util.HashMap;
import java.util.Map;

public enum LiffeContractType {
	Future ('F', TradableType.future),
	Option ('O', TradableType.option);
	
	private final char id;
	private final TradableType type;
	private final static Map<Character, LiffeContractType> map = new HashMap<Character, LiffeContractType>();
	
	static {
		for (LiffeContractType source : values()) {
			map.put(source.id, source);
		}
	}
	
	private LiffeContractType(char id, TradableType type) {
		this.id = id;
		this.type = type;
	}
	
	public TradableType getType() {
		return type;
	}
	
	/**
	 * Returns null for any character without a constant; the lookup is case-sensitive, so 'f' also
	 * gives null.
	 */
	public static LiffeContractType getContractType(char id) {
		return map.get(id);
	}
}
