/*
 * Names the government bond kinds by a Hebrew display name and the issuer codes that belong to
 * each, and maps an issuer code back to its kind.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;

@UIBindable
public enum BondGovType implements BarakModel {

    shahar("שחר", "926", "975"),
    makam("מק\"מ", "891"),
    gilon("גילון", "923"),
    galil("גליל", "954", "959"),
    dual("דואלי", "976");

    BondGovType(String hebName, String... issuers) {

        this.hebName = hebName;
        // The varargs array is stored as is, and getIssuers returns this same array, so writing
        // into it changes the constant for every caller.
        this.issuers = issuers;
        this.name = name();
    }

    private String[] issuers;
    private final String name;

    @Display(value = "שם")
    private final String hebName;

    public String[] getIssuers() {
        return issuers;
    }

    public String getName() {
        return name;
    }

    public String getHebName() {
        return hebName;
    }

    public static BondGovType fromIssuer(String value) {

        // The first constant whose issuer list holds the code wins, e.g. "954" gives galil; an
        // unknown or null code gives null.
        for (BondGovType bondGovType : values())
            for (String s : bondGovType.getIssuers())
                if (s.equals(value))
                    return bondGovType;

        return null;

    }

    @Override
    public String toString() {

        return hebName;
    }

}
