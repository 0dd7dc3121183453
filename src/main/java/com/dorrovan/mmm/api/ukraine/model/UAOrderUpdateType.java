package com.dorrovan.mmm.api.ukraine.model;

public enum UAOrderUpdateType
{
    None,
    NewOrder,                                             // [Новий ордер]
    StateChanged,                                        // [Статус ордера змінено]
    BalanceChanged,                                      // [Виконаний ордер]
    UpdateOrder;                                     // [Полностью удалить из списка раннее активного, а теперь исполненного ордера]

    /**
     * None is a real constant, so "None" parses while null or an unknown name throws.
     */
    public static UAOrderUpdateType parse(String str)
    {
        return valueOf(str);
    }
}
