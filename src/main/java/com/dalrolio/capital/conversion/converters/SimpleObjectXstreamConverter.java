/*
 * Turns any object into XML text and back through one XStream instance per converter. On reading,
 * a type whitelist applies: after every type is denied, permissions admit null, primitives,
 * arrays, collections, maps and their entries, strings and Joda time types.
 */
package com.dalrolio.capital.conversion.converters;

import com.dalrolio.capital.conversion.ConversionException;
import com.dalrolio.capital.conversion.SimpleConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Map;

public class SimpleObjectXstreamConverter<T> implements SimpleConverter<T>
{
    private final XStream xStream = createXStream();

    private static XStream createXStream()
    {
        XStream xStream = new XStream();
        // NONE goes first so that every type is denied unless a later permission admits it; adding
        // it after the others would undo them.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.addPermission(ArrayTypePermission.ARRAYS);
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypeHierarchy(Map.class);
        xStream.allowTypeHierarchy(Map.Entry.class);
        xStream.allowTypes(new Class[]{String.class});
        xStream.allowTypesByWildcard(new String[]{"org.joda.time.**"});
        return xStream;
    }

    @Override
    public String toString(T value) throws ConversionException
    {
        return xStream.toXML(value);
    }

    @Override
    public T fromString(String valueAsString) throws ConversionException
    {
        // The cast is unchecked, so a result of the wrong type surfaces only where the caller uses
        // it.
        return (T) xStream.fromXML(valueAsString);
    }
}
