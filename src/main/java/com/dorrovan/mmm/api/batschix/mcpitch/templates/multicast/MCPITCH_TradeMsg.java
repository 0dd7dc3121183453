package com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

/**
 * Same layout as an add-order record with an 8-byte execution id appended; the formats again
 * differ in the shares width and the price decoder.
 */
public class MCPITCH_TradeMsg implements MCPITCH_MCMsg {

    public long timeOffset;
    public long orderId;
    public String sideInd;
    public long shares;
    public String symbol;
    public double price;
    public long execId;

    /**
     * Defaults of -1, 0 and "" mark fields not yet read, but a decoded order id of 0 looks the
     * same as an unread one.
     */
    public MCPITCH_TradeMsg() {
        timeOffset = -1L;
        orderId = 0L;
        sideInd = "";
        shares = -1L;
        symbol = "";
        price = -1.0;
        execId = -1L;
    }

    public MCPITCH_TradeMsg(final MCPITCH_TradeMsg msgToClone) {
        timeOffset = msgToClone.timeOffset;
        orderId = msgToClone.orderId;
        sideInd = msgToClone.sideInd;
        shares = msgToClone.shares;
        symbol = msgToClone.symbol;
        price = msgToClone.price;
        execId = msgToClone.execId;
    }

    /**
     * Read one record of this type (long format) at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void readLFormat(final ByteBuffer bb) {
        // The symbol is always read as a fixed 6 bytes, so any padding bytes in the data remain in
        // the decoded string.
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
        sideInd = MCPITCHTypes.ascii_readAndDecode(bb, 1);
        shares = MCPITCHTypes.uint32_readAndDecode(bb);
        symbol = MCPITCHTypes.ascii_readAndDecode(bb, 6);
        price = MCPITCHTypes.longDec_readAndDecode(bb);
        execId = MCPITCHTypes.uint64_readAndDecode(bb);
    }

    /**
     * Read one record of this type (short format) at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void readSFormat(final ByteBuffer bb) {
        // The short format reads shares as 2 bytes, which caps them at 65535.
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
        orderId = MCPITCHTypes.uint64_readAndDecode(bb);
        sideInd = MCPITCHTypes.ascii_readAndDecode(bb, 1);
        shares = MCPITCHTypes.uint16_readAndDecode(bb);
        symbol = MCPITCHTypes.ascii_readAndDecode(bb, 6);
        price = MCPITCHTypes.shortDec_readAndDecode(bb);
        execId = MCPITCHTypes.uint64_readAndDecode(bb);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_TradeMsg(this);
    }

}
