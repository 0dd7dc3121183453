/*
 * Base helpers for CustomMapper implementations that read values from a Mongo DBObject by property
 * name. The numeric getters read the property as a String and parse it, so numbers must be stored
 * as text.
 */
package com.dalrolio.capital.persistence;

import com.mongodb.DBObject;

import java.util.List;

@Deprecated
public abstract class AbstractCutomeMapper<T> implements CustomMapper<T>
{

    protected String getString(DBObject source, String propertyName)
    {
        return (String) source.get(propertyName);
    }

    /**
     * If the property is missing, Float.parseFloat throws NullPointerException, while the Long and
     * Integer variants throw NumberFormatException. A value that is not a String fails the cast in
     * getString.
     */
    protected Float getFloat(DBObject source, String propertyName)
    {
        return Float.parseFloat(getString(source, propertyName));
    }

    protected Long getLong(DBObject source, String propertyName)
    {
        return Long.parseLong(getString(source, propertyName));
    }

    protected Integer getInteger(DBObject source, String property)
    {
        return Integer.parseInt(getString(source, property));
    }

    protected List<DBObject> getList(DBObject source, String property)
    {
        return (List<DBObject>) source.get(property);
    }

    protected DBObject getObject(DBObject mongoData, String property)
    {
        return (DBObject) mongoData.get(property);
    }


}
