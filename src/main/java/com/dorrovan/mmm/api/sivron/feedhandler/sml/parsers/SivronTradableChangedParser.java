/*
 * Lets a handler swap the option or stock parser behind one parse call.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers;

public interface SivronTradableChangedParser {
	public void parse(String data);
}
