/*
 * Checks that an EMDI symbol with a five-digit strike, converted to an ID and back through
 * TAIEXIDToEMDIConverter, returns exactly the original text.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TAIEXIDToEMDIConverterTest {

	@Test
	public void aFiveDigitStrikeReversesTheEMDIConverter() {
		String emdi = "OTXC03202600123450";
		String id = new TAIEXEMDIToIDConverter().getMappedSymbol(emdi);

		assertEquals(emdi, new TAIEXIDToEMDIConverter().getMappedSymbol(id));
	}
}
