/*
 * Factory contract; implementations decide how each RTOutstandingPosition is built.
 */
package com.dalrolio.capital.model.enums.guards;

public interface RTOutstandingPositionFactory {

	public RTOutstandingPosition createRTOSP();

}
