package com.dorrovan.mmm.utils.javolution;

/**
 * A reusable char sequence view over a region of a byte array (one char a byte), so numbers can
 * be parsed from the bytes without making a String.
 */
public class BufferCharSequence implements CharSequence {

    private final byte[] buffer;
    private int offset;
    private int length;

    public BufferCharSequence(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * Points the view at length bytes from offset.
     */
    public void changeRegion(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public char charAt(int index) {
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("index " + index + ", length " + length);
        }
        // Masking with 0xFF maps bytes to chars 0 to 255, so bytes above 127 read as Latin-1
        // rather than negative values.
        return (char) (buffer[offset + index] & 0xFF);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        BufferCharSequence sub = new BufferCharSequence(buffer);
        // The subsequence shares the buffer, so later writes to the bytes show through it too.
        sub.changeRegion(offset + start, end - start);
        return sub;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(charAt(i));
        }
        return sb.toString();
    }
}
