package com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

/**
 * Fixed 12-byte record: a 4-byte time offset followed by an 8-byte order id.
 */
public class MCPITCH_DeleteOrderMsg implements MCPITCH_MCMsg {

    public long timeOffset;
    public long orderId;

    public MCPITCH_DeleteOrderMsg() {
        timeOffset = -1L;
        orderId = 0L;
    }

    public MCPITCH_DeleteOrderMsg(final MCPITCH_DeleteOrderMsg msgToClone) {
        timeOffset = msgToClone.timeOffset;
        orderId = msgToClone.orderId;
    }

    /**
     * Read one record of this type at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void read(final ByteBuffer bb) {
        // The time offset comes first; swapping the two reads would misalign both fields.
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_DeleteOrderMsg(this);
    }

}
