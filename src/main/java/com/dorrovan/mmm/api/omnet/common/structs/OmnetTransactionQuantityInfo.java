/*
 * Maps a native record onto a JNIWrapper Structure: two signed 32-bit integers, then three
 * unsigned 8-bit integers, then a trailing Char filler. The instance initializer registers all six
 * with init in declaration order, and clone copies into a fresh instance with initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OmnetTransactionQuantityInfo extends Structure {
	public Int32 mpQuantity;
	public Int32 totalVolume;
	public UInt8 deltaQuantity;
	public UInt8 itemNumber;
	public UInt8 bidOrAsk;
	public Char filler;

	{
		mpQuantity = new Int32();
		totalVolume = new Int32();
		deltaQuantity = new UInt8();
		itemNumber = new UInt8();
		bidOrAsk = new UInt8();
		// The filler is laid out after bidOrAsk so the structure keeps its full size, but toString
		// does not print it.
		filler = new Char();
		init(new Parameter[] { mpQuantity, totalVolume, deltaQuantity,
				itemNumber, bidOrAsk, filler });
	}

	/**
	 * @see com.jniwrapper.Structure#clone()
	 */
	public Object clone() {
		OmnetTransactionQuantityInfo clone = new OmnetTransactionQuantityInfo();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("OmnetTransactionQuantityInfo");
		sb.append("{mpQuantity=").append(mpQuantity);
		sb.append(", totalVolume=").append(totalVolume);
		sb.append(", deltaQuantity=").append(deltaQuantity);
		sb.append(", itemNumber=").append(itemNumber);
		sb.append(", bidOrAsk=").append(bidOrAsk);
		sb.append('}');
		return sb.toString();
	}
}
