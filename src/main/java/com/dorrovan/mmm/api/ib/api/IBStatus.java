/*
 * Lists the order statuses an IBOrderState can hold, each with a string value returned by getValue
 * and an is-method per constant. IBOrderState looks constants up by name after upper-casing its
 * input, not by these values.
 */
package com.dorrovan.mmm.api.ib.api;

public enum IBStatus {
    PENDINGSUBMIT("pendingsubmit"),
    PENDINGCANCEL("pendingcancel"),
    PRESUBMITTED("presubmitted"),
    SUBMITTED("submitted"),
    CANCELLED("cancelled"),
    FILLED("filled"),
    APIPENDING("apipending"),
    APICANCELLED("apicancelled"),
    /**
     * This is the only value that is not all lower case, so getValue returns "Inactive" for it
     * while every other constant returns lower-case text.
     */
    INACTIVE("Inactive");
    private String value;
    IBStatus(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
    public boolean isInactive() {
        return this == INACTIVE;
    }
    public boolean isPendingsubmit() {
        return this == PENDINGSUBMIT;
    }
    public boolean isPendingcancel() {
        return this == PENDINGCANCEL;
    }
    public boolean isPresubmitted() {
        return this == PRESUBMITTED;
    }
    public boolean isSubmitted() {
        return this == SUBMITTED;
    }
    public boolean isCancelled() {
        return this == CANCELLED;
    }
    public boolean isFilled() {
        return this == FILLED;
    }
    public boolean isApipending() {
        return this == APIPENDING;
    }
    public boolean isApicancelled() {
        return this == APICANCELLED;
    }
}
