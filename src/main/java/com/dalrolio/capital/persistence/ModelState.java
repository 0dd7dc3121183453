/*
 * Mutable snapshot of a model's saved state, keyed by property name. It holds scalar values as
 * strings, one nested ModelState per model, and a list of ModelStates per collection.
 * StatefulModel fills it when saving and reads it when loading. The getters return the live maps.
 */
package com.dalrolio.capital.persistence;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Map;

public class ModelState
{
    private final Map<String, String> values = Maps.newHashMap();
    /**
     * ArrayListMultimap keeps insertion order and allows duplicates under each key, so collection
     * elements come back in the order they were added.
     */
    private final Multimap<String, ModelState> collections = ArrayListMultimap.create();
    private final Map<String, ModelState> models = Maps.newHashMap();

    public void saveField(String propertyName, String value)
    {
        values.put(propertyName, value);
    }

    public void addToCollection(String propertName, ModelState state)
    {
        collections.put(propertName, state);
    }

    public void addModel(String propertName, ModelState state)
    {
        models.put(propertName, state);
    }

    public void clearAll()
    {
        values.clear();
        collections.clear();
        models.clear();
    }

    public Map<String, String> getValues()
    {
        return values;
    }

    public Multimap<String, ModelState> getCollections()
    {
        return collections;
    }

    public Map<String, ModelState> getModels()
    {
        return models;
    }
}
