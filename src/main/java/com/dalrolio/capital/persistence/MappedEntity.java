/*
 * Maps a Java class to and from MongoDB documents by reflection. The constructor scans the class's
 * own fields marked with StateProperty and stores a MappedField for each under its document key.
 * toMongo reads those fields into a BasicDBObject, converting each value through the shared
 * registry. fromMongo creates a new instance and fills each field from the registry's fromMongo.
 */
package com.dalrolio.capital.persistence;

import com.dalrolio.capital.util.ReflectionUtil;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MappedEntity<T> {

    private final Class<T> type;
    private final Map<String, MappedField<?>> fields = new HashMap<String, MappedField<?>>();
    private final MongoMappingRegistry registry;

    public MappedEntity(Class<T> type, MongoMappingRegistry registry) {
        this.type = type;
        this.registry = registry;
        mapType();

    }

    /**
     * Keys by the Java field name, ignoring any StateProperty name, unlike mapType.
     */
    public void addField(Field field) {
        fields.put(field.getName(), new MappedField(field, registry));
    }

    public void mapType() {
        for (Field field : type.getDeclaredFields()) {
            StateProperty mongoFieldAnnotation = field.getAnnotation(StateProperty.class);
            if (mongoFieldAnnotation != null) {

                String name = mongoFieldAnnotation.name();
                // A blank name, such as "" or " ", falls back to the Java field name.
                if (StringUtils.isBlank(name)) {
                    name = field.getName();
                }
                // Registers the field's entity type with the registry first, skipping the class's
                // own type.
                if (field.getType() != type && field.getType().isAnnotationPresent(StateEntity.class)) {
                    registry.getEntity(field.getType());
                }
                fields.put(name, new MappedField(field, registry));
            }
        }
    }

    public Class<?> getType() {
        return type;
    }

    public DBObject toMongo(T element) {
        if (element == null)
            return null;
        DBObject result = new BasicDBObject();
        for (Map.Entry<String, MappedField<?>> fieldEntry : fields.entrySet()) {
            Object value = fieldEntry.getValue().getValue(element);
            // Null fields are left out, so the document has no key for them rather than a null
            // value.
            if (value != null) {
                String fieldName = fieldEntry.getKey();
                result.put(fieldName, registry.convert(value));
            }
        }
        return result;
    }

    public T fromMongo(DBObject dbObject) {
        T object = ReflectionUtil.create(type);
        for (Map.Entry<String, MappedField<?>> fieldEntry : fields.entrySet()) {
            // A missing key yields null here, which still goes through registry.fromMongo and
            // setValue.
            Object dbValue = dbObject.get(fieldEntry.getKey());
            MappedField field = fieldEntry.getValue();
            Object value = registry.fromMongo(dbValue, field.getType());
            field.setValue(object, value);
        }
        return object;
    }


}
