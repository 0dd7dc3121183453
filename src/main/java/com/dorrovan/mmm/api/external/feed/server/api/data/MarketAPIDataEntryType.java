/*
 * Maps market data entry kinds to single wire characters and back, through a lookup table filled
 * once when the enum loads.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

import java.util.HashMap;
import java.util.Map;

public enum MarketAPIDataEntryType
{
	Bid('0')
	,Offer('1')
	,Trade('2')
	,Base('B')
	,Last('L')
	,ImpliedBid('I')
	,ImpliedOffer('J')
	,Settlement('6')
	;

	public final char aChar;

	MarketAPIDataEntryType(char aChar)
	{
		this.aChar = aChar;
	}

	private final static Map<Character, MarketAPIDataEntryType> mappings = new HashMap<>();

	static
	{
		for (MarketAPIDataEntryType month : values())
		{
			mappings.put(month.aChar, month);
		}
	}

	/**
	 * Returns null for any character with no entry, such as '3'.
	 */
	public static MarketAPIDataEntryType translate(char aChar)
	{
		try
		{
			return mappings.get(aChar);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
