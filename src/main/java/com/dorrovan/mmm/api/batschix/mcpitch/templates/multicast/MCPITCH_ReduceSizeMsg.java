package com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

/**
 * The two formats differ only in the width of cnclShares: 4 bytes in the long format and 2 in the
 * short.
 */
public class MCPITCH_ReduceSizeMsg implements MCPITCH_MCMsg {

    public long timeOffset;
    public long orderId;
    public long cnclShares;

    public MCPITCH_ReduceSizeMsg() {
        timeOffset = -1L;
        orderId = 0L;
        cnclShares = -1L;
    }

    public MCPITCH_ReduceSizeMsg(final MCPITCH_ReduceSizeMsg msgToClone) {
        timeOffset = msgToClone.timeOffset;
        orderId = msgToClone.orderId;
        cnclShares = msgToClone.cnclShares;
    }

    /**
     * Read one record of this type (long format) at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void readLFormat(final ByteBuffer bb) {
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
        cnclShares = MCPITCHTypes.uint32_readAndDecode(bb);
    }

    /**
     * Read one record of this type (short format) at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void readSFormat(final ByteBuffer bb) {
        // A short-format record is 14 bytes, 2 fewer than the long format's 16.
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
        cnclShares = MCPITCHTypes.uint16_readAndDecode(bb);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_ReduceSizeMsg(this);
    }

}
