/*
 * Sets the name of each JComponent held in a field declared directly on the UI object's class to
 * that field's name; inherited fields are not visited.
 */
package com.dorrovan.mmm.modules.ui.util;

import com.dalrolio.capital.util.ReflectionException;

import java.lang.reflect.Field;

import javax.swing.JComponent;

public class ComponentFieldsRenamer {

    public void rename(Object ui) {
        for (Field field : ui.getClass().getDeclaredFields()) {
            if (JComponent.class.isAssignableFrom(field.getType())) {
                // Lets private fields be read.
                field.setAccessible(true);
                JComponent component;
                try {
                    component = (JComponent) field.get(ui);
                } catch (IllegalAccessException e) {
                    // An access failure surfaces as an unchecked ReflectionException.
                    throw new ReflectionException("Can't evaluate field value for " + ui, e);
                }
                component.setName(field.getName());
            }
        }
    }

}
