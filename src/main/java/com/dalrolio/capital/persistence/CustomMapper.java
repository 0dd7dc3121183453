/*
 * Contract for mapping a source object onto a target of the same type.
 */
package com.dalrolio.capital.persistence;

public interface CustomMapper<T>
{
    public void map(T source, T target);
}
