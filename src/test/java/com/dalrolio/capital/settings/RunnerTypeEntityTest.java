/*
 * Walks the public fields of RunnerTypeEntity whose type is that class, reads each static constant
 * and keys it by its trimmed class name. If two constants share a class name, put returns the
 * earlier field's name and the test fails with the later field as its message.
 */
package com.dalrolio.capital.settings;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertNull;

public class RunnerTypeEntityTest {

    @Test
    public void eachRunnerTypeNamesItsOwnClass() throws Exception {
        Map<String, String> constantByClass = new HashMap<>();
        for (Field field : RunnerTypeEntity.class.getFields()) {
            if (field.getType() == RunnerTypeEntity.class) {
                String clazz = ((RunnerTypeEntity) field.get(null)).getClazz().trim();
                assertNull(field.getName(), constantByClass.put(clazz, field.getName()));
            }
        }
    }
}
