/*
 * Lists cash instrument kinds with a Hebrew display name and a numeric code from 1 to 5, and finds
 * a kind from its Hebrew name.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;

@UIBindable
public enum CashInstrumentType implements BarakModel {

    currentAccount("עו\"ש", 1),

    interest("ריבית", 2),

    dividend("דיבידנד", 3),

    redemption("פדיון", 4),

    oncall("אונקול", 5);


    CashInstrumentType(String hebName,int code) {
        this.hebName = hebName;
        this.code = code;
    }

    private int code;

    @Display(value = "שם")
    private String hebName;

    public String getHebName() {
        return hebName;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getHebName();
    }

    public static CashInstrumentType fromName(String value) {

        // Exact, case-sensitive match on hebName, not on the constant name; unknown or null input
        // gives null.
        for (CashInstrumentType cashType : values())
            if (cashType.getHebName().equals(value))
                return cashType;

        return null;
    }

}
