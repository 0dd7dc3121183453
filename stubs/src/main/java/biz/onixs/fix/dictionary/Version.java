package biz.onixs.fix.dictionary;

/**
 * Stands in for OnixS's FIX protocol version: the versions the callers name, with their version
 * strings, the wire BeginString and the QuickFIX/J data dictionaries that describe them.
 */
public enum Version {
	FIX42("FIX.4.2", "FIX.4.2", null, "FIX42.xml"),
	FIX50("FIX.5.0", "FIXT.1.1", "FIXT11.xml", "FIX50.xml"),
	FIX50_SP2("FIX.5.0SP2", "FIXT.1.1", "FIXT11.xml", "FIX50SP2.xml");

	private final String beginStringValue;
	private final String wireBeginString;
	private final String transportDictionary;
	private final String applicationDictionary;

	Version(String beginStringValue, String wireBeginString, String transportDictionary, String applicationDictionary) {
		this.beginStringValue = beginStringValue;
		this.wireBeginString = wireBeginString;
		this.transportDictionary = transportDictionary;
		this.applicationDictionary = applicationDictionary;
	}

	public String getBeginStringValue() {
		return beginStringValue;
	}

	public String getWireBeginString() {
		return wireBeginString;
	}

	/**
	 * Null for FIX 4.x, where one dictionary holds session and application messages.
	 */
	public String getTransportDictionary() {
		return transportDictionary;
	}

	public String getApplicationDictionary() {
		return applicationDictionary;
	}
}
