/*
 * Parses text with Integer.parseInt, so blank text throws; printing uses toString.
 */
package com.dalrolio.capital.conversion.converters;

public class IntegerConverter extends ToStringConverter<Integer>
{
    @Override
    public Integer fromString(String valueAsString)
    {
        return Integer.parseInt(valueAsString);
    }
}
