/*
 * Holds one resolved field value produced by Dictionary: the event type that triggered it, the
 * tradable id stored as name, the field type and the value. All four are set in the constructor
 * and only read afterwards.
 */
package com.dorrovan.mmm.api.dictionary;

public class DictionaryEvent {

	private EventType eventType;
	private String name;
	private FieldType fieldType;
	private Object value;

	public DictionaryEvent(final EventType eventType, final String name, final FieldType fieldType, final Object value) {
		this.eventType = eventType;
		this.name = name;
		this.fieldType = fieldType;
		this.value = value;
	}

	public EventType getEventType() {
		return this.eventType;
	}

	public FieldType getFieldType() {
		return this.fieldType;
	}

	public Object getValue() {
		return this.value;
	}

	public String getName() {
		return this.name;
	}

	
}
