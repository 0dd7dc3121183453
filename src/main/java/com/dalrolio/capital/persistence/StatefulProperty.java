/*
 * Groups a bean property descriptor, the SimpleConverter for its value and the object it belongs
 * to, and exposes them through read-only getters.
 */
package com.dalrolio.capital.persistence;

import com.dalrolio.capital.conversion.SimpleConverter;

import java.beans.PropertyDescriptor;

public class StatefulProperty {
    private PropertyDescriptor descriptor;
    private SimpleConverter converter;
    private Object instance;

    public PropertyDescriptor getDescriptor() {
        return descriptor;
    }

    public SimpleConverter getConverter() {
        return converter;
    }

    public Object getInstance() {
        return instance;
    }
}
