/*
 * Describes a native record of two 16-bit unsigned integers, namedStruct followed by size, which
 * the instance initializer registers with init in that order.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

public class OmnetSubItemHeader extends Structure {
	public UInt16 namedStruct;

	public UInt16 size;

	{
		namedStruct = new UInt16();
		size = new UInt16();
		init(new Parameter[] { namedStruct, size });
	}

	/**
	 * @see Cloneable#clone()
	 */
	public Object clone() {
		// The initializer has already laid out the new instance, so initFrom only has to copy this
		// one's values into it.
		OmnetSubItemHeader clone = new OmnetSubItemHeader();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("OmnetSubItemHeader");
		sb.append("{namedStruct=").append(namedStruct);
		sb.append(", size=").append(size);
		sb.append('}');
		return sb.toString();
	}
}
