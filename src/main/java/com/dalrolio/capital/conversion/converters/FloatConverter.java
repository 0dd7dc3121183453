/*
 * Parses text with Float.parseFloat, so blank text throws; printing uses toString.
 */
package com.dalrolio.capital.conversion.converters;

public class FloatConverter extends ToStringConverter<Float>
{
    @Override
    public Float fromString(String valueAsString)
    {
        return Float.parseFloat(valueAsString);
    }
}
