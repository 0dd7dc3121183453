/*
 * Checks that serializing an empty DealBean list and deserializing the result gives back an empty
 * list; a null result would fail here with a NullPointerException.
 */
package com.dorrovan.mmm.api.gen.positions.serialization;

import static org.junit.Assert.assertTrue;

import com.dalrolio.capital.model.positionsserver.DealBean;

import java.util.ArrayList;

import org.junit.Test;

public class PositionServerSerializerTest {

	@Test
	public void aPortfolioWithNoDealsReadsBackAsAnEmptyList() {
		String serialized = PositionServerSerializer.serialize(new ArrayList<DealBean>());

		assertTrue(PositionServerSerializer.deserializeDeals(serialized).isEmpty());
	}
}
