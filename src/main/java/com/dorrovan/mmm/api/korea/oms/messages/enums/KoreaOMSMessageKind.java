/*
 * Kinds for the four-char inner header field, matched by exact constant name when parsed.
 */
package com.dorrovan.mmm.api.korea.oms.messages.enums;

public enum KoreaOMSMessageKind {
    G001,
    G002,
    G003,
    G004,
    G100,
    G201,
    F101,
    F102,
    W101
}
