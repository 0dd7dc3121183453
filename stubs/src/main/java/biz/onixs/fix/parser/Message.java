package biz.onixs.fix.parser;

import biz.onixs.fix.dictionary.Version;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quickfix.ConfigError;
import quickfix.DataDictionary;

/**
 * Stands in for OnixS's FIX message: keeps its tags, values and repeating groups, prints as the FIX
 * tag=value form (SOH separated, body length and checksum filled in) and is parsed back from it.
 * Printing is handed to QuickFIX/J; parsing reads the fields here, with the QuickFIX/J dictionary of
 * the message's version giving the shape of the repeating groups (QuickFIX/J's own parser drops the
 * groups its dictionary does not give for the message type, as venues' custom groups are).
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
	 * Parses a message in the FIX tag=value form, the shape of its repeating groups taken from the
	 * QuickFIX/J dictionary of the version.
	 */
	public Message(Version version, String raw) {
		this(version, new FieldSet());
		List<String[]> tagValues = new ArrayList<String[]>();
		String msgType = null;
		for (String field : raw.trim().split(String.valueOf(SOH))) {
			int equals = field.indexOf('=');
			if (equals <= 0) {
				throw new IllegalArgumentException("Not a FIX message: " + raw);
			}
			String[] tagValue = {field.substring(0, equals), field.substring(equals + 1)};
			if (tagValue[0].equals("35")) {
				msgType = tagValue[1];
			}
			tagValues.add(tagValue);
		}
		fields.parse(tagValues, 0, new FieldSet.Level(dictionary(version), msgType));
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
