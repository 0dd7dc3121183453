/*
 * Decodes an order execution record into reusable public fields: time offset, order id, executed
 * shares and execution id. cloneMsg takes a snapshot before the next read overwrites them.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

public class MCPITCH_OrderExecMsg implements MCPITCH_MCMsg {

    public long timeOffset;
    public long orderId;
    public long execShares;
    public long execId;

    public MCPITCH_OrderExecMsg() {
        timeOffset = -1L;
        // Unlike the other fields, orderId defaults to 0 rather than -1, so an unread instance
        // reports order id 0.
        orderId = 0L;
        execShares = -1L;
        execId = -1L;
    }

    public MCPITCH_OrderExecMsg(final MCPITCH_OrderExecMsg msgToClone) {
        timeOffset = msgToClone.timeOffset;
        orderId = msgToClone.orderId;
        execShares = msgToClone.execShares;
        execId = msgToClone.execId;
    }

    /**
     * Read one record of this type at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void read(final ByteBuffer bb) {
        // These reads must follow the record layout, since each call advances the buffer and the
        // execution id is taken only after the three earlier fields.
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
        execShares = MCPITCHTypes.uint32_readAndDecode(bb);
        execId = MCPITCHTypes.uint64_readAndDecode(bb);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_OrderExecMsg(this);
    }

}
