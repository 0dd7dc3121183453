package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import java.nio.ByteBuffer;

/**
 * One leg of a futures strategy definition: body length (1, counting the whole leg), leg market id
 * (4), ratio (2) and side (1). deSerialize reads these 8 bytes; the strategy skips the rest of the
 * leg body.
 */
public class ICEFuturesStrategyLegDefinition {

	public int legBodyLength;
	public int legMarketID;
	public short legRatio;
	public char legSide;

	public void deSerialize(ByteBuffer content) {
		// The mask reads the length byte unsigned, so 0x80 to 0xFF give 128 to 255, not negatives.
		this.legBodyLength = content.get() & 0xFF;
		this.legMarketID = content.getInt();
		this.legRatio = content.getShort();
		// The side is one byte, widened to a char as is.
		this.legSide = (char) content.get();
	}

	@Override
	public String toString() {
		return "legMarketID=" + legMarketID + "|legRatio=" + legRatio + "|legSide=" + legSide + "|";
	}
}
