/*
 * Holds one field's number, its byte width and a typed value; key and length are fixed at
 * construction, only the value can change, and subclasses override toString(String) to format the
 * value.
 */
package com.dorrovan.mmm.api.binaryfix.data;

/**
 * Representation of a FIX Field
 */
public class Field<T> {

    protected final int key;
    protected final int length;
    protected T value;

    public Field(int key, int length, T value) {
        this.key = key;
        this.length = length;
        this.value = value;
    }

    public boolean isGroup() {
        return false;
    }

    public boolean isSequence() {
        return false;
    }

    public int getKey() {
        return key;
    }

    public int getLength() {
        return length;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return toString("" + key);
    }

    public String toString(String name) {
        return name + "=" + value;
    }

    public Field copy() {
        // The copy shares the same value reference as the original.
        return new Field(key, length, value);
    }
}
