/*
 * Receives subscribed data messages; the empty instance ignores every message.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

public interface FNXSubscribedDataParser {
    public static final FNXSubscribedDataParser empty = new FNXSubscribedDataParser() {
        public void parse(FNXMessage msg) {
        }
    };

    public void parse(FNXMessage msg);
}
