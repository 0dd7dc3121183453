package com.dorrovan.mmm.api.reuters.messages;

import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Reuters news message. toString gives the wire form, "key=value" pairs each followed by
 * SEPARATOR, which the String constructors of the subclasses read back; toCSVString gives one
 * line for the recording files.
 */
public abstract class ReutersMessage {

	public static final String SEPARATOR = "\u0001";

	protected static Map<String, String> parse(String message) {
		return SerializationHelper.createMapFromMessage(message, SEPARATOR);
	}

	/**
	 * A missing field reads as an empty string.
	 */
	protected static String value(Map<String, String> map, String key) {
		String value = map.get(key);
		return value == null ? "" : value;
	}

	/**
	 * The fields in a fixed order; toString and toCSVString are built from it.
	 */
	protected abstract Map<String, String> toMap();

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : toMap().entrySet())
			sb.append(field.getKey()).append('=').append(field.getValue()).append(SEPARATOR);
		return sb.toString();
	}

	/**
	 * Values in toMap order; a value holding a comma or quote is quoted with inner quotes doubled.
	 */
	public String toCSVString() {
		StringBuilder sb = new StringBuilder();
		for (String value : toMap().values()) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
		}
		return sb.toString();
	}

	protected static Map<String, String> newMap() {
		return new LinkedHashMap<String, String>();
	}
}
