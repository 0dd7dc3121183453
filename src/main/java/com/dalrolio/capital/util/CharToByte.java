/*
 * Copies between char and byte arrays element by element with plain casts. main times one
 * conversion of 10000 chars after 1000 warm-up runs.
 */
package com.dalrolio.capital.util;

public class CharToByte {

    public static byte[] convert(char[] chars) {
        int length = chars.length;
        byte[] result = new byte[length];

        for (int i = 0; i < length; i++)   {
            // Keeps only the low 8 bits, so chars above 255 lose their high byte.
            result[i] = (byte) chars[i];
        }
        return result;
    }

    public static char[] convert(byte[] bytes) {
        int length = bytes.length;
        char[] result = new char[length];

        for (int i = 0; i < length; i++) {
            result[i] = (char) bytes[i];
        }
        return result;
    }

    public static void main(String[] args) {
        char[] chars = new char[10000];
        for (int i = 0; i < 10000; i++) {
            chars[i] = 'a';
        }
        // Warm up
        for (int i = 0; i < 1000; i++) {
            convert(chars);
        }

        long start = System.nanoTime();
        convert(chars);
        System.out.println("time:" + (System.nanoTime() - start));
    }
}
