/*
 * Parses text with Double.parseDouble, so blank text throws; printing uses toString.
 */
package com.dalrolio.capital.conversion.converters;

public class DoubleConverter extends ToStringConverter<Double>
{
    @Override
    public Double fromString(String valueAsString)
    {
        return Double.parseDouble(valueAsString);
    }
}
