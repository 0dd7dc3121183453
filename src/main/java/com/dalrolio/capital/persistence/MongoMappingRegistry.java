/*
 * Central point for converting Java values to and from their Mongo form. A value whose class has a
 * SimpleConverter in the shared ConversionService becomes a string. Any other object goes through
 * a MappedEntity, which is built lazily for each class and cached. MappedField and
 * MappedCollection take the registry in their constructors to look up converters, so objects that
 * share one registry also share its converters and its entity cache.
 */
package com.dalrolio.capital.persistence;

import com.dalrolio.capital.conversion.ConversionService;
import com.dalrolio.capital.conversion.SimpleConverter;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.mongodb.DBObject;

import java.util.Collection;
import java.util.concurrent.ExecutionException;

public class MongoMappingRegistry {

    /**
     * The loader passes this registry to each MappedEntity so that entities can call back into it.
     * Each class is built only once for the life of the cache.
     */
    private final LoadingCache<Class<?>, MappedEntity> entities = CacheBuilder.newBuilder().build(new CacheLoader<Class<?>, MappedEntity>() {
        @Override
        public MappedEntity load(Class<?> type) {
            return new MappedEntity(type, MongoMappingRegistry.this);
        }
    });

    private final ConversionService conversionService = new ConversionService();

    public <T> MappedEntity<T> getEntity(Class<T> type) {
        try {
            return (MappedEntity<T>) entities.get(type);
        } catch (ExecutionException e) {
            throw new MongoMappingException("Couldn't map object of type: " + type);
        }
    }

    public ConversionService getConversionService() {
        return conversionService;
    }

    /**
     * Example: a value whose class has a converter gives converter.toString(value), which is a
     * String. Any other non-null value becomes a DBObject through toMongo, and null stays null.
     */
    public <T> Object convert(T value) {
        if (value == null)
            return null;
        Class<T> type = (Class<T>) value.getClass();
        SimpleConverter<T> converter = conversionService.getConverter(type);
        if (converter != null)
            return converter.toString(value);
        return toMongo(value);
    }

    public <T> DBObject toMongo(T element) {
        Class<T> type = (Class<T>) element.getClass();
        try {
            // An ExecutionException from the cache loader is caught here and reported by the
            // MongoMappingException below.
            MappedEntity<T> mappedEntity = entities.get(type);
            if (mappedEntity != null)
                return mappedEntity.toMongo(element);
        } catch (ExecutionException e) {
            // falls through to the exception below
        }
        throw new MongoMappingException("Couldn't map object of type: " + type);
    }

    public <T> T fromMongo(Object element, Class<T> type) {
        if (element == null)
            return null;
        SimpleConverter<T> converter = conversionService.getConverter(type);
        // The converter path is taken only when the stored element is a String. Otherwise the
        // element must be a DBObject for a MappedEntity to read. Anything else, such as an Integer
        // stored for a type that has a converter, ends in MongoMappingException.
        if (converter != null && String.class.equals(element.getClass())) {
            return converter.fromString((String) element);
        }
        try {
            MappedEntity<T> mappedEntity = entities.get(type);
            if (mappedEntity != null && element instanceof DBObject)
                return mappedEntity.fromMongo((DBObject) element);
        } catch (ExecutionException e) {
            // falls through to the exception below
        }
        throw new MongoMappingException("Couldn't map object of type: " + type);
    }

    public <L extends Collection<?>>CollectionConverter<L> getCollectionConverter(Class<L> collectionType)
    {
        return null;
    }
}
