package com.dorrovan.mmm.api.ukraine.model;

public enum UASecurityTypeInfo
{
    /**
     * Only Future and Option carry a non-empty desc, "FUT" and "OPT"; the rest share "", so desc
     * cannot tell them apart.
     */
    Equity(""),                       // [Акция]
    Future("FUT"),                    // [Фьючерс]
    Index(""),                        // [Индекс]
    Option("OPT"),                    // [Опцион]
    PositionMember(""),               // [Открытая позиция по инструменту]
    Money("");                        // [Деньги]  //TODO!!! - may be "" is not ok

    public final String desc;

    UASecurityTypeInfo(String desc)
    {
        this.desc = desc;
    }


    /**
     * Throws on an unknown or null name.
     */
    public static UASecurityTypeInfo parseSecurityTypeInfo(String str)
    {
        return valueOf(str);
    }
};
