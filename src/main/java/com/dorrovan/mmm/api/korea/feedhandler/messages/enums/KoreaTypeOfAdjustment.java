/*
 * Declares three bare constants, C, N and O, with no fields or methods.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaTypeOfAdjustment {
	C,
	N,
	O,
}
