package com.dxfeed.ipf;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for dxFeed's InstrumentProfile: the fields of one instrument as read from an instrument
 * profile file, by field name. A field the file did not give is empty.
 */
public class InstrumentProfile {

	private final Map<String, String> fields = new HashMap<String, String>();

	void setField(String name, String value) {
		fields.put(name, value);
	}

	private String get(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	public String getType() {
		return get("TYPE");
	}

	public String getSymbol() {
		return get("SYMBOL");
	}

	public String getDescription() {
		return get("DESCRIPTION");
	}

	public String getExchanges() {
		return get("EXCHANGES");
	}

	public String getCFI() {
		return get("CFI");
	}

	public String getUnderlying() {
		return get("UNDERLYING");
	}

	public String getMMY() {
		return get("MMY");
	}

	public String getExpirationStyle() {
		return get("EXPIRATION_STYLE");
	}

	public double getStrike() {
		String strike = get("STRIKE");
		return strike.isEmpty() ? 0 : Double.parseDouble(strike);
	}
}
