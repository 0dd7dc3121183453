/*
 * Builds a Mongo BasicDBList from any collection by passing each element through the
 * MongoMappingRegistry given at construction and appending the result. Subclasses reach the same
 * registry through getRegistry.
 */
package com.dalrolio.capital.conversion.converters;

import com.dalrolio.capital.persistence.CollectionConverter;
import com.dalrolio.capital.persistence.MongoMappingRegistry;
import com.mongodb.BasicDBList;

import java.util.Collection;

public abstract class AbstractCollectionConverter<T extends Collection<?>> implements CollectionConverter<T>
{
    private final MongoMappingRegistry registry;

    protected AbstractCollectionConverter(MongoMappingRegistry registry)
    {
        this.registry = registry;
    }

    @Override
    public BasicDBList getList(T collection)
    {
        final BasicDBList mongoList = new BasicDBList();

        for (Object element : collection)
        {
            // Elements are converted one at a time, so the list keeps the collection's iteration
            // order and size, and an empty collection gives an empty list.
            final Object mongoElement = registry.convert(element);
            mongoList.add(mongoElement);
        }

        return mongoList;
    }

    protected MongoMappingRegistry getRegistry()
    {
        return registry;
    }
}
