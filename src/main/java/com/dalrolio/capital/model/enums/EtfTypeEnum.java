/*
 * Lists ETF types, each with a Hebrew display name and an id from 0 to 2 that fromId maps back to
 * its constant.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;

@UIBindable
public enum EtfTypeEnum implements BarakModel {

    constantDelta("קבוע",0),
    dailyCalculatedDelat("יומי",1),
    monthlyCalculatedDelta("חודשי",2);

    EtfTypeEnum(String hebrewName, Integer id) {
        this.hebrewName = hebrewName;
        this.id = id;
    }

    private Integer id;

    @Display(value = "שם")
    private String hebrewName;

    public Integer getId() {
        return id;
    }

    @Override
    public String toString() {
        return hebrewName;
    }

    public static EtfTypeEnum fromId(Integer id) {
        for (EtfTypeEnum etfTypeEnum : EtfTypeEnum.values()) {
            // Compares unboxed values, so equal ids match even when they are different Integer
            // objects; a null id throws NullPointerException on unboxing, and an id outside 0 to 2
            // gives null.
            if (etfTypeEnum.getId().intValue() == id.intValue())
                return etfTypeEnum;
        }
        return null;
    }

    public String getHebrewName() {
        return hebrewName;
    }
}
