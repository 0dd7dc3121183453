/*
 * Provides reflection helpers that see through generated subclasses and read generic type
 * arguments from a class hierarchy. A class whose simple name contains "$$Enhancer" is treated as
 * generated and replaced by its superclass. getEffectiveDeclaringClass applies the same rule to a
 * method's or field's declaring class and returns null for other elements. getDIInputClass climbs
 * the superclass chain to the first generic parent with at least two type arguments and returns
 * the class of its first argument.
 */
package com.dalrolio.capital.util;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public abstract class ClassUtils {

    public static <T> Class<T> getEffectiveClass(T barakModel) {

        return getEffectiveClass((Class<T>) barakModel.getClass());
    }

    public static <T> Class<T> getEffectiveClass(Class<T> aClass) {
        Class<T> effectiveClass;
        if (isEnhanced(aClass)) {
            effectiveClass = (Class<T>) aClass.getSuperclass();
        } else {
            effectiveClass = aClass;
        }
        return effectiveClass;
    }

    public static boolean isEnhanced(Class aClass) {
        return aClass.getSimpleName().contains("$$Enhancer");
    }

    public static Class getDIInputClass(Class diClass) {
        final Type genericType = diClass.getGenericSuperclass();
        final Type type = getDIType(diClass, genericType)[0];
        return getClassFromType(type);
    }

    private static Type[] getDIType(Class diClass, Type genericType) {

        // Given class A extends B and class B extends Base<List<String>, X>, A's superclass B is
        // not parameterized, so the loop moves up and stops at Base<List<String>, X>. The chain
        // must contain such a parent, because nothing else ends the loop.
        while (!(genericType instanceof ParameterizedType) ||
                ((ParameterizedType) genericType).getActualTypeArguments().length < 2) {
            diClass = diClass.getSuperclass();
            genericType = diClass.getGenericSuperclass();
        }

        return ((ParameterizedType) genericType).getActualTypeArguments();
    }


    private static Class getClassFromType(Type type) {
        final Class typeClass;

        // String stays String, List<String> becomes List, ? extends Number becomes Number, and an
        // unbounded ? becomes Object; type variables and generic arrays give null.
        if (type instanceof Class) {
            typeClass = (Class) type;
        } else if (type instanceof WildcardType) {
            typeClass = (Class) ((WildcardType) type).getUpperBounds()[0];
        } else if (type instanceof ParameterizedType) {
            typeClass = (Class) ((ParameterizedType) type).getRawType();
        } else {
            typeClass = null;
            //We don't support GenericArrayType.
        }

        return typeClass;
    }

    public static Class<?> getEffectiveDeclaringClass(final AnnotatedElement element) {
        Class<?> clazz;
        if (element instanceof Method) {
            Method method = (Method) element;
            clazz = ClassUtils.getEffectiveClass(method.getDeclaringClass());
        } else if (element instanceof Field) {
            Field field = (Field) element;
            clazz = ClassUtils.getEffectiveClass(field.getDeclaringClass());
        } else {
            clazz = null;
        }
        return clazz;
    }
}
