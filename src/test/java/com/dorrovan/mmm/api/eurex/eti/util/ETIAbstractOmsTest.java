/*
 * Builds a GatewayResponse with a two-field dictionary parsed from an inline XML string. It checks
 * that ETIAbstractOms.processConnectionResponse turns GatewayID into an IPv4 address read with its
 * most significant byte first, and GatewaySubID into the port.
 */
package com.dorrovan.mmm.api.eurex.eti.util;

import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class ETIAbstractOmsTest {
	/**
	 * GatewayID and GatewaySubID are both 4 byte ints with minValue 0, and 0x7F000001 and 19001
	 * both fit that range.
	 */
	private static final String DICTIONARY = "<Model version=\"2.5\" buildNumber=\"100\">"
			+ "<ApplicationMessages><ApplicationMessage name=\"GatewayResponse\" numericID=\"10021\">"
			+ "<Member name=\"GatewayID\" usage=\"mandatory\"/><Member name=\"GatewaySubID\" usage=\"mandatory\"/>"
			+ "</ApplicationMessage></ApplicationMessages>"
			+ "<DataTypes>"
			+ "<DataType name=\"GatewayID\" numericID=\"25060\" type=\"int\" size=\"4\" minValue=\"0\"/>"
			+ "<DataType name=\"GatewaySubID\" numericID=\"25061\" type=\"int\" size=\"4\" minValue=\"0\"/>"
			+ "</DataTypes></Model>";

	private InetSocketAddress gateway(long ip, long port) throws Exception {
		FieldFactory ff = new FieldFactory(new Dictionary(new ByteArrayInputStream(DICTIONARY.getBytes("UTF-8"))));
		Group response = ff.createMessage(ETIMessageType.GATEWAY_RESPONSE.name);
		response.add(ff.create("GatewayID", ip));
		response.add(ff.create("GatewaySubID", port));
		// A new dictionary and factory are built on each call, and ETIAbstractOms gets null as its
		// second argument.
		return new ETIAbstractOms(ff, null).processConnectionResponse(response);
	}

	@Test
	public void gatewayIdIsTheIPv4AddressMostSignificantByteFirst() throws Exception {
		// 0x7F000001 is the loopback address 127.0.0.1
		assertEquals(new InetSocketAddress(InetAddress.getLoopbackAddress(), 19001), gateway(0x7F000001L, 19001));
	}
}
