package com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

/**
 * Has two wire layouts. The long and short formats differ only in the width of the quantity and in
 * the price encoding; the other fields and their order are the same in both.
 */
public class MCPITCH_AddOrderMsg implements MCPITCH_MCMsg {

    public long timeOffset;
    public long orderId;
    public String sideInd;
    public long qty;
    public String symbol;
    public double price;

    /**
     * The id defaults to 0 rather than -1, so an unread order cannot be told apart from a decoded
     * id of 0.
     */
    public MCPITCH_AddOrderMsg() {
        timeOffset = -1L;
        orderId = 0L;
        sideInd = "";
        qty = -1L;
        symbol = "";
        price = -1.0;
    }

    public MCPITCH_AddOrderMsg(final MCPITCH_AddOrderMsg msgToClone) {
        timeOffset = msgToClone.timeOffset;
        orderId = msgToClone.orderId;
        sideInd = msgToClone.sideInd;
        qty = msgToClone.qty;
        symbol = msgToClone.symbol;
        price = msgToClone.price;
    }

    /**
     * Read one record of this type (long format) at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void readLFormat(final ByteBuffer bb) {
        // In the long format, qty takes 4 bytes and the price uses longDec, so the record is
        // longer than the short one.
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
        sideInd = MCPITCHTypes.ascii_readAndDecode(bb, 1);
        qty = MCPITCHTypes.uint32_readAndDecode(bb);
        symbol = MCPITCHTypes.ascii_readAndDecode(bb, 6);
        price = MCPITCHTypes.longDec_readAndDecode(bb);
    }

    /**
     * Read one record of this type (short format) at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void readSFormat(final ByteBuffer bb) {
        // The short format reads the quantity as 2 bytes, so a decoded quantity is at most 65535.
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
        sideInd = MCPITCHTypes.ascii_readAndDecode(bb, 1);
        qty = MCPITCHTypes.uint16_readAndDecode(bb);
        symbol = MCPITCHTypes.ascii_readAndDecode(bb, 6);
        price = MCPITCHTypes.shortDec_readAndDecode(bb);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_AddOrderMsg(this);
    }

}
