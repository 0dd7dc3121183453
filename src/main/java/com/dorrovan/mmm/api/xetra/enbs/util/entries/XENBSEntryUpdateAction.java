/*
 * Maps the characters '1' to '5' to update actions through a 256-slot table indexed by char value.
 * translate returns null for any other char, including values of 256 or more, where indexing
 * throws and the catch returns null.
 */
package com.dorrovan.mmm.api.xetra.enbs.util.entries;

public enum XENBSEntryUpdateAction {
	New			   	( '1' ),
	Change			( '2' ),
	Delete		    ( '3' ),
	DeleteFrom	    ( '4' ),
	DeleteThrough	( '5' ),;
	
	private static final XENBSEntryUpdateAction[] mappings;
	static {
		mappings = new XENBSEntryUpdateAction[256];
		for ( int i = 0; i < mappings.length; i++ )
			mappings[i] = null;
		for ( XENBSEntryUpdateAction value : values() )
			mappings[value.myChar] = value;
	}
	
	public final char myChar;

	private XENBSEntryUpdateAction( char myChar ) {	this.myChar = myChar; }
	
	public static XENBSEntryUpdateAction translate( char type ) {
		try { return mappings[type]; }
		catch ( Exception ex ) { return null; }
	}
}
