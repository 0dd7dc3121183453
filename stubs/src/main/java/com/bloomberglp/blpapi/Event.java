package com.bloomberglp.blpapi;

import java.util.List;

/**
 * Stands in for blpapi's Event: a batch of messages of one event type. The stand-in session connects
 * to nothing, so no event is ever made.
 */
public class Event {

	public static final class EventType {

		public static final class Constants {
			public static final int SESSION_STATUS = 2;
			public static final int SUBSCRIPTION_STATUS = 3;
			public static final int PARTIAL_RESPONSE = 6;
			public static final int RESPONSE = 5;
			public static final int SUBSCRIPTION_DATA = 8;
		}

		public static final EventType SESSION_STATUS = new EventType(Constants.SESSION_STATUS, "SESSION_STATUS");
		public static final EventType PARTIAL_RESPONSE = new EventType(Constants.PARTIAL_RESPONSE, "PARTIAL_RESPONSE");
		public static final EventType RESPONSE = new EventType(Constants.RESPONSE, "RESPONSE");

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

	private EventType eventType;
	private List<Message> messages;

	public EventType eventType() {
		return eventType;
	}

	public MessageIterator messageIterator() {
		return new MessageIterator(messages.iterator());
	}
}
