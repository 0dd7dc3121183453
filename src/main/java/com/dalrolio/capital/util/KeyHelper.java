/*
 * Reads composite keys from BarakModel objects through their @Key fields, which are indexed by
 * class once, when the class loads. getCompositeKeyMap does the core work: it looks up the key
 * fields for the model's effective class and collects name-to-value pairs. Nested BarakModel
 * values are flattened into the same map and enum values are stored by name. The string and hash
 * helpers are all built on that map. A class with no key fields is accepted only if it is an enum;
 * otherwise an exception is thrown.
 */
package com.dalrolio.capital.util;

import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.base.Joiner;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class KeyHelper {

    private static Multimap<Class<?>, Field> classToKeyField;

    static {
        // The index is built once during class initialisation from a classpath scan; each field is
        // stored under its declaring class and under every subtype the scan reports.
        classToKeyField = HashMultimap.create();
        for (Field field : Reflections.get().getFieldsAnnotatedWith(Key.class)) {
            // Enabled here, so later field.get calls can read private key fields without any setup
            // per call.
            field.setAccessible(true);

            Class<?> declaringClass = field.getDeclaringClass();
            classToKeyField.put(declaringClass, field);

            // subclasses of the declaring class share its key fields
            for (Class<?> aClass : Reflections.get().getSubTypesOf(declaringClass)) {
                classToKeyField.put(aClass, field);
            }
        }
    }

    public static <T extends BarakModel> String getCompositeKeyToString(T barakModel) {
        // Pairs are written as name=value with single and double quotes stripped, then passed to
        // StringUtils.join with ", "; fields id=7 and code='A' give id=7 and code=A, in map
        // iteration order.
        Map<String, Object> keyMap = getCompositeKeyMap(barakModel);
        if (!keyMap.isEmpty()) {
            List<String> keys = Lists.newArrayList();
            for (Map.Entry<String, Object> stringObjectEntry : keyMap.entrySet()) {
                String str = (stringObjectEntry.getKey() + "=" + stringObjectEntry.getValue());
                str = str.replaceAll("'", "");
                str = str.replaceAll("\"", "");

                keys.add(str);
            }
            return StringUtils.join(", ", keys);
        }
        else {
            return "";
        }
    }

    public static <T extends BarakModel> String getCompositeKeyToCommaSeperatedString(T barakModel) {
        // Only values are joined, without names, in HashMap iteration order; Guava's Joiner throws
        // on a null value.
        return Joiner.on(", ").join(getCompositeKeyMap(barakModel).values());
    }

    /**
     * Returns a comma seperated <i>key=value</i> string with the key<br>
     * fields from all elements.
     * 
     * @param <T>
     * @param iterable
     *            collection of BarakModel extenders
     * @return a comma seperated <i>key=value </i> string.
     * @see #getCompositeKeyToString(BarakModel)
     */
    public static <T extends BarakModel> String getCompositeKeyToString(Iterable<T> iterable) {
        // Each element contributes its own comma-separated key string as one entry of the outer
        // list.
        List<String> keys = Lists.newArrayList();
        for (T t : iterable) {
            String key = getCompositeKeyToString(t);
            keys.add(key);
        }
        return StringUtils.join(", ", keys);
    }

    public static <T extends BarakModel> int getCompositeKeyToHashcode(T barakModel) {
        Map<String, Object> keyMap = getCompositeKeyMap(barakModel);
        if (!keyMap.isEmpty()) {
            // Each step computes hashcode = 2*hashcode + 31*valueHash, so the result depends on
            // keySet order; value hashes 1 then 2 give 31, then 62+62 = 124.
            int hashcode = 0;
            Set<String> stringSet = keyMap.keySet();
            for (String s : stringSet) {
                Object value = keyMap.get(s);
                int i = value.hashCode();
                hashcode += 31 * i + hashcode;
            }
            return hashcode;
        }
        else {
            // Falls back to the model's own hashCode when the key map is empty.
            return barakModel.hashCode();
        }
    }

    public static <T extends BarakModel> Map<String, Object> getCompositeKeyMap(T barakModel) {
        // One map is passed through the recursive overload, so nested models add their keys to the
        // same result.
        return getCompositeKeyMap(barakModel, new HashMap<String, Object>());
    }

    private static <T extends BarakModel> Map<String, Object> getCompositeKeyMap(T barakModel, Map<String, Object> result) {

        try {
            // The index is keyed by exact class, so the lookup uses the effective class rather
            // than getClass.
            Class<T> effectiveClass = ClassUtils.getEffectiveClass(barakModel);
            Collection<Field> fieldCollection = classToKeyField.get(effectiveClass);
            if (fieldCollection != null && !fieldCollection.isEmpty()) {
                for (Field field : fieldCollection) {
                    Object o = field.get(barakModel);
                    if (o instanceof BarakModel) {
                        // Nested keys are merged flat under their own field names, so a nested
                        // field with the same name as an outer one replaces its value.
                        getCompositeKeyMap((BarakModel) o, result);  // we know it's a barakModel instance so recurse with it.
                    }
                    else if (o instanceof Enum) {
                        // Enums are stored by name(), so the key value is a plain string.
                        result.put(field.getName(), ((Enum<?>) o).name());
                    }
                    else {
                        result.put(field.getName(), o);
                    }
                }
            }
            else {
                // if it's an Enum then the map gets a single entry of
                // enum simple class name => enum instance
                if (Enum.class.isAssignableFrom(effectiveClass)) {

                    // Enum instance
                    result.put(effectiveClass.getSimpleName(), barakModel);

                }
                else {
                    // Any non-enum class without indexed key fields fails here, including nested
                    // models reached by recursion.
                    throw new RuntimeException("given BarakModel instance does not contain any @Key fields. [" + barakModel + "]");
                }
            }

            return result;
        }
        catch (IllegalAccessException e) {
            // The checked reflection exception is rethrown as a PlatformException with error
            // severity.
            throw new PlatformException("could not access field", ExceptionSeverity.error, e);
        }

    }

    public static <T extends BarakModel> Collection<Field> getKeyFieldSet(T barakModel) {
        // This looks up getClass() directly instead of the effective class; for a class that is
        // not indexed, HashMultimap returns an empty collection rather than null.
        return classToKeyField.get(barakModel.getClass());
    }
}
