/*
 * Wraps a collection of instrument symbols; MessageType serialises each symbol as a key=value pair
 * whose value is the symbol itself.
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler.parsers;

import java.util.Collection;

public class InstrumentsMessage {
	
	private final Collection<String> instrumentSymbols;

	public InstrumentsMessage(Collection<String> instrumentSymbols) {
		this.instrumentSymbols = instrumentSymbols;
	}

	public Collection<String> getInstrumentSymbols() {
		return instrumentSymbols;
	}
}
