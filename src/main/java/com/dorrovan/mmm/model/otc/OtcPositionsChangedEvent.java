/*
 * Declares an empty class with no fields or methods, usable only as a type.
 */
package com.dorrovan.mmm.model.otc;

public class OtcPositionsChangedEvent {

}
