/*
 * Prints and parses dates as a two-digit day, a two-digit month and a four-digit year, separated
 * by slashes, with no time part.
 */
package com.dalrolio.capital.conversion.converters;

import com.dalrolio.capital.conversion.SimpleConverter;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocalDateConverter implements SimpleConverter<LocalDate>
{
    private final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy");

    @Override
    public String toString(LocalDate value)
    {
        return formatter.print(value);
    }

    @Override
    public LocalDate fromString(String valueAsString)
    {
        // Parsing yields a DateTime in the formatter's zone, and toLocalDate then drops the time
        // and the zone.
        return formatter.parseDateTime(valueAsString).toLocalDate();
    }
}
