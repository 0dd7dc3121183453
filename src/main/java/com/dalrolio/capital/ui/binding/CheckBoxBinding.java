/*
 * Keeps a JCheckBox and a boolean property of a Model in step both ways through the property's
 * reflected getter and setter. The constructor builds an item listener that writes a tick as true
 * and an untick as false, and a property listener that reads the model back into the box. bindImpl
 * registers both and unbindImpl removes the same instances, so binding can be repeated. The name
 * argument is both the binding name and the watched property, so it must match the property.
 * bindImpl copies no value, so each side waits for the other's next change.
 */
package com.dalrolio.capital.ui.binding;

import com.dalrolio.capital.util.ReflectionUtil;
import com.jgoodies.binding.beans.Model;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;

import javax.swing.JCheckBox;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Property;

public class CheckBoxBinding extends Binding<Model, Boolean, JCheckBox, Boolean> {

    private final PropertyDescriptor propertyDescriptor;
    private final ItemListener checkboxListener;
    private final PropertyChangeListener modelListener;

    public CheckBoxBinding(final Model sourceObject, Property sourceProperty,
                           final JCheckBox targetObject, Property targetProperty, String name) {
        super(sourceObject, sourceProperty, targetObject, targetProperty, name);

        propertyDescriptor = ReflectionUtil.getPropertyDescriptor(sourceObject, name);

        checkboxListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        ReflectionUtil.invokeMethod(propertyDescriptor.getWriteMethod(), sourceObject, true);
                    } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                        ReflectionUtil.invokeMethod(propertyDescriptor.getWriteMethod(), sourceObject, false);
                    }
                }
            }
        };

        modelListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Reads the getter rather than the event's new value, so the box shows whatever
                // the model holds when the event arrives.
                final Boolean value = (Boolean) ReflectionUtil.invokeMethod(propertyDescriptor.getReadMethod(), sourceObject);
                targetObject.setSelected(value);
            }
        };
    }

    protected void bindImpl() {

        getSourceObject().addPropertyChangeListener(
                getName(), modelListener);

        getTargetObject().addItemListener(
                checkboxListener);
    }

    protected void unbindImpl() {
        getSourceObject().removePropertyChangeListener(getName(), modelListener);
        getTargetObject().removeItemListener(checkboxListener);
    }
}
