/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.dorrovan.mmm.modules.pcp.management.contracts.util;

public class FixedCapacitySortedArrayList {

}
