/*
 * Checked exception type that declares no members of its own and only inherits what Exception
 * provides.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.utils;

public class MXParsingException extends Exception {
}
