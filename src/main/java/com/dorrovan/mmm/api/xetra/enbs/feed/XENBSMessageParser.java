/*
 * Receives each decoded FAST message, other than resets, from a feed's parse loop.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed;

import org.openfast.Message;

public interface XENBSMessageParser {
	void parse(Message msg);

}
