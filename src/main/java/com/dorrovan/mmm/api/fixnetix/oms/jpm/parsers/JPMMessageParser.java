/*
 * Contract for handlers that get connection listeners through register and then process each
 * decoded JPMMessage through parse.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.parsers;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.gen.ConnectionListener;

public interface JPMMessageParser {
    void register(final ConnectionListener[] listeners);

    void parse(final JPMMessage msg);
 }
