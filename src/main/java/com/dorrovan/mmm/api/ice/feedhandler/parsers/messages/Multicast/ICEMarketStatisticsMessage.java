/*
 * Decodes a market statistics body from a ByteBuffer into public fields, formats it as name=value
 * pairs and clones it. deSerialize reads 36 bytes in a fixed order (market id, volume, 12 reserved
 * bytes, high, low) and then passes the advanced buffer to the base class. copy rebuilds the
 * instance from the stored body length and copies the shared base fields before its own.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEMarketStatisticsMessage extends ICEMulticastMessage {

	public int volume;
    public long high;
    public long low;
    
	public ICEMarketStatisticsMessage(short bodyLength) {
		this.messageType = ICEMessageTypes.MarketStatistics.getId();
		this.msgBodyLength = bodyLength;
	}

	@Override
	public void deSerialize(ByteBuffer content) {
		// Reads must follow wire order, because each get advances the position; reordering them
		// would shift every later field.
		this.marketId = content.getInt();
		this.volume = content.getInt();
        /* 
            Reserved position should be read from buffer but not required --> 12 bytes
        */
        content.getInt();
        content.getInt();
        content.getInt();
        /*
         * End of Reserved block
         */
        this.high = content.getLong();
        this.low = content.getLong();
        // The base deSerialize runs last, so the buffer it receives is already positioned past
        // this whole body.
        super.deSerialize(content);
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=");
		str.append(this.marketId);
		str.append("|");
        str.append("volume=");
		str.append(this.volume);
		str.append("|");
        str.append("high=");
		str.append(this.high);
		str.append("|");
        str.append("low=");
		str.append(this.low);
		str.append("|");
        return str.toString();
	}

	@Override
	public ICEMulticastMessage copy() {
		ICEMarketStatisticsMessage message = new ICEMarketStatisticsMessage(this.msgBodyLength);
		copy(this, message);
		message.volume = this.volume;
		message.high = this.high;
		message.low = this.low;
		return message;
	}

}
