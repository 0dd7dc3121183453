/*
 * Checks that an afternoon Joda DateTime, written to text and read back by the same converter,
 * keeps its instant in milliseconds.
 */
package com.dalrolio.capital.conversion.converters;

import org.joda.time.DateTime;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateTimeConverterTest {

    @Test
    public void afternoonTimeSurvivesRoundTrip() {
        DateTimeConverter converter = new DateTimeConverter();
        DateTime afternoon = new DateTime(2020, 3, 5, 14, 30, 0);
        // Comparing milliseconds rather than the DateTime objects ignores any chronology or zone
        // difference that DateTime.equals would count.
        assertEquals(afternoon.getMillis(), converter.fromString(converter.toString(afternoon)).getMillis());
    }
}
