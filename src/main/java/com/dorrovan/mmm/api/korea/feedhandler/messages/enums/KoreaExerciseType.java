/*
 * Four exercise type constants, A, E, B and Z, with no data.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaExerciseType {
    A,
    E,
    B,
    Z
}
