/*
 * Trading session phases, each with a predicate; isInAuction is true for both the opening and the
 * closing auction and false for Normal and Closed.
 */
package com.dalrolio.capital.model.enums;

public enum AuctionTradingPhase {
	Normal,		// Continuous trading
	Closed,
	OpeningAuction,
	ClosingAuction;
	
	public boolean isInAuction () { return (this==OpeningAuction) || (this==ClosingAuction); }
	public boolean isClosed () { return (this==Closed); }
	public boolean isNormal () { return (this==Normal); }
	public boolean isOpeningAuction () { return (this==OpeningAuction); }
	public boolean isClosingAuction () { return (this==ClosingAuction); }
}
