/*
 * Defines single-byte ASCII values: space, end-of-transmission, end-of-text, and the '|' pair and
 * '=' key-value delimiters.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

public class Constants {
    public static final byte SPC=0x20;
    public static final byte EOT=0x04;
    public static final byte ETX=0x03;
    public static final byte PAIR_DELIM=0x7C;
    public static final byte KEY_VAL_DELIM=0x3D;
}
