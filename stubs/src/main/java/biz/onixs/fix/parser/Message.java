package biz.onixs.fix.parser;

import biz.onixs.fix.dictionary.Version;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import quickfix.ConfigError;
import quickfix.DataDictionary;
import quickfix.InvalidMessage;

/**
 * Stands in for OnixS's FIX message: keeps its tags, values and repeating groups, prints as the FIX
 * tag=value form (SOH separated, body length and checksum filled in) and is parsed back from it.
 * Printing and parsing are handed to QuickFIX/J, with its dictionary for the message's version
 * giving the shape of the repeating groups.
 */
public class Message {

	static final char SOH = '\u0001';

	private static final Map<String, DataDictionary> dictionaries = new HashMap<String, DataDictionary>();

	private final Version version;
	private final FieldSet fields;

	private Message(Version version, FieldSet fields) {
		this.version = version;
		this.fields = fields;
	}

	public static Message create(String type, Version version) {
		Message message = new Message(version, new FieldSet());
		message.set(8, version.getWireBeginString());
		message.set(35, type);
		return message;
	}

	public Message(Message other) {
		this(other.version, other.fields.copy());
	}

	/**
	 * Parses a message in the FIX tag=value form.
	 */
	public Message(Version version, String raw) {
		this(version, new FieldSet());
		quickfix.Message parsed = new quickfix.Message();
		try {
			if (version.getTransportDictionary() == null) {
				parsed.fromString(raw, dictionary(version), false);
			} else {
				parsed.fromString(raw, transportDictionary(version), dictionary(version), false);
			}
		} catch (InvalidMessage e) {
			throw new IllegalArgumentException("Not a FIX message: " + raw, e);
		}
		fields.read(parsed.getHeader());
		fields.read(parsed);
		fields.values().remove(9);
	}

	public String getType() {
		return get(35);
	}

	public int getSeqNum() {
		return Integer.parseInt(get(34));
	}

	public String get(int tag) {
		return fields.get(tag);
	}

	public boolean contains(int tag) {
		return fields.contains(tag);
	}

	public Message set(int tag, String value) {
		fields.set(tag, value);
		return this;
	}

	public Message set(int tag, long value) {
		return set(tag, format(value));
	}

	public Message set(int tag, double value) {
		return set(tag, format(value));
	}

	public Message set(int tag, float value) {
		return set(tag, new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString());
	}

	public Message set(int tag, char value) {
		return set(tag, String.valueOf(value));
	}

	public Message set(int tag, boolean value) {
		return set(tag, value ? "Y" : "N");
	}

	public Group getGroup(int tag) {
		return fields.getGroup(tag);
	}

	/**
	 * Starts a repeating group of count empty instances, replacing any the message had under that tag.
	 */
	public Group setGroup(int tag, int count) {
		return fields.setGroup(tag, count);
	}

	@Override
	public String toString() {
		DataDictionary transport = version.getTransportDictionary() == null ? dictionary(version) : transportDictionary(version);
		quickfix.Message fix = new quickfix.Message();
		for (Map.Entry<Integer, String> value : fields.values().entrySet()) {
			int tag = value.getKey();
			if (tag == 9 || transport.isTrailerField(tag)) {
				continue;
			}
			if (transport.isHeaderField(tag)) {
				fix.getHeader().setString(tag, value.getValue());
			} else {
				fix.setString(tag, value.getValue());
			}
		}
		fields.writeGroups(fix, getType(), dictionary(version));
		return fix.toString();
	}

	static String format(long value) {
		return Long.toString(value);
	}

	static String format(double value) {
		return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
	}

	private static DataDictionary dictionary(Version version) {
		return dictionary(version.getApplicationDictionary());
	}

	private static DataDictionary transportDictionary(Version version) {
		return dictionary(version.getTransportDictionary());
	}

	private static synchronized DataDictionary dictionary(String name) {
		DataDictionary dictionary = dictionaries.get(name);
		if (dictionary == null) {
			try {
				dictionary = new DataDictionary(name);
			} catch (ConfigError e) {
				throw new IllegalStateException("Cannot load FIX dictionary " + name, e);
			}
			dictionaries.put(name, dictionary);
		}
		return dictionary;
	}
}
