/*
 * Decodes a gap response into unit, sequence, count and a one-character status, read in that order
 * from the buffer's current position. Defaults of -1 and an empty status mark an instance that has
 * not been read.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.templates.gap;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

public class MCPITCH_GapRespMsg implements MCPITCH_MCMsg {

    public int unit;
    public long seq;
    public int count;
    public String status;

    public MCPITCH_GapRespMsg() {
        unit = -1;
        seq = -1;
        count = -1;
        status = "";
    }

    /**
     * The copy takes primitives and an immutable String, so the clone keeps its values when the
     * shared instance is read again.
     */
    public MCPITCH_GapRespMsg(final MCPITCH_GapRespMsg msgToClone) {
        unit = msgToClone.unit;
        seq = msgToClone.seq;
        count = msgToClone.count;
        status = msgToClone.status;
    }

    /**
     * Read one record of this type at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void read(final ByteBuffer bb) {
        unit = MCPITCHTypes.uint8_readAndDecode(bb);
        seq = MCPITCHTypes.uint32_readAndDecode(bb);
        count = MCPITCHTypes.uint16_readAndDecode(bb);
        status = MCPITCHTypes.ascii_readAndDecode(bb, 1);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_GapRespMsg(this);
    }

}
