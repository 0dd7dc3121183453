/*
 * Wraps a native pair of 32-bit unsigned integers, tvSec then tvNSec, as a JNIWrapper Structure.
 * The instance initializer registers them in that order, and clone copies into a fresh instance
 * with initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class OmnetTimeSpec extends Structure {
	public UInt32 tvSec;
	public UInt32 tvNSec;

	{
		tvSec = new UInt32();
		tvNSec = new UInt32();
		init(new Parameter[] { tvSec, tvNSec });
	}

	/**
	 * @see com.jniwrapper.Structure#clone()
	 */
	public Object clone() {
		OmnetTimeSpec clone = new OmnetTimeSpec();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OmnetTimeSpec{");
		sb.append("tvSec=").append(tvSec);
		sb.append(", tvNSec=").append(tvNSec);
		sb.append('}');
		sb.append('\n');
		return sb.toString();
	}
}
