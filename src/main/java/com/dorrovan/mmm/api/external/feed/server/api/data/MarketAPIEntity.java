/*
 * Marker interface with no members, implemented by the data classes of this API.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

public interface MarketAPIEntity
{
}
