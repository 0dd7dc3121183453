/*
 * Represents a native record of two single characters, centralModule and serverType, followed by a
 * ShortInt transactionNumber, registered in that order by the instance initializer. clone builds a
 * fresh, laid-out instance and copies into it with initFrom. toString ends with a newline, which
 * shows up inside any enclosing structure's text.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.ShortInt;
import com.jniwrapper.Structure;

public class OmnetTransactionType extends Structure {
	public Char centralModule;
	public Char serverType;
	public ShortInt transactionNumber;

	{
		centralModule = new Char();
		serverType = new Char();
		transactionNumber = new ShortInt();
		init(new Parameter[] { centralModule, serverType, transactionNumber });
	}

	/**
	 * @see com.jniwrapper.Structure#clone()
	 */
	public Object clone() {
		OmnetTransactionType clone = new OmnetTransactionType();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OmnetTransactionType{");
		sb.append("centralModule=").append(centralModule);
		sb.append(", serverType=").append(serverType);
		sb.append(", transactionNumber=").append(transactionNumber);
		sb.append('}');
		sb.append('\n');
		return sb.toString();
	}
}
