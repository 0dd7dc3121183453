/*
 * Option kinds, each paired with an int key, that can be parsed from their names.
 */
package com.dorrovan.mmm.api.ukraine.model;

public enum UAOptionTypeInfo
{
    Put(0),                                                           // [Пут]
    Call(1);                                                          // [Колл]


    private final int key;



    UAOptionTypeInfo(int key)
    {
        this.key = key;
    }


    public int getKey()
    {
        return key;
    }


    public static UAOptionTypeInfo parseOptionType(String str)
    {
        // Null or empty input returns null instead of throwing; any other unknown name still
        // throws.
        return str == null || str.isEmpty() ? null : valueOf(str);
    }
};
