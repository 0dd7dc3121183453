/*
 * Bank identifiers paired with a Hebrew name; toString returns that Hebrew name, so printing or
 * concatenating a constant gives the Hebrew text.
 */
package com.dalrolio.capital.model.enums;

public enum BankNamesEnum {
    habenleumi("בנק הבינלאומי"),
    discount("בנק דיסקונט"),
    mizrahi("בנק מזרחי"),
    igud("בנק איגוד"),
    leumi("בנק לאומי"),
    poalim("בנק הפועלים");

    private final String hebrewName;

    BankNamesEnum(String hebrewName) {
        this.hebrewName = hebrewName;
    }

    public String getHebrewName() {
        return hebrewName;
    }

    @Override
    public String toString() {
        return hebrewName;
    }
}
