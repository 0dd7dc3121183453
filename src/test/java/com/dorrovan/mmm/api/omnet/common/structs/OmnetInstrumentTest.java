/*
 * Checks that an instrument is read from a 62-byte native record with its fields at their fixed
 * offsets.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class OmnetInstrumentTest {

	@Test
	public void readsTheNativeLayoutWithEightAndThirtyTwoCharStrings() {
		// series 12, min_show_vol 4, hidden_vol_meth 2, pub_inf_id 2, int_id char[8], name char[32], two bytes
		byte[] bytes = new byte[62];
		// The name starts at byte 28, after 12 + 4 + 2 + 2 + 8 bytes. The rest of its 32 bytes
		// stay zero, and the two flag bytes follow at 60 and 61.
		System.arraycopy("ERICB".getBytes(StandardCharsets.ISO_8859_1), 0, bytes, 28, 5);
		bytes[60] = 1;
		bytes[61] = 2;

		OmnetInstrument instrument = new OmnetInstrument();
		instrument.fromByteArray(bytes);

		assertEquals("ERICB", instrument.name.getValue());
		assertEquals(1, instrument.maintainPositions.getValue());
		assertEquals(2, instrument.postTradeProc.getValue());
	}
}
