/*
 * Names the two execution sides, BOT and SLD, each keeping its own name as its string value.
 */
package com.dorrovan.mmm.api.ib.api;

public enum IBSide {
    BOT("BOT"),
    SLD("SLD");
    private String value;
    IBSide(String value) {
        this.value = value;
    }
    public boolean isBot() {
        return this == BOT;
    }
    public boolean isSld() {
        return this == SLD;
    }
    public String getValue() {
        return value;
    }}
