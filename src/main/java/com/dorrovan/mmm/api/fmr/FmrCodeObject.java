/*
 * Holds one code-table entry: its table number, an external and an internal key, and a Hebrew and
 * an English name, all set in the constructor and read through getters.
 */
package com.dorrovan.mmm.api.fmr;

public class FmrCodeObject {

    /**
     * These fields are package-private and not final, so code in this package can still change
     * them after construction.
     */
    int tableNumber;
    String externalKey;
    String internalKey;
    String hebrewName;
    String englishName;

    public FmrCodeObject(int tableNumber, String externalKey, String internalKey, String hebrewName, String englishName) {
        this.tableNumber = tableNumber;
        this.externalKey = externalKey;
        this.internalKey = internalKey;
        this.hebrewName = hebrewName;
        this.englishName = englishName;
    }

    public int getTableNumber() {
        return tableNumber;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public String getInternalKey() {
        return internalKey;
    }

    public String getHebrewName() {
        return hebrewName;
    }

    public String getEnglishName() {
        return englishName;
    }
}
