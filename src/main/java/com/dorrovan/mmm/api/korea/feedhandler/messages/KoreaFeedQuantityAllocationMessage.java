/*
 * Stands as the message class for one feed type, with a public no-arg constructor for the
 * message-type enum to find. Its setMessage and process do nothing, so a record of this type is
 * accepted but has no effect.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;

import org.apache.log4j.Logger;

public class KoreaFeedQuantityAllocationMessage implements KoreaFeedMessage {
    private static Logger log = Logger.getLogger(KoreaFeedQuantityAllocationMessage.class);
// ---- Properties of KoreaFeedQuantityAllocationMessage

    private String endOfText;

// ---- Functions for KoreaFeedQuantityAllocationMessage

    public KoreaFeedQuantityAllocationMessage() {
    }

    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {

    }

    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {

    }
}
