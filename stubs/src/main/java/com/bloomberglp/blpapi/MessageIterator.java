package com.bloomberglp.blpapi;

import java.util.Iterator;

/**
 * Stands in for blpapi's MessageIterator over the messages of an event.
 */
public class MessageIterator implements Iterator<Message> {

	private final Iterator<Message> messages;

	MessageIterator(Iterator<Message> messages) {
		this.messages = messages;
	}

	public boolean hasNext() {
		return messages.hasNext();
	}

	public Message next() {
		return messages.next();
	}
}
