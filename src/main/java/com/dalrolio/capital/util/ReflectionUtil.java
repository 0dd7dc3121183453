/*
 * Reflection helpers that rethrow checked reflection exceptions as ReflectionException. They cover
 * property descriptors through commons-beanutils PropertyUtils, field lookup across the class
 * hierarchy, method invocation, instantiation, class loading by name, and reading and writing
 * field values. getField falls back to getAllFields to reach fields declared in superclasses.
 * getFieldValue and setFieldValue make the field accessible before using it.
 */
package com.dalrolio.capital.util;

import com.google.common.collect.Lists;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class ReflectionUtil {

	/**
	 * PropertyUtils returns null when the bean has no such property, so callers must check the
	 * result.
	 */
	public static PropertyDescriptor getPropertyDescriptor(Object object, String propertyName) {
		try {
			return PropertyUtils.getPropertyDescriptor(object, propertyName);
		}
		catch (IllegalAccessException e) {
			throw new ReflectionException("Can't produce a property descriptor for '" + propertyName
					+ "' for type " + object.getClass().getName(), e);
		}
		catch (InvocationTargetException e) {
			throw new ReflectionException("Can't produce a property descriptor for '" + propertyName
					+ "' for type " + object.getClass().getName(), e);
		}
		catch (NoSuchMethodException e) {
			throw new ReflectionException("Can't produce a property descriptor for '" + propertyName
					+ "' for type " + object.getClass().getName(), e);
		}
	}

	public static Field getField(Class<?> type, String fieldName) {
		try {
			// getDeclaredField sees only this class's own fields, of any visibility.
			return type.getDeclaredField(fieldName);
		}
		catch (NoSuchFieldException e) {
			// the field may be declared in a superclass
			try {
				// The list runs from subclass to base class, so the first match is the nearest
				// declaration.
				Collection<Field> allFields = getAllFields(type);
				for (Field field : allFields) {
					if (field.getName().equals(fieldName)) {
						return field;
					}
				}
				// fall back to public fields, including those of interfaces
				return type.getField(fieldName);
			}
			catch (NoSuchFieldException e1) {
				throw new ReflectionException("Can't resolve field '" + fieldName + "' for type: "
						+ type.getName());
			}
		}
	}

	public static Collection<Field> getAllFields(Class<?> type) {
		List<Field> fields = Lists.newArrayList();
		Class<?> typeIterator = type; // search for field in given class and its
										// base classes
		while (!Object.class.equals(typeIterator)) {
			Collections.addAll(fields, typeIterator.getDeclaredFields());
			typeIterator = typeIterator.getSuperclass();
		}
		return fields;
	}

	public static Object invokeMethod(Method method, Object instance, Object... params) {
		try {
			// params is passed to Method.invoke as the argument array.
			return method.invoke(instance, params);
		}
		catch (IllegalAccessException e) {
			throw new ReflectionException("Couldn't invoke method '" + method.getName()
					+ "' for type " + instance.getClass().getName(), e);
		}
		catch (InvocationTargetException e) {
			// The cause is unwrapped, so the ReflectionException carries the exception the invoked
			// method itself threw.
			throw new ReflectionException("Couldn't invoke method '" + method.getName()
					+ "' for type " + instance.getClass().getName(), e.getCause());
		}
	}

	public static <T> T create(Class<T> type) {
		try {
			// Needs an accessible no-argument constructor; Class.newInstance rethrows any
			// exception from that constructor without wrapping it.
			return type.newInstance();
		}
		catch (InstantiationException e) {
			throw new ReflectionException("Couldn't instantiate " + type.getClass().getName(), e);
		}
		catch (IllegalAccessException e) {
			throw new ReflectionException("Couldn't instantiate " + type.getClass().getName(), e);
		}
	}

	public static Class<?> getClassForName(String className) {
		try {
			// Uses the class loader that loaded ReflectionUtil and runs the class's static
			// initialisation.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new ReflectionException(className + " was not found.", e);
		}
	}

	public static Object getFieldValue(Object source, Field field) {
		// Accessibility stays enabled on this Field object after the call.
		field.setAccessible(true);
		try {
			return field.get(source);
		}
		catch (IllegalAccessException e) {
			throw new ReflectionException("Can't access value of field '" + field.getName()
					+ "' for type: " + source.getClass(), e);
		}
	}

	public static void setFieldValue(Field field, Object instance, Object value) {
		try {
			field.setAccessible(true);// may be a protected visibility field.
			field.set(instance, value);// implicit unboxing-boxing.
		}
		catch (IllegalAccessException e) {
			throw new ReflectionException("Can't set value for field '" + field.getName()
					+ "' in type: " + instance.getClass(), e);
		}
	}

}
