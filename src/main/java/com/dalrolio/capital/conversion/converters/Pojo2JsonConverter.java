/*
 * Declares a class with no members and no declared supertype.
 */
package com.dalrolio.capital.conversion.converters;

public class Pojo2JsonConverter
{
}
