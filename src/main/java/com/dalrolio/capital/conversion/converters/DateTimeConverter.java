package com.dalrolio.capital.conversion.converters;

import com.dalrolio.capital.conversion.SimpleConverter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Text form uses day/month/year with a 12-hour clock and no AM/PM marker.
 */
public class DateTimeConverter implements SimpleConverter<DateTime>
{
    /**
     * hh is the 12-hour field, so 14:30 and 02:30 print the same text and parse back alike.
     */
    private final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm:ss");

    @Override
    public String toString(DateTime value)
    {
        return formatter.print(value);
    }

    @Override
    public DateTime fromString(String valueAsString)
    {
        return formatter.parseDateTime(valueAsString);
    }
}
