/*
 * Holds one event type and a fixed-size list of the messages passed in, iterated in the order
 * given.
 */
package com.bloomberglp.blpapi;

import java.util.Arrays;
import java.util.List;

/**
 * Stands in for blpapi's Event: a batch of messages of one event type.
 */
public class Event {

	public static final class EventType {

		public static final class Constants {
			public static final int SESSION_STATUS = 2;
			public static final int SUBSCRIPTION_STATUS = 3;
			public static final int REQUEST_STATUS = 4;
			public static final int PARTIAL_RESPONSE = 6;
			public static final int RESPONSE = 5;
			public static final int SUBSCRIPTION_DATA = 8;
		}

		public static final EventType SESSION_STATUS = new EventType(Constants.SESSION_STATUS, "SESSION_STATUS");
		public static final EventType SUBSCRIPTION_STATUS = new EventType(Constants.SUBSCRIPTION_STATUS, "SUBSCRIPTION_STATUS");
		public static final EventType REQUEST_STATUS = new EventType(Constants.REQUEST_STATUS, "REQUEST_STATUS");
		public static final EventType PARTIAL_RESPONSE = new EventType(Constants.PARTIAL_RESPONSE, "PARTIAL_RESPONSE");
		public static final EventType RESPONSE = new EventType(Constants.RESPONSE, "RESPONSE");
		public static final EventType SUBSCRIPTION_DATA = new EventType(Constants.SUBSCRIPTION_DATA, "SUBSCRIPTION_DATA");

		private final int value;
		private final String name;

		private EventType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int intValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final EventType eventType;
	private final List<Message> messages;

	Event(EventType eventType, Message... messages) {
		this.eventType = eventType;
		this.messages = Arrays.asList(messages);
	}

	public EventType eventType() {
		return eventType;
	}

	public MessageIterator messageIterator() {
		return new MessageIterator(messages.iterator());
	}
}
