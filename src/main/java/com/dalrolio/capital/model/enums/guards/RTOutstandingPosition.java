/*
 * Marker interface with no members, returned by RTOutstandingPositionFactory.createRTOSP.
 */
package com.dalrolio.capital.model.enums.guards;

public interface RTOutstandingPosition {
}
