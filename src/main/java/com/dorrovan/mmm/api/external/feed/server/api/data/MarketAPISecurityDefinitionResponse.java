/*
 * Answers a security definition request, pairing the request id with the matching definitions;
 * both fields are fixed at construction.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

import java.util.List;

public class MarketAPISecurityDefinitionResponse implements MarketAPIEntity
{
	public final int reqId;
	public final List<MarketAPISecurityDefinition> securities;
	
	public MarketAPISecurityDefinitionResponse(int reqId, List<MarketAPISecurityDefinition> securities)
	{
		this.reqId = reqId;
		this.securities = securities;
	}
}
