/*
 * Links a JSpinner to a numeric property of a Model through the beansbinding source Property
 * rather than through reflection. bindImpl creates a fresh state listener that pushes each new
 * source value into the spinner, and a change listener that writes the spinner's value back
 * through the same Property. unbindImpl removes exactly those two instances, so it must follow a
 * bindImpl call.
 */
package com.dalrolio.capital.ui.binding;

import com.jgoodies.binding.beans.Model;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.PropertyStateListener;

public class SpinnerBinding<T extends Number>
        extends AbstractModelBinding<T, JSpinner, T> {

    // kept so that unbindImpl can remove the same instances that bindImpl added
    private PropertyStateListener sourceListener;
    private ChangeListener spinnerListener;

    public SpinnerBinding(Model sourceObject, Property<Model, T> sourceProperty,
                          JSpinner targetObject, Property<JSpinner, T> targetProperty,
                          String name) {
        super(sourceObject, sourceProperty, targetObject, targetProperty, name);
    }

    @Override
    protected void bindImpl() {
        final JSpinner spinner = getTargetObject();

        sourceListener = new PropertyStateListener() {
            @Override public void propertyStateChanged(PropertyStateEvent pse) {
                spinner.setValue(pse.getNewValue());
            }
        };
        getSourceProperty().addPropertyStateListener(getSourceObject(), sourceListener);

        spinnerListener = new ChangeListener() {
            @Override public void stateChanged(ChangeEvent e) {
                // Unchecked cast: the spinner's model must produce values of the bound type T, for
                // example Integer for an Integer property.
                T value = (T) spinner.getValue();
                getSourceProperty().setValue(getSourceObject(), value);
            }
        };
        spinner.addChangeListener(spinnerListener);
    }

    @Override
    protected void unbindImpl() {
        final JSpinner spinner = getTargetObject();

        getSourceProperty().removePropertyStateListener(getSourceObject(), sourceListener);

        spinner.removeChangeListener(spinnerListener);
    }

    @Override
    protected void bindModelToComponent() {
        //To change what will be shown to user it's here
    }

    /**
     * Does nothing; model changes already reach the spinner through sourceListener.
     */
    @Override
    protected void reactToModelChanges(T newValue) {

    }
}
