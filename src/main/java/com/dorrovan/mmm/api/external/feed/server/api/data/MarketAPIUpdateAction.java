/*
 * Maps update actions to the wire characters '0' to '2' and pairs each with the matching internal
 * book-change action, so one decoded character yields both.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

import com.dorrovan.mmm.api.bookChange.UpdateAction;

import java.util.HashMap;
import java.util.Map;

public enum MarketAPIUpdateAction
{
	New('0', UpdateAction.New)
	,Change('1', UpdateAction.Change)
	,Delete('2', UpdateAction.Delete)
	;

	public final char aChar;
	public final UpdateAction updateAction;

	MarketAPIUpdateAction(char aChar, UpdateAction updateAction)
	{
		this.aChar = aChar;
		this.updateAction = updateAction;
	}

	private final static Map<Character, MarketAPIUpdateAction> mappings = new HashMap<>();

	static
	{
		for (MarketAPIUpdateAction month : values())
		{
			mappings.put(month.aChar, month);
		}
	}

	/**
	 * Looks up the table built at class load; unknown characters return null.
	 */
	public static MarketAPIUpdateAction translate(char aChar)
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
