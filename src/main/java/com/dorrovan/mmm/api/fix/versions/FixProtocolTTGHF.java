/*
 * Extends the TT protocol for the "TTGHF" protocol string by adding four custom tags to every new
 * order, replace and cancel message. Tag values are read once from the properties map in the
 * constructor and held in per-instance fields. The same field objects are set on every outgoing
 * message after the parent class has built it.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.Map;
import java.util.Objects;

import quickfix.Message;
import quickfix.StringField;

public class FixProtocolTTGHF extends FixProtocolTT {
	
	private final StringField ff2 = new StringField(16102);
	private final StringField ff3 = new StringField(16103);
	private final StringField userTagData = new StringField(16104);
	private final StringField accountType = new StringField(18205);
	public FixProtocolTTGHF(Map<String, String> properties) {
		// JpOms builds this protocol for every OMS; the tags are mandatory only where TTGHF is configured.
		if (!"TTGHF".equals(properties.get("protocolString"))) return;
		// A missing property makes requireNonNull throw with the key as its message; it is caught
		// and reported as a fatal PlatformException, and the constructor still completes.
		try {
			ff2.setValue(Objects.requireNonNull(properties.get("FF2"), "FF2"));
			ff3.setValue(Objects.requireNonNull(properties.get("FF3"), "FF3"));
			userTagData.setValue(Objects.requireNonNull(properties.get("UserTagData"), "UserTagData"));
			accountType.setValue(Objects.requireNonNull(properties.get("AccountType"), "AccountType"));
		} catch (Exception e) {
			PlatformEnvironment.getInstance().handleException(new PlatformException("FixProtocolTTGHF - missing mandatory tag values in properties file", ExceptionSeverity.fatal, e));
		}
	}

	@Override
	public String[] getVersionStrings() {
		return new String[]{"TTGHF"};
	}
	
	@Override
	public Message newOrder(Order order) {
		// The parent builds the full message first, so these tags are added on top of its fields.
		Message message = super.newOrder(order);
		message.setField(ff2);
		message.setField(ff3);
		message.setField(userTagData);
		message.setField(accountType);
		return message;
	}
	
	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		Message message = super.replace(order, details);
		message.setField(ff2);
		message.setField(ff3);
		message.setField(userTagData);
		message.setField(accountType);
		return message;
	}
	
	@Override
	public Message cancel(Order order, OMSAccount account) {
		Message message = super.cancel(order, account);
		message.setField(ff2);
		message.setField(ff3);
		message.setField(userTagData);
		message.setField(accountType);
		return message;
	}

}
