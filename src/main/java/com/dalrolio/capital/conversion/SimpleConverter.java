/*
 * Defines the pair of text conversions a converter provides for one type.
 */
package com.dalrolio.capital.conversion;

public interface SimpleConverter<T>
{
    String toString(T value) throws ConversionException;
    T fromString(String valueAsString) throws ConversionException;
}
