/*
 * Lists commodity identifiers, each with a readable description. Unlike the code-keyed enums here,
 * there is no custom lookup; converting text to a constant goes through the constant name with the
 * built-in valueOf, which throws IllegalArgumentException for an unknown name instead of returning
 * null.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaCommodityId {
    KRIDXFUK2I("Kospi200 Futures"),
    KRSPIFUK2I("Kospi200 Futures"),
    KRSPIOPK2I("Kospi200 Options"),
    KRSIXFUK2I("KRX KOSPI200 Index Futures"),
    KRSIXOPK2I("KRX KOSPI200 Index Options"),
    KRSIXFUSTI("KRX KOSTAR Index Futures"),
    KREQUOPS10("KRX Equity Option KookMinBk"),
    KREQUOPS11("KRX Equity Option SamsungElec"),
    KREQUOPS12("KRX Equity Option SKTelecom  "),
    KREQUOPS13("KRX Equity Option POSCO"),
    KREQUOPS14("KRX Equity Option KT"),
    KREQUOPS15("KRX Equity Option KEPCO"),
    KREQUOPS16("KRX Equity Option HyundaiMtr"),
    KREQUOPS17("KRX Equity Option SamsungSecu"),
    KREQUOPS18("KRX Equity Option ShinhanGroup"),
    KREQUOPS19("KRX Equity Option KiaMtr"),
    KREQUOPS20("KRX Equity Option Mobis"),
    KREQUOPS21("KRX Equity Option SamgsungC&T"),
    KREQUOPS22("KRX Equity Option Samgsung SDI Co.LTD"),
    KREQUOPS23("KRX Equity Option SamgsungElecMech"),
    KREQUOPS24("KRX Equity Option LGELECTONICS"),
    KREQUOPS25("KRX Equity Option LGCHEM"),
    KREQUOPS26("KRX Equity Option KAL"),
    KREQUOPS27("KRX Equity Option HANJIN SHIPING"),
    KREQUOPS28("KRX Equity Option KOGAS"),
    KREQUOPS29("KRX Equity Option KANGWONLAND"),
    KREQUOPS30("KRX Equity Option SamgsungF&INS"),
    KREQUOPS32("KRX Equity Option HYUNDAI STEEL"),
    KREQUOPS34("KRX Equity Option LG Corp"),
    KREQUOPS35("KRX Equity Option GS"),
    KREQUOPS36("KRX Equity Option KT & G"),
    KREQUOPS38("KRX Equity Option HANKOOK TIRE"),
    KREQUOPS39("KRX Equity Option HHI"),
    KREQUOPS40("KRX Equity Option HANA financial GR"),
    KREQUOPS41("KRX Equity Option SK Energy"),
    KREQUOPS42("KRX Equity Option CJ"),
    KRBONFUB03("KRX  3 Year KTB Futures"),
    KRBONFUB05("KRX  5 Year KTB Futures"),
    KRBONFUB10("KRX 10 Year KTB Futures"),
    KRIRTFUCDR("KRX CD Interest Futures"),
    KRIRTFUMSB("KRX Monetary Stabilization Bond futures"),
    KRCURFUUSD("KRX USD Futures"),
    KRCURFUJPY("KRX JPY Futures"),
    KRCURFUEUR("KRX Euro Futures"),
    KRCUROPUSD("KRX USD Options"),
    KRMTLFUGLD("KRX Gold Futures");

    /**
     * Descriptions are free text meant for display: two constants share the same description and
     * one ends in trailing spaces, so a description cannot serve as a unique key or be mapped back
     * to its constant.
     */
    private String description;

    /**
     * The description is fixed at construction and has no setter.
     */
    KoreaCommodityId(String s) {
        this.description = s;
    }

    /**
     * Returns the display text exactly as declared, spaces included.
     */
    public String getDescription() {
        return description;
    }
}
