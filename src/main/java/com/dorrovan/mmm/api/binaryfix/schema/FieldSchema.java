package com.dorrovan.mmm.api.binaryfix.schema;

import java.util.List;
import java.util.Map;

/**
 * Schema of a single FIX field: its name, byte length and data type, plus the optional details
 * a dictionary may give (valid values, null value, constant value, composite members).
 */
public class FieldSchema extends AbstractFieldSchema {
	public final String name;
	/**
	 * Length in bytes as given by the dictionary.
	 */
	public final int length;
	public final FieldType type;
	/**
	 * Name by wire value; null when the field has no valid values.
	 */
	public Map<Object, String> enumeration = null;
	/**
	 * Name of the field holding the length of a variable length field, null for fixed lengths.
	 */
	public String lengthField = null;
	/**
	 * Text of the value that marks the field as absent, null when the type default is used.
	 */
	public String nullValue = null;
	/**
	 * Value of a field that is not read from the wire, null for ordinary fields.
	 */
	public Object constantValue = null;
	/**
	 * Members of a composite field in wire order, null for other types.
	 */
	public List<FieldSchema> compositeTypes = null;

	/**
	 * The optional details start null; the dictionary sets them after construction. SBE padding
	 * fields get negative keys.
	 */
	public FieldSchema(int key, String name, int length, FieldType type) {
		super(key);
		this.name = name;
		this.length = length;
		this.type = type;
	}

	/**
	 * Never a group or a sequence; SequenceFieldSchema answers true for sequences.
	 */
	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public boolean isSequence() {
		return false;
	}

	/**
	 * Decided by type alone, not by whether compositeTypes is set.
	 */
	@Override
	public boolean isComposite() {
		return FieldType.CompositeField == type;
	}
}
