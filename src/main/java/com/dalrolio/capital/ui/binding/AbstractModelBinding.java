package com.dalrolio.capital.ui.binding;

import com.jgoodies.binding.beans.Model;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Property;

/**
 * Base of bindings between a property of a Model and a Swing component; subclasses say how the
 * model value is shown in the component and how they react to model changes.
 */
public abstract class AbstractModelBinding<SV, TS, TV> extends Binding<Model, SV, TS, TV> {

    /**
     * The source is always a JGoodies Model; the target and its property are whatever component
     * the subclass binds.
     */
    protected AbstractModelBinding(Model sourceObject, Property<Model, SV> sourceProperty,
                                   TS targetObject, Property<TS, TV> targetProperty, String name) {
        super(sourceObject, sourceProperty, targetObject, targetProperty, name);
    }

    protected abstract void bindModelToComponent();

    protected abstract void reactToModelChanges(SV newValue);
}
