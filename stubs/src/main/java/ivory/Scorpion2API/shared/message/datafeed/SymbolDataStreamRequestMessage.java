package ivory.Scorpion2API.shared.message.datafeed;

import ivory.Scorpion2API.shared.ST_API_Consts;

/**
 * Stands in for the Scorpion API's request to register for (or take a snapshot of) a symbol's data.
 */
public class SymbolDataStreamRequestMessage {

	private final ST_API_Consts.EDataStreamAction action;
	private final String symbol;
	private final boolean snapshot;

	public SymbolDataStreamRequestMessage(ST_API_Consts.EDataStreamAction action, String symbol, boolean snapshot) {
		this.action = action;
		this.symbol = symbol;
		this.snapshot = snapshot;
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	public String toString() {
		return action + " " + symbol + (snapshot ? " snapshot" : "");
	}
}
