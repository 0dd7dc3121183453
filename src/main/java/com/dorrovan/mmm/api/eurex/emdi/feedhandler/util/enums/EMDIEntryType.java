/*
 * Maps the numeric entry-type codes 0 to 7 to named constants and back through the public index
 * field, using a lookup map built when the class loads.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums;

import java.util.HashMap;
import java.util.Map;

public enum EMDIEntryType {
	Bid(0),
	Offer(1),
	Trade(2),
	EmptyBook(3),
	AuctionClearingPrice(4),
	SettlementPrice(5),
	OpenInterest(6),
	TradeVolume(7);
	
	public final int index;
	
	private static final Map<Integer, EMDIEntryType> mappings = new HashMap<Integer, EMDIEntryType>();

    static {
        for (EMDIEntryType month : values())
            mappings.put(month.index, month);
    }
    /**
     * Reads the code from the map, so an index with no constant, such as 8 or -1, yields null.
     */
    public static EMDIEntryType translate(int index) {
        try {
        	return mappings.get(index);
        } catch (Exception ex) {
        	return null;
        }
    }
	
	EMDIEntryType(final int index) {
		this.index = index;
	}
}
