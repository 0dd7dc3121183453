/*
 * Callback that handles one decoded FAST message per call.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs;

import org.openfast.Message;

public interface CMEMessageParser {
    void parse(Message message);
}
