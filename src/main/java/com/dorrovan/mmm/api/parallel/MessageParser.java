/*
 * Contract for a callback that takes one OpenFAST message at a time.
 */
package com.dorrovan.mmm.api.parallel;

import org.openfast.Message;

public interface MessageParser {
	public void parse(Message m);
}
