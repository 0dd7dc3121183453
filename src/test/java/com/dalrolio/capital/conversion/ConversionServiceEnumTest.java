/*
 * Checks that an enum converter from getConverter maps constants to and from their names, that it
 * turns a blank string into null, and that it is then used by convertToString too.
 */
package com.dalrolio.capital.conversion;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ConversionServiceEnumTest {

    @Test
    public void enumsConvertByConstantName() {
        ConversionService service = new ConversionService();
        SimpleConverter<TimeUnit> converter = service.getConverter(TimeUnit.class);
        assertEquals("SECONDS", converter.toString(TimeUnit.SECONDS));
        assertEquals(TimeUnit.MINUTES, converter.fromString("MINUTES"));
        assertNull(converter.fromString(" "));
        // once created through getConverter, the enum converter serves convertToString too
        assertEquals("DAYS", service.convertToString(TimeUnit.DAYS));
    }
}
