/*
 * Lists the three exchange venues that a Liffe base asset can be assigned to.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets;

public enum LiffeExchange {
	
	Amsterdam(), Paris(), London();
}
