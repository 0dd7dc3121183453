package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's Schema, for its element data types.
 */
public class Schema {

	public enum Datatype { STRING, SEQUENCE }
}
