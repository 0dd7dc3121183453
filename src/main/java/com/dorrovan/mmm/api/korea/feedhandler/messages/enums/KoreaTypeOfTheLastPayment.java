/*
 * Declares four bare constants, C, D, A and O, with no fields or methods.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaTypeOfTheLastPayment {
	C,
	D,
	A,
	O,
}
