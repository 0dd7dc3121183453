package com.dalrolio.capital.util;

import com.jgoodies.binding.beans.Model;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Map;

/**
 * XML text form of model objects, for values stored in a single text column. Reading accepts only
 * collections, maps, strings, primitives and the platform's own model classes.
 */
public class BarakModelXMLHelper {

    /**
     * Built eagerly, so one XStream is configured once and shared by all callers.
     */
    private static final BarakModelXMLHelper instance = new BarakModelXMLHelper();

    private final XStream xStream = new XStream();

    private BarakModelXMLHelper() {
        // The bean's listener-support fields are left out, so registered listeners are never
        // written.
        xStream.omitField(Model.class, "changeSupport");
        xStream.omitField(Model.class, "vetoSupport");
        // NONE clears any permissions set before it, so reading accepts only the types allowed
        // after this line.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypeHierarchy(Map.class);
        xStream.allowTypes(new Class[]{String.class});
        // The ** pattern also matches every subpackage.
        xStream.allowTypesByWildcard(new String[]{"com.dalrolio.capital.**"});
    }

    public static BarakModelXMLHelper getInstance() {
        return instance;
    }

    public String toXml(Object object) {
        return xStream.toXML(object);
    }

    /**
     * Returns null for null or blank text.
     */
    public Object fromXml(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        // Text naming a type outside the allowed ones fails with an XStream exception instead of
        // being read.
        return xStream.fromXML(xml);
    }
}
