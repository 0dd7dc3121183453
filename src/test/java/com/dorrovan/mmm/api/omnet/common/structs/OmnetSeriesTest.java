package com.dorrovan.mmm.api.omnet.common.structs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OmnetSeriesTest {

	@Test
	public void seriesPacksLittleEndianInDeclaredOrderAndReadsBack() {
		OmnetSeries series = new OmnetSeries((short) 3, (short) 250, (short) 0x41, (short) 1, 0xABCD, 0x3C2F, -1500);

		byte[] bytes = series.toByteArray();

		// country, market, instrumentGroup, modifier (1 byte each), commodity, expirationDate (2 each),
		// strikePrice (4, two's complement: -1500 = 0xFFFFFA24)
		assertArrayEquals(new byte[] { 0x03, (byte) 0xFA, 0x41, 0x01, (byte) 0xCD, (byte) 0xAB, 0x2F, 0x3C,
				0x24, (byte) 0xFA, (byte) 0xFF, (byte) 0xFF }, bytes);

		OmnetSeries read = new OmnetSeries();
		read.fromByteArray(bytes);
		assertEquals(3, read.country.getValue());
		assertEquals(250, read.market.getValue());
		assertEquals(0x41, read.instrumentGroup.getValue());
		assertEquals(1, read.modifier.getValue());
		assertEquals(0xABCD, read.commodity.getValue());
		assertEquals(0x3C2F, read.expirationDate.getValue());
		assertEquals(-1500, read.strikePrice.getValue());
		assertEquals(series, read);
	}
}
