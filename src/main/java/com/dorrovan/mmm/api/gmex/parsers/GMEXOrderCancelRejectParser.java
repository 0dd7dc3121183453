/*
 * An empty class with no fields or methods.
 */
package com.dorrovan.mmm.api.gmex.parsers;

public class GMEXOrderCancelRejectParser
{
}
