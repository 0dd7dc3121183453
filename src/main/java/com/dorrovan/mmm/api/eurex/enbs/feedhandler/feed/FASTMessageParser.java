/*
 * Receives each decoded FAST message, other than resets, from a feed's parse task.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed;

import org.openfast.Message;

public interface FASTMessageParser {
	
	public void parse(Message message);
}
