package com.dalrolio.capital.conversion.converters;

import com.dalrolio.capital.conversion.SimpleConverter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Text form uses day/month/year with a 24-hour clock.
 */
public class DateTimeConverter implements SimpleConverter<DateTime>
{
    /**
     * HH is the 24-hour field, so 14:30 and 02:30 print as different text.
     */
    private final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");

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
