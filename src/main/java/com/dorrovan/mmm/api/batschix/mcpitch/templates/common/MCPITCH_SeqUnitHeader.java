/*
 * Decodes the header that precedes a sequenced unit into four public fields and leaves the buffer
 * positioned just after it. Every field starts at -1, so a header that was never read can be told
 * apart.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.templates.common;

import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

public class MCPITCH_SeqUnitHeader {

    public int hdrLen;
    public int hdrCount;
    public int hdrUnit;
    public long hdrSeq;

    public MCPITCH_SeqUnitHeader() {
        hdrLen = -1;
        hdrCount = -1;
        hdrUnit = -1;
        hdrSeq = -1;
    }

    public MCPITCH_SeqUnitHeader(final MCPITCH_SeqUnitHeader headerToClone) {
        hdrLen = headerToClone.hdrLen;
        hdrCount = headerToClone.hdrCount;
        hdrUnit = headerToClone.hdrUnit;
        hdrSeq = headerToClone.hdrSeq;
    }

    /**
     * Read one record of this type at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void read(final ByteBuffer bb) {
        // These calls must stay in wire order, because each read advances the buffer and
        // reordering them would give bytes to the wrong fields.
        hdrLen = MCPITCHTypes.uint16_readAndDecode(bb);
        hdrCount = MCPITCHTypes.uint8_readAndDecode(bb);
        hdrUnit = MCPITCHTypes.uint8_readAndDecode(bb);
        hdrSeq = MCPITCHTypes.uint32_readAndDecode(bb);
    }

    public MCPITCH_SeqUnitHeader cloneHeader() {
        return new MCPITCH_SeqUnitHeader(this);
    }

}
