package com.dorrovan.mmm.api.binaryfix.schema;

/**
 * Schema of a repeating group: the field that gives the number of elements and the schema of
 * one element.
 */
public class SequenceFieldSchema extends AbstractFieldSchema {
	public final FieldSchema lengthSchema;
	public final GroupFieldSchema elementSchema;

	/**
	 * lengthSchema is the dimension type, whose members give the block length and the count.
	 */
	public SequenceFieldSchema(int key, FieldSchema lengthSchema, GroupFieldSchema elementSchema) {
		super(key);
		this.lengthSchema = lengthSchema;
		this.elementSchema = elementSchema;
	}

	/**
	 * Not a composite, even when the length schema is one.
	 */
	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public boolean isSequence() {
		return true;
	}

	@Override
	public boolean isComposite() {
		return false;
	}
}
