/*
 * Adapts a JavaBeans PropertyDescriptor to the beansbinding PropertyHelper API, so a binding can
 * read and write that property on a source object by calling its getter and setter through
 * reflection. Readability is reported as true for every source. Writability follows the editable
 * flag given at construction, whatever the source is.
 */
package com.dorrovan.mmm.modules.ui.util;

import com.dalrolio.capital.util.ReflectionUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.jdesktop.beansbinding.PropertyHelper;

public class BeanProperty extends PropertyHelper {

    private final String name;
    private final Class<?> type;
    private final boolean editable;
    private final Method getterMethod;
    private final Method setterMethod;

    public BeanProperty(PropertyDescriptor propertyDescriptor, boolean editable) {
        this.name = propertyDescriptor.getName();
        this.type = propertyDescriptor.getPropertyType();
        this.getterMethod = propertyDescriptor.getReadMethod();
        this.setterMethod = propertyDescriptor.getWriteMethod();
        this.editable = editable;
    }

    @Override
    public Class getWriteType(Object source) {
        return type;
    }

    @Override
    public Object getValue(Object source) {
        // Calls the descriptor's read method on the given source.
        return ReflectionUtil.invokeMethod(getterMethod, source);
    }

    @Override
    public void setValue(Object source, Object value) {
        // Calls the descriptor's write method with the new value.
        ReflectionUtil.invokeMethod(setterMethod, source, value);

    }

    @Override
    public boolean isReadable(Object source) {
        return true;
    }

    @Override
    public boolean isWriteable(Object source) {
        return editable;
    }
}
