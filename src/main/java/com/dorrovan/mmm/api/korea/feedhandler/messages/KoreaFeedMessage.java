/*
 * Contract for feed message bodies: setMessage parses from a byte offset, then process applies the
 * result.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;

public interface KoreaFeedMessage {
    void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea);

    void process(KoreaFeedHandler feedHandler, boolean snapshot);
}
