package com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

/**
 * The long and short formats differ in the width of the shares field (4 or 2 bytes) and in the
 * price decoder used.
 */
public class MCPITCH_ModifyOrderMsg implements MCPITCH_MCMsg {

    public long timeOffset;
    public long orderId;
    public long shares;
    public double price;

    public MCPITCH_ModifyOrderMsg() {
        timeOffset = -1L;
        orderId = 0L;
        shares = -1L;
        price = -1.0;
    }

    public MCPITCH_ModifyOrderMsg(final MCPITCH_ModifyOrderMsg msgToClone) {
        timeOffset = msgToClone.timeOffset;
        orderId = msgToClone.orderId;
        shares = msgToClone.shares;
        price = msgToClone.price;
    }

    /**
     * Read one record of this type (long format) at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void readLFormat(final ByteBuffer bb) {
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
        // Shares are widened to long so that the full unsigned 32-bit range fits.
        shares = MCPITCHTypes.uint32_readAndDecode(bb);
        price = MCPITCHTypes.longDec_readAndDecode(bb);
    }

    /**
     * Read one record of this type (short format) at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void readSFormat(final ByteBuffer bb) {
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
        // In the short format, shares are limited to 0..65535.
        shares = MCPITCHTypes.uint16_readAndDecode(bb);
        price = MCPITCHTypes.shortDec_readAndDecode(bb);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_ModifyOrderMsg(this);
    }

}
