/*
 * Turns an ArrayList into a Mongo list element by element through the inherited getList and the
 * registry passed to the base class.
 */
package com.dalrolio.capital.conversion.converters;

import com.dalrolio.capital.persistence.MongoMappingRegistry;
import com.mongodb.BasicDBList;

import java.util.ArrayList;

public class ArrayListConverter extends AbstractCollectionConverter<ArrayList<?>>
{
    public ArrayListConverter(MongoMappingRegistry registry)
    {
        super(registry);
    }

    @Override
    public ArrayList getCollection(BasicDBList mongoList)
    {
        for (Object o : mongoList)
        {

        }

        return null;
    }
}
