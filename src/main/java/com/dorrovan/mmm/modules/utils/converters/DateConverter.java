/*
 * Converts between Date and "dd/MM/yy" text for Beans Binding.
 */
package com.dorrovan.mmm.modules.utils.converters;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdesktop.beansbinding.Converter;

public class DateConverter extends Converter<Date, String>
{
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yy");
    @Override
    public String convertForward(Date date)
    {
        return DATE_FORMAT.format(date);
    }

    @Override
    public Date convertReverse(String s)
    {
        // Parsing with a ParsePosition returns null for unparsable text instead of throwing, and
        // ignores anything after the date.
        return DATE_FORMAT.parse(s, new ParsePosition(0));
    }
}
