/*
 * Immutable snapshot of one trading account's balances, built from a string-keyed field map in a
 * single constructor pass.
 */
package com.dorrovan.mmm.api.ukraine.model;

import java.util.Map;

public class UAPortfolioInfo
{
    public final float beginAmount;                                    // [Начало безналичных средств]
    public final float comission;                                      // [Комисия начисленная по открытым позициям]
    public final float currentAmount;                                  // [Текущий баланс для торговли]
    public final float freeAmount;                                     // [Свободные средства для торговли]
    public final float go;                                             // [ГО]
    public final float leverage;                                       // [Плечо]
    public final String name;                                          // [Номер счета]
    public final float sumVm;                                          // [Межсессионная переоценка по открытым позициям]


    /**
     * Every numeric key (beginAmount, comission, currentAmount, freeAmount, go, leverage, sumVm)
     * must be present and parse as a float. Otherwise construction fails with NullPointerException
     * or NumberFormatException. Only name may be missing, and it then becomes null.
     */
    public UAPortfolioInfo(Map<String, String> fields)
    {
        this.beginAmount = Float.parseFloat(fields.get("beginAmount"));
        this.comission = Float.parseFloat(fields.get("comission"));
        this.currentAmount = Float.parseFloat(fields.get("currentAmount"));
        this.freeAmount = Float.parseFloat(fields.get("freeAmount"));
        this.go = Float.parseFloat(fields.get("go"));
        this.leverage = Float.parseFloat(fields.get("leverage"));
        this.name = fields.get("name");
        this.sumVm = Float.parseFloat(fields.get("sumVm"));
    }
}
