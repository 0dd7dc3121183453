/*
 * Checks that decorate() gives the DAX index a stocks extension on its underlying exchange,
 * Frankfurt Xetra level 1, with a member stock's Bloomberg exchange code. It also checks that DAX
 * gets no futures extension.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import org.junit.Test;

public class IDBaseAssetsDecoratorTest {

	@Test
	public void indexGetsStocksOnItsUnderlyingExchangeWithItsMembersBloombergCode() {
		// decorate() fills TABaseAsset.DAX.idExt, so it must run before the casts below read it.
		IDBaseAssetsDecorator.decorate();

		// DAX: underlying exchange FrankfurtXetra, no code of its own, member ADS has "GR".
		IDStockExt stocksExt = ((IDBaseAssetExt) TABaseAsset.DAX.idExt).stocksExt;
		assertEquals(IDExchange.FrankfurtXetra_L1, stocksExt.level1Exchange);
		assertEquals("GR", stocksExt.bloombergExchangeSymbol);
		assertNull(((IDBaseAssetExt) TABaseAsset.DAX.idExt).futuresExt);
	}
}
