package com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

/**
 * Record of 12 bytes: a 4-byte time offset and an 8-byte execution id.
 */
public class MCPITCH_TradeBreakMsg implements MCPITCH_MCMsg {

    public long timeOffset;
    public long execId;

    public MCPITCH_TradeBreakMsg() {
        timeOffset = -1L;
        execId = -1L;
    }

    public MCPITCH_TradeBreakMsg(final MCPITCH_TradeBreakMsg msgToClone) {
        timeOffset = msgToClone.timeOffset;
        execId = msgToClone.execId;
    }

    /**
     * Read one record of this type at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void read(final ByteBuffer bb) {
        // The reads must stay in this order to match the byte layout.
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        execId = MCPITCHTypes.uint64_readAndDecode(bb);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_TradeBreakMsg(this);
    }

}
