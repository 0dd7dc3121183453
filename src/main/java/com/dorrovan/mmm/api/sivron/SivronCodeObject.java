/*
 * Immutable holder for one Sivron code-table entry: a table number, external and internal keys,
 * and Hebrew and English names, all set once by the constructor.
 */
package com.dorrovan.mmm.api.sivron;

public class SivronCodeObject{


    int tableNumber;
    String externalKey;
    String internalKey;
    String hebrewName;
    String englishName;

    public SivronCodeObject(int tableNumber, String externalKey, String internalKey, String hebrewName, String englishName) {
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

    /**
     * Writes each field with its label, separated by two spaces; a null field appears as the text
     * "null".
     */
    @Override
    public String toString(){

        String text = "tableNumber "+tableNumber;
        text += "  externalKey "+ externalKey;
        text += "  internalKey "+internalKey;
        text += "  hebrewName "+hebrewName;
        text += "  englishName "+englishName;

        return text;
    }
}
