package com.dorrovan.mmm.api.binaryfix.schema;

/**
 * Schema for a FIX field to predict its data type description, length, and if it is repeating or nested
 */
public abstract class AbstractFieldSchema {

    /**
     * Numeric identifier of the field; groups and sequences reuse it as the key in the owner's
     * required map.
     */
    public final int key;

    protected AbstractFieldSchema(int key) {
        this.key = key;
    }

    /**
     * @return true if this field schema represents a group of values
     */
    public abstract boolean isGroup();

    /**
     * @return true if this field schema represents a sequence of repeating values.
     */
    public abstract boolean isSequence();

    /**
     * @return true if this field represents a composite field
     */
    public abstract boolean isComposite();
}
