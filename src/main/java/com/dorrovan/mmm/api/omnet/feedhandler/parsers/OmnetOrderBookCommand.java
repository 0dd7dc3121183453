/*
 * Names the three order book commands with their numeric ids.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.parsers;

public enum OmnetOrderBookCommand {

	Add(0),
	Delete(1),
	Change(2);

	public final int id;

	OmnetOrderBookCommand(int id)
	{
		this.id = id;
	}

}
