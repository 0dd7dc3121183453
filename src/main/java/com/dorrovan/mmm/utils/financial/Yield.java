/*
 * Declares no members, so it holds no state or behavior.
 */
package com.dorrovan.mmm.utils.financial;

public class Yield {
}
