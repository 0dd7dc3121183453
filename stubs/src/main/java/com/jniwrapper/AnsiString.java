/*
 * Stand-in for com.jniwrapper.AnsiString of the commercial JNIWrapper library (no registry serves it):
 * an 8-bit character buffer (C char[n]); the text is kept within n bytes and padded with zeros.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AnsiString extends Parameter {

    private static final int DEFAULT_LENGTH = 256;

    private final int length;
    private String value = "";

    public AnsiString() {
        this(DEFAULT_LENGTH);
    }

    public AnsiString(int length) {
        this.length = length;
    }

    /** A buffer just large enough for the text and its terminating zero. */
    public AnsiString(String value) {
        this(value.length() + 1);
        setValue(value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > length ? value.substring(0, length) : value;
    }

    public int getLength() {
        return length;
    }

    public void write(ByteBuffer buffer) {
        byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
        buffer.put(bytes).put(new byte[length - bytes.length]);
    }

    public void read(ByteBuffer buffer) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        int end = 0;
        while (end < length && bytes[end] != 0) {
            end++;
        }
        value = new String(bytes, 0, end, StandardCharsets.ISO_8859_1);
    }

    public String toString() {
        return value;
    }
}
