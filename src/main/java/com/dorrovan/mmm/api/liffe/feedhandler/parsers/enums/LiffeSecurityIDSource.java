/*
 * Resolves a numeric security id source code (8, 9 or 10) to a constant through a map filled once
 * when the enum loads.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums;

import java.util.HashMap;
import java.util.Map;

public enum LiffeSecurityIDSource {	
	AMR(8),
	Expiry(9),
	Product(10);
	
	private final int id;
	private final static Map<Integer, LiffeSecurityIDSource> map = new HashMap<Integer, LiffeSecurityIDSource>();
	
	static {
		for (LiffeSecurityIDSource source : values()) {
			map.put(source.id, source);
		}
	}
	
	private LiffeSecurityIDSource(int id) {
		this.id = id;
	}
	
	/**
	 * Returns null for any code other than 8, 9 or 10; the constants expose no getter for their
	 * own code.
	 */
	public static LiffeSecurityIDSource getSource(int id) {
		return map.get(id);
	}
}
