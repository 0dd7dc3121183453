/*
 * Order lifecycle states, parsed by exact name. Canceled and Cancelled are separate constants, and
 * both spellings parse.
 */
package com.dorrovan.mmm.api.ukraine.model;

public enum UAOrderStateInfo
{
    Active,                                                     // [Активен]
    Done,                                                       // [Исполнен]
    Failed,                                                     // [Ошибка регистрации]
    None,                                                       // [Порядок не определен]
    Canceled,                                                   // [Отмена] //TODO - remove this
    Cancelled;                                                  // [Отмена]


    public static UAOrderStateInfo parse(String str)
    {
        // Each cancel spelling parses to its own constant, so a check for a cancelled order must
        // test both.
        return valueOf(str);
    }
};
