/*
 * Checks that a list turned into text by the conversion service's general convertToString comes
 * back equal when parsed by the converter the service returns for List.
 */
package com.dalrolio.capital.conversion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConversionServiceCollectionTest {

    @Test
    public void listValueConvertsThroughTheListConverter() {
        ConversionService service = new ConversionService();
        List<String> list = new ArrayList<>();
        list.add("a");
        String text = service.convertToString(list);
        assertEquals(list, service.getConverter(List.class).fromString(text));
    }
}
