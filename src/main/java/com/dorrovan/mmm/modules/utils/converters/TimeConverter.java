/*
 * Converts between Date and "HH:mm:ss:SSS" time text for Beans Binding.
 */
package com.dorrovan.mmm.modules.utils.converters;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdesktop.beansbinding.Converter;

public class TimeConverter extends Converter<Date, String>
{
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss:SSS");
    @Override
    public String convertForward(Date date)
    {
        // A null date shows as empty text.
        return date != null ? DATE_FORMAT.format(date) : "";
    }

    @Override
    public Date convertReverse(String s)
    {
        // Text that does not parse, such as "", yields null rather than an exception.
        return DATE_FORMAT.parse(s, new ParsePosition(0));
    }
}
