/*
 * Declares no methods, so it only marks the types that implement it.
 */
package com.dorrovan.mmm.quoting;

public interface QuotingEventInput {
}
