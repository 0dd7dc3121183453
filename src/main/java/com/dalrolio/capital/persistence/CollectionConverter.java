/*
 * Contract for converting in both directions between a Java collection type and a Mongo
 * BasicDBList.
 */
package com.dalrolio.capital.persistence;

import com.mongodb.BasicDBList;

import java.util.Collection;

public interface CollectionConverter<T extends Collection<?>>
{
    public BasicDBList getList(T collection);
    public T getCollection(BasicDBList list);
}
