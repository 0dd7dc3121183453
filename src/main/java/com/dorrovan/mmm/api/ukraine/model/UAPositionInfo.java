/*
 * Holds one open position of a portfolio, parsed from a string-keyed field map into mutable public
 * fields. Eight numeric fields go through Float.parseFloat and four text fields are copied as they
 * are. toString prints all of them.
 */
package com.dorrovan.mmm.api.ukraine.model;

import java.util.Map;

public class UAPositionInfo
{
    public float avarageBuyPrice;                                           // [Средняя цена входа]
    public float beginValue;                                                // [Исходное значение позиции]
    public float blockedValue;                                              // [Количество заблокированных в ордерах актова]
    public String category;                                                 // [Категория позиции]
    public float currentValue;                                              // [Текущее значение открытой позиции]
    public String id;                                                       // [Идентификатор открытой позиции]
    public String instrumentId;                                             // [Уникальный код инструмента]
    public float lastPrice;                                                 // [Цена последней сделки верхней сессии]
    public float lastValue;                                                 // [Значение последней сделки]
    public float pnL;                                                       // [Profit/Loss текущей сессии]
    public String portfolioName;                                            // [Идентификатор портфелю]
    public float vm;                                                        // [Переоценка по позиции]



    /**
     * A missing or non-numeric value for any float key throws and no object is built. For example,
     * lastPrice "12.5" parses, but "12,5" throws NumberFormatException.
     */
    public UAPositionInfo(Map<String, String> fields)
    {
        // The map key is spelled avarageBuyPrice, exactly like the field.
        this.avarageBuyPrice = Float.parseFloat(fields.get("avarageBuyPrice"));
        this.beginValue = Float.parseFloat(fields.get("beginValue"));
        this.blockedValue = Float.parseFloat(fields.get("blockedValue"));
        // Text fields become null when their key is missing instead of throwing.
        this.category = fields.get("category");
        this.currentValue = Float.parseFloat(fields.get("currentValue"));
        this.id = fields.get("id");
        this.instrumentId = fields.get("instrumentId");
        this.lastPrice = Float.parseFloat(fields.get("lastPrice"));
        this.lastValue = Float.parseFloat(fields.get("lastValue"));
        // pnL is read from the pAndL key; it is the only float field whose key differs from its
        // field name.
        this.pnL = Float.parseFloat(fields.get("pAndL"));
        this.portfolioName = fields.get("portfolioName");
        this.vm = Float.parseFloat(fields.get("vm"));
    }



    @Override public String toString()
    {
        // String fields are quoted, and floats print through concatenation, so a value of 1 shows
        // as 1.0.
        return "UAPositionInfo{" +
                "avarageBuyPrice=" + avarageBuyPrice +
                ", beginValue=" + beginValue +
                ", blockedValue=" + blockedValue +
                ", category='" + category + '\'' +
                ", currentValue=" + currentValue +
                ", id='" + id + '\'' +
                ", instrumentId='" + instrumentId + '\'' +
                ", lastPrice=" + lastPrice +
                ", lastValue=" + lastValue +
                ", pnL=" + pnL +
                ", portfolioName='" + portfolioName + '\'' +
                ", vm=" + vm +
                '}';
    }
}
