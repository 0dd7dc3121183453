/*
 * Lists four request kinds: new, update, cancel and sweep cancel.
 */
package com.dorrovan.mmm.api.sivron;

public enum RequestType {
    New,
    Update,
    Cancel,
    SweepCancel
}
