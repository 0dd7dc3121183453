package com.dorrovan.mmm.api.ukraine.model;

public enum UAOrderTypeInfo
{
    Limit,                                                     // [Лимитный]
    Market,                                                    // [Рыночный]
    Conditional,                                               // [Условный]
    OptChangeExpiration,                                       // [Заявка на исполнение опциона]
    ExtRepo,                                                   // [Заявка на прием РЕПО]
    Repo,                                                      // [Заявка на прием РЕПО]
    Rps;                                                       // [Поручение брокеру по сделке РПС]


    /**
     * Names must match exactly; ExtRepo and Repo are separate constants and an unknown type
     * throws.
     */
    public static UAOrderTypeInfo parse(String str)
    {
        return valueOf(str);
    }
}
