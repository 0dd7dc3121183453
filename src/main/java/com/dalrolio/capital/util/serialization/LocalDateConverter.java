/*
 * Writes and reads Joda LocalDate values for XStream as day/month/year text. marshal prints with
 * the shared formatter, unmarshal parses the same pattern back, and canConvert limits the
 * converter to LocalDate exactly.
 */
package com.dalrolio.capital.util.serialization;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocalDateConverter implements Converter {
    /**
     * One formatter is kept per converter and reused on every call; Joda formatters are immutable,
     * so sharing it between calls does not carry state across them. Day and month are two digits,
     * so day 5 of month 3 is written starting with "05/03/".
     */
    private final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy");
    
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.setValue(formatter.print((LocalDate) source));
    }

    /**
     * Text is parsed in UTC to a midnight date-time and then cut to its date, so the resulting day
     * does not shift with the JVM's default zone. Text that does not match dd/MM/yyyy makes Joda
     * throw IllegalArgumentException.
     */
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return formatter.withZone(DateTimeZone.UTC).parseDateTime(reader.getValue()).toLocalDate();
    }

    @SuppressWarnings("rawtypes")
	@Override
    public boolean canConvert(Class type) {
        return LocalDate.class.equals(type);
    }
}
