/*
 * Wraps a reflected Field for the Mongo mapping layer. It records the field's name and declared
 * type, and looks up a SimpleConverter for that type from the registry's ConversionService once,
 * at construction. getValue and setValue read and write the field on a given instance. Both turn
 * IllegalAccessException into the unchecked ReflectionException, which names the field and its
 * declaring class.
 */
package com.dalrolio.capital.persistence;

import com.dalrolio.capital.conversion.SimpleConverter;
import com.dalrolio.capital.util.ReflectionException;

import java.lang.reflect.Field;

public class MappedField<T> {
    private final String name;
    private final Class<T> type;
    private final SimpleConverter<T> converter;
    private final MongoMappingRegistry registry;
    private final Field field;

    public MappedField(Field field, MongoMappingRegistry registry) {
        this.field = field;
        // Access is opened before any read or write so that private fields work as well. For
        // primitive fields getType returns the primitive class, for example int.class, and the
        // converter lookup uses that class.
        field.setAccessible(true);
        this.name = field.getName();
        this.type = (Class<T>) field.getType();
        converter = registry.getConversionService().getConverter(type);
        this.registry = registry;
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    public SimpleConverter<T> getConverter() {
        return converter;
    }

    public T getValue(Object object) {
        try {
            return (T) field.get(object);
        } catch (IllegalAccessException e) {
            throw new ReflectionException("Couldn't access field '" + field.getName() + "' in " + field.getDeclaringClass());
        }
    }

    public void setValue(Object object, T value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new ReflectionException("Couldn't access field '" + field.getName() + "' in " + field.getDeclaringClass());
        }
    }
}
