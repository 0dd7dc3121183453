/*
 * Supplies toString through the value's own toString and leaves fromString to subclasses; a null
 * value throws.
 */
package com.dalrolio.capital.conversion.converters;

import com.dalrolio.capital.conversion.SimpleConverter;

public abstract class ToStringConverter<T> implements SimpleConverter<T>
{
    @Override
    public String toString(T value)
    {
        return value.toString();
    }
}
