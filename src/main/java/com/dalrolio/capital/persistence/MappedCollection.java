/*
 * Describes a mapped collection by its collection class and its element class. The matching
 * CollectionConverter is looked up from the registry once, in the constructor.
 */
package com.dalrolio.capital.persistence;

import java.util.Collection;

public class MappedCollection<L extends Collection<T>, T> {
    private final Class<L> collectionType;
    private final Class<T> ofType;
    private final CollectionConverter<L> converter;
    private final MongoMappingRegistry registry;

    public MappedCollection(Class<L> collectionType, Class<T> ofType, MongoMappingRegistry registry) {
        this.collectionType = collectionType;
        this.ofType = ofType;
        this.registry = registry;
        converter = registry.getCollectionConverter(collectionType);
    }
}
