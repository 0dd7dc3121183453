/*
 * Holds three fixed-width ANSI strings, countryId, exCustomer and userId, registered in that order
 * as one native structure, with the same widths of 2, 5 and 5 as OmnetTradingCode. clone copies
 * into a fresh instance with initFrom. Unlike OmnetTradingCode's, toString adds no trailing
 * newline.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetUserCode extends Structure {
	public AnsiString countryId;
	public AnsiString exCustomer;
	public AnsiString userId;

	{
		countryId = new AnsiString(2);
		exCustomer = new AnsiString(5);
		userId = new AnsiString(5);
		init(new Parameter[] { countryId, exCustomer, userId });
	}

	/**
	 * @see com.jniwrapper.Structure#clone()
	 */
	public Object clone() {
		OmnetUserCode clone = new OmnetUserCode();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("OmnetUserCode");
		sb.append("{countryId=").append(countryId);
		sb.append(", exCustomer=").append(exCustomer);
		sb.append(", userId=").append(userId);
		sb.append('}');
		return sb.toString();
	}
}
