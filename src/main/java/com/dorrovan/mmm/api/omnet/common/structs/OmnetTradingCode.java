/*
 * Lays out three fixed-width ANSI character fields, country, exCustomer and userId, as one native
 * structure, registered in that order by the instance initializer. The sizes given to AnsiString
 * set each field's fixed capacity. toString prints the three strings followed by a newline.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetTradingCode extends Structure {
	public AnsiString country; // char[2]
	public AnsiString exCustomer; // char[5]
	public AnsiString userId; // char[5]

	{
		country = new AnsiString(2);
		exCustomer = new AnsiString(5);
		userId = new AnsiString(5);
		init(new Parameter[] { country, exCustomer, userId });
	}

	/**
	 * @see com.jniwrapper.Structure#clone()
	 */
	public Object clone() {
		OmnetTradingCode clone = new OmnetTradingCode();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OmnetTradingCode{");
		sb.append("country=").append(country);
		sb.append(", exCustomer=").append(exCustomer);
		sb.append(", userId=").append(userId);
		sb.append('}');
		sb.append('\n');
		return sb.toString();
	}
}
