/*
 * Agent kinds; getType parses an exact, case-sensitive constant name through valueOf.
 */
package com.dalrolio.capital.model.enums;

public enum AgentType {
	sivron, ib, Korea;
	
	public boolean isSivron () { return (this==sivron); }
	public boolean isIb (){ return (this==ib); }
	public boolean isKorea (){ return (this==Korea); }
	
	public AgentType getType(String agent) { return valueOf(agent);}
}
