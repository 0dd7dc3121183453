/*
 * Lists bond kinds for display, each shown through its Hebrew name, which toString also returns.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;

@UIBindable
public enum BondTypeEnum implements BarakModel {

    indexed(
            "צמוד מדד"),

    nominalConstInterest("שקלי ריבית קבועה"),

    nominalVariableInterest("שקלי ריבית משתנה"),

    foreignCurrency("מט\"ח"),

    mkm("מק\"מ")
    ;

    /**
     * Each constant gets its Hebrew name once here, and no method in the enum changes it.
     */
    BondTypeEnum(String hebName) {
        this.hebName = hebName;
    }

    @Display(value = "שם")
    private String hebName;

    public String getHebName() {
        return hebName;
    }

    @Override
    public String toString() {
        return getHebName();
    }
}
