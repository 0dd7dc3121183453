/*
 * Reads the Display annotation by reflection to get labels, short labels, editability, visibility
 * and value converters for showing model objects. When no annotation is present, it falls back to
 * the field's or class's own name. Class lookups climb the superclass chain to the nearest
 * annotated class. The metadata methods collect the annotated, non-hidden fields that a type
 * declares itself.
 */
package com.dalrolio.capital.util.display;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.StringUtils;
import com.google.common.collect.Lists;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdesktop.beansbinding.Converter;
import org.jetbrains.annotations.Nullable;

public abstract class DisplayHelper {

    /**
     * Unannotated elements count as shown; only an explicit hide on Display hides them.
     */
    public static boolean isDisplayHidden(AnnotatedElement element) {
        if (isDisplayPresent(element)) {
            Display display = element.getAnnotation(Display.class);
            return display.hide();
        }

        return false;
    }

    public static boolean isDisplayPresent(AnnotatedElement element) {
        return element.isAnnotationPresent(Display.class);
    }

    /**
     * Unlike visibility, the default with no annotation is editable.
     */
    public static boolean isDisplayEditable(AnnotatedElement element) {
        if (isDisplayPresent(element)) {
            Display display = element.getAnnotation(Display.class);
            return display.editable();
        }

        return true;
    }

    public static String getDisplayName(Class<?> aClass) {
        Class<?> aClass1;
        // walk up the hierarchy to the nearest class annotated with Display
        for (aClass1 = aClass; aClass1 != null && !isDisplayPresent(aClass1) && aClass1 != Object.class; aClass1 = aClass1
                .getSuperclass()) {
        }

        if (aClass1 != null && aClass1 != Object.class) {
            return getDisplayName((AnnotatedElement) aClass1);
        }

        return getDisplayName((AnnotatedElement) aClass);
    }

    /**
     * Names are joined with comma and space in iteration order. An unannotated element that is
     * neither a Field nor a Class adds null to the list passed to the join.
     */
    public static String getDisplayName(Iterable<? extends AnnotatedElement> elements) {
        List<String> displayNames = Lists.newArrayList();
        for (AnnotatedElement element : elements) {
            displayNames.add(getDisplayName(element));
        }

        return StringUtils.join(", ", displayNames);
    }

    /**
     * The annotation value wins. Otherwise a Field gives its Java name and a Class its simple
     * name, and any other element, such as a Method, gives null.
     */
    public static String getDisplayName(AnnotatedElement element) {
        if (isDisplayPresent(element)) {
            return element.getAnnotation(Display.class).value();
        } else if (element instanceof Field) {
            return ((Field) element).getName();
        } else if (element instanceof Class) {
            return ((Class) element).getSimpleName();
        } else {
            return null;
        }
    }

    /**
     * Same hierarchy walk as getDisplayName(Class), but returns shortName.
     */
    public static String getDisplayShortName(Class<?> aClass) {
        Class<?> aClass1;
        // walk up the hierarchy to the nearest class annotated with Display
        for (aClass1 = aClass; aClass1 != null && !isDisplayPresent(aClass1) && aClass1 != Object.class; aClass1 = aClass1
                .getSuperclass()) {
        }

        if (aClass1 != null && aClass1 != Object.class) {
            return getDisplayShortName((AnnotatedElement) aClass1);
        }

        return getDisplayShortName((AnnotatedElement) aClass);
    }

    public static String getDisplayShortName(Iterable<? extends AnnotatedElement> elements) {
        List<String> displayNames = Lists.newArrayList();
        for (AnnotatedElement element : elements) {
            displayNames.add(getDisplayShortName(element));
        }

        return StringUtils.join(", ", displayNames);
    }

    public static String getDisplayShortName(AnnotatedElement element) {
        if (isDisplayPresent(element)) {
            return element.getAnnotation(Display.class).shortName();
        } else if (element instanceof Field) {
            return ((Field) element).getName();
        } else if (element instanceof Class) {
            return ((Class) element).getSimpleName();
        } else {
            return null;
        }
    }

    /**
     * Returns null both when Display is absent and when it names no concrete converter.
     */
    public static Converter getDisplayConverter(AnnotatedElement element) {
        if (isDisplayPresent(element)) {
            Display display = element.getAnnotation(Display.class);
            return getConverterInstance(display);
        } else {
            return null;
        }
    }

    @Nullable
    public static Converter getConverterInstance(Display display) {
        Class<? extends Converter> converterClass = display.converter();
        // The Converter base class marks "no converter", so only a subclass is instantiated,
        // through its no-argument constructor. Any failure becomes an error-severity
        // PlatformException.
        if (!converterClass.equals(Converter.class)) {
            try {
                return converterClass.newInstance();
            } catch (Exception e) {
                throw new PlatformException("could not instantiate converter class " + converterClass, ExceptionSeverity.error);
            }
        }

        return null;
    }

    /**
     * getDeclaredFields skips inherited fields and returns them in no guaranteed order. The
     * LinkedHashMap keeps whatever order reflection gives.
     */
    public static Map<Field, Display> getDisplayMetadataMap(Class<?> modelType) {
        Map<Field, Display> metadataMap = new LinkedHashMap<Field, Display>();
        for (Field field : modelType.getDeclaredFields()) {
            if (isDisplayPresent(field) && !isDisplayHidden(field)) {
                Display annotation = field.getAnnotation(Display.class);
                metadataMap.put(field, annotation);
            }
        }
        return metadataMap;
    }

    /**
     * Same filter as getDisplayMetadataMap, but keeps only the annotations and drops which field
     * each came from.
     */
    public static List<Display> getDisplayMetadataList(Class<?> modelType) {
        List<Display> metadataList = new ArrayList<Display>();
        for (Field field : modelType.getDeclaredFields()) {
            if (isDisplayPresent(field) && !isDisplayHidden(field)) {
                Display annotation = field.getAnnotation(Display.class);
                metadataList.add(annotation);
            }
        }
        return metadataList;
    }
}
