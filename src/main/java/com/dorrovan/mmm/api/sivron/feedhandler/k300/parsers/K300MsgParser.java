/*
 * Holds a fixed-size message buffer that is seen both as a byte array and as a ByteBuffer wrapping
 * the same array. Writes through either view show in the other. parseMsg does nothing here, and
 * subclasses override it to decode the buffer.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers;

import java.nio.ByteBuffer;

/**
 * Base class for all K300 messages parsers.
 */
public class K300MsgParser {

    public final int msgLength;
    public final ParserType type;

    public final transient byte [] msgBA;
    public final transient ByteBuffer msgBB;

    public K300MsgParser(int msgLength, ParserType parserType) {
        this.msgLength = msgLength;
        this.type = parserType;
        // The buffer is two bytes shorter than msgLength, so msgLength must be at least 2; for
        // example, 100 gives a 98-byte buffer.
        this.msgBA = new byte [this.msgLength - 2];
        this.msgBB = ByteBuffer.wrap(this.msgBA);
    }

    public void parseMsg() {
    }

    public boolean isInternalMessage() {
        return false;
    }
}
