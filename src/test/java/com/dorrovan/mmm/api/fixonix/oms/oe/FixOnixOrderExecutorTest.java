/*
 * Checks that FixOnixOrderExecutor reports failure instead of throwing when a send fails. The
 * session's send always throws. The protocol proxy answers every Message-returning method with a
 * fresh FIX 4.2 message of type D and all other methods with null. Under these conditions newOrder
 * and deleteOrder must both return false.
 */
package com.dorrovan.mmm.api.fixonix.oms.oe;

import static org.junit.Assert.assertFalse;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.engine.Session;
import biz.onixs.fix.parser.Message;

import com.dorrovan.mmm.api.fixonix.FixOnixProtocol;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class FixOnixOrderExecutorTest {

	@Test
	public void newOrderAndDeleteReturnFalseWhenTheSessionSendThrows() {
		Session session = new Session("SENDER", "TARGET", Version.FIX42, null) {
			@Override
			public void send(Message message) {
				throw new IllegalStateException("Session is disconnected");
			}
		};
		FixOnixProtocol protocol = (FixOnixProtocol) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {FixOnixProtocol.class},
				(proxy, method, args) -> method.getReturnType() == Message.class ? Message.create("D", Version.FIX42) : null);
		FixOnixOrderExecutor executor = new FixOnixOrderExecutor(protocol, session, null);

		assertFalse(executor.newOrder(null));
		assertFalse(executor.deleteOrder(null));
	}
}
