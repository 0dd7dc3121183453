/*
 * A NumberConverter with zero fraction digits, so 3.7 shows as "4".
 */
package com.dorrovan.mmm.modules.utils.converters;

public class IntegerConverter extends NumberConverter
{
    public IntegerConverter()
    {
        super(0);
    }
}
