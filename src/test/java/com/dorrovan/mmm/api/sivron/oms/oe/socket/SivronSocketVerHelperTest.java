/*
 * Builds a new order and an update order through the factory SivronSocketVerHelper returns and
 * compares each, as text, with a fixed reference request, so any shifted or mis-padded field shows
 * up as a text mismatch.
 */
package com.dorrovan.mmm.api.sivron.oms.oe.socket;

import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.factory.OrderBytesWrapperFactory;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The expected requests are the reference requests SivronOrderBytesWrapper.main prints next to
 * its own, for socket version 3 (the default).
 */
public class SivronSocketVerHelperTest {

	private static final LoginData loginData = new LoginData("TU1234", "PASSWORD", "01234567890", "805", "");

	@BeforeClass
	public static void branch() {
		// Runs once before both tests; the branch "063" appears right after REQST and its spaces
		// in both references.
		GlobalProperties.getInstance().getProperties().put("sivronbranchnumber", "063");
	}

	@Test
	public void newOrderFieldsLandWhereTheReferenceRequestHasThem() {
		OrderBytesWrapperFactory factory = SivronSocketVerHelper.getOrderBytesWrapperFactory();
		byte[] msg = factory.createNewOrderBytesWrapper("01234567890", loginData, "17JC", "MTF")
				.createOrderToSend("81003444".getBytes(), 'B', 1, 2000f, "LMT".getBytes(), "   ".getBytes(), null, 199, false, "PS2000".getBytes());

		assertEquals(190, msg.length);
		// trim drops padding at either end; the length is checked separately just above.
		assertEquals("00190REQST    063805          MTF1001001TU1234  N06380501234567890081003444B00000000000100000002000000000LMT   00000000000000000000000000000017JC005J1      000000000 110 PS2000     1",
				new String(msg).trim());
	}

	@Test
	public void updateOrderCarriesOrderIdAndNewPrice() {
		byte[] msg = SivronSocketVerHelper.getOrderBytesWrapperFactory().createUpdateOrderBytesWrapper("01234567890", loginData, "17JC", "MTF")
				.createOrderToSend("81003444".getBytes(), 'B', 1, 1980f, "LMT".getBytes(), "   ".getBytes(), "40061832".getBytes(), 200, false, "PT2000".getBytes());

		// Differs from the new-order reference in the action letter (U for N), the price 1980, the
		// order id 40061832 in place of zeros, and the trailing K1, 11I and PT2000 fields.
		assertEquals("00190REQST    063805          MTF1001001TU1234  U06380501234567890081003444B00000000000100000001980000000LMT   000000000040061832         00017JC005K1      000000000 11I PT2000     1",
				new String(msg).trim());
	}
}
