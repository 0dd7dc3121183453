package com.dorrovan.mmm.api.binaryfix.schema;

import javax.annotation.Nullable;

/**
 * Adds a layer of abstraction to the encoding of different data types.  Fields against the same instance of for example the
 * IntField should all have the same length and will be encoded the same way.  Different types of integers, for example can
 * be fields in the FIX dictionary, but identified as different types in the FIX documentation.
 */
public enum FieldType {
	IntField,
	UnsignedIntField,
	CharField,
	FloatField,
	CounterField,
	PriceField,
	QuantityField,
	SequenceNumberField,
	LocalDateField,
	UTCTimestampField,
	FixedStringField,
	FixedTerminableStringField,
	VariableStringField,
	DataField,
	CompositeField;

	public static FieldType getFieldType(String type) {
		return getFieldType(type, null);
	}

	public static FieldType getFieldType(String type, @Nullable Long minValue) {
		return getFieldType(type, minValue, null);
	}

	public static FieldType getFieldType(String type, @Nullable Long minValue, @Nullable Boolean isTerminable) {
		return getFieldType(type, minValue, isTerminable, null);
	}

	/**
	 * Variable takes precedence over terminable for string types; a null flag counts as false.
	 */
	public static FieldType getFieldType(String type, @Nullable Long minValue, @Nullable Boolean isTerminable,
			@Nullable Boolean isVariable) {
		if (type.equals("String") || type.equals("AlphaNumeric") || type.equals("Freetext")) {
			if (null != isVariable && isVariable)
				return VariableStringField;
			if (null != isTerminable && isTerminable)
				return FixedTerminableStringField;
			return FixedStringField;
		} else if (type.equals("int")) {
			// For "int" the sign of minValue decides; with no minValue the method falls through
			// and returns null.
			if (null != minValue && minValue >= 0)
				return FieldType.UnsignedIntField;
			else if (null != minValue && minValue < 0)
				return FieldType.IntField;
		} else if (type.equals("Qty"))
			return FieldType.QuantityField;
		else if (type.equals("SeqNum"))
			return FieldType.SequenceNumberField;
		else if (type.equals("Counter"))
			return FieldType.CounterField;
		else if (type.equals("float"))
			return FieldType.FloatField;
		else if (type.equals("PriceType"))
			return FieldType.PriceField;
		else if (type.equals("data"))
			return FieldType.DataField;
		else if (type.equals("LocalMktDate"))
			return FieldType.LocalDateField;
		else if (type.equals("char"))
			return FieldType.CharField;
		else if (type.equals("UTCTimestamp"))
			return FieldType.UTCTimestampField;
		else if (type.equals("int8") || type.equals("int16") || type.equals("int32") || type.equals("int64"))
			return FieldType.IntField;
		else if (type.equals("uint8") || type.equals("uint16") || type.equals("uint32") || type.equals("uint64"))
			return FieldType.UnsignedIntField;
		else if (type.equals("Currency") || type.equals("Exchange"))
			return FieldType.VariableStringField;
		// Callers receive null for any unlisted type string.
		return null; // Unknown field type
	}
}
