/*
 * Feeds EClientSocket.processMsg single NUL-separated frames and records each EWrapper callback
 * through a dynamic proxy that logs the method name and arguments and returns null. One test
 * checks that a price tick is followed by a size tick for the same side. The other builds an open
 * order message field by field, filling skipped sections with empty or zero values, and checks the
 * contract, order and status read from it.
 */
package com.dorrovan.mmm.api.ib.api;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EClientSocketTest {

	private final List<String> calls = new ArrayList<>();
	private final List<Object[]> args = new ArrayList<>();
	/**
	 * Every EWrapper method goes through this handler, so the two lists stay in step: args.get(i)
	 * holds the arguments of calls.get(i). Returning null only works for callbacks with no
	 * primitive return type.
	 */
	private final EWrapper wrapper = (EWrapper) Proxy.newProxyInstance(EWrapper.class.getClassLoader(), new Class<?>[] {EWrapper.class},
			(proxy, method, a) -> {
				calls.add(method.getName());
				args.add(a);
				return null;
			});

	private static EClientSocket.Fields frame(String... fields) {
		return new EClientSocket.Fields((String.join("\0", fields) + "\0").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void tickPriceAlsoGivesTheSizeOfItsSide() {
		// After 1 and 6 come 3, 2, 101.5, 200 and 1; the asserts show 3 passed first to both
		// calls, tick type 2 with price 101.5 and flag 1, then size 200 under tick type 3.
		new EClientSocket(wrapper).processMsg(frame("1", "6", "3", "2", "101.5", "200", "1"));

		assertEquals(Arrays.asList("tickPrice", "tickSize"), calls);
		assertEquals(Arrays.asList(3, 2, 101.5, 1), Arrays.asList(args.get(0)));
		assertEquals(Arrays.asList(3, 3, 200), Arrays.asList(args.get(1)));
	}

	@Test
	public void openOrderReadsOrderFieldsAndStatusBehindOptionalSections() {
		// These 37 fields run from message id 5 and version 34 through order id 17, the contract
		// (conId 265598, AAPL) and the order's basics: BUY 100 LMT at 150.25, account DU123,
		// reference ref-1.
		List<String> f = new ArrayList<>(Arrays.asList("5", "34", "17",
				"265598", "AAPL", "STK", "", "0", "", "", "SMART", "USD", "AAPL", "NMS",
				"BUY", "100", "LMT", "150.25", "0", "DAY", "", "DU123", "O", "0", "ref-1", "0", "9999",
				"0", "0", "0", "", "", "", "", "", "", ""));
		// Every field the parser reads must be present, since a missing one would shift all later
		// fields; the sections below follow the order given in their comments.
		for (int i = 0; i < 25; i++) f.add("");                  // rule 80A .. volatility type
		f.addAll(Arrays.asList("", ""));                         // delta neutral order type, aux price
		f.addAll(Arrays.asList("0", "0", "", "", "", "", ""));   // continuous update .. combo legs description
		f.addAll(Arrays.asList("0", "0", "0"));                  // combo legs, leg prices, routing params
		f.addAll(Arrays.asList("", "", ""));                     // scale sizes, price increment
		f.addAll(Arrays.asList("", "0", "", "", "0", "0", "", "0")); // hedge type .. under comp, algo, solicited
		// "Submitted", second in this last group, is the text that becomes IBStatus.SUBMITTED in
		// the order state.
		f.addAll(Arrays.asList("0", "Submitted", "", "", "", "", "", "", "", ""));

		new EClientSocket(wrapper).processMsg(frame(f.toArray(new String[0])));

		assertEquals(Arrays.asList("openOrder"), calls);
		// As the casts and the 17 show, openOrder receives order id, contract, order and order
		// state, in that order.
		IBContract contract = (IBContract) args.get(0)[1];
		IBOrder order = (IBOrder) args.get(0)[2];
		IBOrderState state = (IBOrderState) args.get(0)[3];
		assertEquals(17, args.get(0)[0]);
		assertEquals(265598, contract.getM_conId());
		assertEquals(100, order.getAmount());
		assertEquals(150.25f, order.getPrice(), 0f);
		assertEquals("DU123", order.getAccountString());
		assertEquals("ref-1", order.getUserReference());
		assertEquals(IBStatus.SUBMITTED, state.getM_statusEnum());
	}
}
