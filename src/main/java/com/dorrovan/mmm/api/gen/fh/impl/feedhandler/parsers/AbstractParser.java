package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManagerData;

/**
 * Default behaviour: a gap in sequence numbers is always warned about, and packetDone does
 * nothing.
 */
public abstract class AbstractParser implements Parser {
    protected QuotesManagerData qmd = new QuotesManagerData();

    @Override
    public boolean shouldWarnOnMissingPackets(int firstSeqNo, int firstSeqNoInCurrentPacket) {
        return true;
    }

    @Override
    public void packetDone() {
    }

    /**
     * Handles one decoded message of a packet; market parsers override it, the default ignores it.
     */
    protected void handleMessage(Object message) {
    }
}
