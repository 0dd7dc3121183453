/*
 * Formats numbers for Beans Binding with the default locale's NumberFormat, using a chosen number
 * of fraction digits, and parses text back as a Double.
 */
package com.dorrovan.mmm.modules.utils.converters;

import java.text.NumberFormat;

import org.jdesktop.beansbinding.Converter;

public class NumberConverter extends Converter<Number, String>
{
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /**
     * A shared converter with zero fraction digits.
     */
    public static final NumberConverter INTEGERS = new NumberConverter(0);

    /**
     * Defaults to exactly two fraction digits, so 3 shows as "3.00" in a locale that uses a dot.
     */
    public NumberConverter()
    {
        this(2,2);
    }

    public NumberConverter(int fractionDigits)
    {
        this(fractionDigits,fractionDigits);
    }

    public NumberConverter(int minFractionDigits, int maxFractionDigits)
    {
        numberFormat.setMinimumFractionDigits(minFractionDigits);
        numberFormat.setMaximumFractionDigits(maxFractionDigits);
    }

    @Override
    public String convertForward(Number value)
    {
        if (value == null)
        {
            return null;
        }
        return numberFormat.format(value);
    }

    /**
     * Parsing uses Double.parseDouble, not numberFormat, so text it rejects, such as grouped
     * "1,234.50", yields null.
     */
    @Override
    public Double convertReverse(String value)
    {
        try
        {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
