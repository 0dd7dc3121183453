/*
 * Converts between enum constants of one class and their names. fromString trims the text before
 * the lookup and wraps an unknown name in a ConversionException; toString and fromString give back
 * the same constant for any non-null value.
 */
package com.dalrolio.capital.conversion.converters;

import com.dalrolio.capital.conversion.ConversionException;
import com.dalrolio.capital.conversion.SimpleConverter;

/**
 * Text form of an enum constant is its name; blank text reads as null.
 */
public class EnumConverter<T extends Enum<T>> implements SimpleConverter<T>
{
    /**
     * Held because generics are erased at run time, and Enum.valueOf needs the class object to
     * find constants.
     */
    private final Class<T> type;

    public EnumConverter(Class<T> type)
    {
        this.type = type;
    }

    @Override
    public String toString(T value)
    {
        return value == null ? null : value.name();
    }

    @Override
    public T fromString(String valueAsString) throws ConversionException
    {
        if (valueAsString == null || valueAsString.trim().isEmpty()) return null;
        try
        {
            // Lookup is exact and case-sensitive after trimming: " LONG " gives StrategyType.LONG,
            // but "long" fails.
            return Enum.valueOf(type, valueAsString.trim());
        } catch (IllegalArgumentException e)
        {
            // The message quotes the text as given, surrounding spaces included, not the trimmed
            // form.
            throw new ConversionException("No " + type.getName() + " constant named: " + valueAsString, e);
        }
    }
}
