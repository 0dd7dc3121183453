/*
 * Maps a native record of six members onto a JNIWrapper Structure, creating them and registering
 * them with init from the instance initializer. Two members, OmnetQuadWord and OmnetOrderNoId, are
 * nested structures embedded inline at their place in the order. clone copies into a fresh
 * instance with initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetTotalOrderBookItem extends Structure {
	public OmnetQuadWord orderNumber;
	public UInt32 sequenceNumber;
	public UInt32 orderBookPosition;
	public UInt8 comboMark;
	public AnsiString filler;
	public OmnetOrderNoId orderNoId;

	{
		orderNumber = new OmnetQuadWord();
		sequenceNumber = new UInt32();
		orderBookPosition = new UInt32();
		comboMark = new UInt8();
		// filler is part of the native layout between comboMark and orderNoId, even though
		// toString leaves it out. Removing it from init would move orderNoId to a different
		// offset.
		filler = new AnsiString(3);
		orderNoId = new OmnetOrderNoId();
		init(new Parameter[] { orderNumber, sequenceNumber, orderBookPosition,
				comboMark, filler, orderNoId });
	}

	/**
	 * @see com.jniwrapper.Structure#clone()
	 */
	public Object clone() {
		OmnetTotalOrderBookItem clone = new OmnetTotalOrderBookItem();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OmnetTotalOrderBookItem{");
		sb.append("orderNumber=").append(orderNumber);
		sb.append(", sequenceNumber=").append(sequenceNumber);
		sb.append(", orderBookPosition=").append(orderBookPosition);
		sb.append(", comboMark=").append(comboMark);
		sb.append(", orderNoId=").append(orderNoId);
		sb.append('}');
		return sb.toString();
	}
}
