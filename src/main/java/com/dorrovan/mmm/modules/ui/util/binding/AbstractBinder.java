/*
 * Keeps one Swing component and one bean property of a JGoodies Model in step in both directions.
 * The constructor resolves the property's getter and setter by reflection. bind() validates,
 * pushes the current model value into the component, and then listens for changes to that property
 * name. Subclasses attach their component listener through bindModelToComponent and
 * unbindModelFromComponent, and forward user edits through setValueInModel. Each direction
 * detaches the opposite listener while it writes, so a write never echoes back.
 */
package com.dorrovan.mmm.modules.ui.util.binding;

import com.dalrolio.capital.util.ReflectionException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.google.common.base.Preconditions;
import com.jgoodies.binding.beans.Model;
import com.dorrovan.mmm.modules.ui.util.MethodInvocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;

import javax.swing.JComponent;

public abstract class AbstractBinder <C extends JComponent, T>
{
    enum ChangeSource { MODEL, COMPONENT }

    //---------------------------------------------------------------------------------------------
    // Instance fields
    //---------------------------------------------------------------------------------------------
    private final C component;

    private final Model model;

    private final String propertyName;

    private final PropertyDescriptor propertyDescriptor;

    private final MethodInvocation<T> getterInvocation;

    private final MethodInvocation<T> setterInvocation;

    @SuppressWarnings({"unchecked"})
    private Class<T> type;

    /**
     * Registered only for propertyName, so changes to other properties of the model are ignored.
     * Each notification re-reads the value through the getter and does not use the event's new
     * value.
     */
    private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            AbstractBinder.this.valueToComponent();
        }
    };

    /**
     * The component listener is detached first so that any change event fired by
     * reactToModelChanges does not write the value straight back through the setter. A null getter
     * result leaves the component unchanged, so subclasses never receive null.
     */
    private void valueToComponent()
    {
        unbindModelFromComponent();

        T data = getterInvocation.invoke();

        if (data != null) {
            reactToModelChanges(data);
        }

        bindModelToComponent();
    }

    protected AbstractBinder(C component, Model model, String propertyName)
    {
        this.component = component;
        this.model = model;
        this.propertyName = propertyName;

        // Any exception thrown while resolving the descriptor or building the two invocations is
        // rethrown as a ReflectionException naming the component class, the property and the model
        // class.
        try {
            this.propertyDescriptor = ReflectionUtil.getPropertyDescriptor(model, propertyName);

            getterInvocation = new MethodInvocation<>(propertyDescriptor.getReadMethod(), model);
            setterInvocation = new MethodInvocation<>(propertyDescriptor.getWriteMethod(), model);

            //noinspection unchecked
            type = (Class<T>) propertyDescriptor.getPropertyType();

        } catch (Exception e) {

            throw new ReflectionException(
                    "Unable to bind " + component.getClass().getSimpleName() + " to property '" + propertyName
                            + "' in type " + model.getClass(), e);
        }
    }

    /**
     * Order matters. Validate before touching anything, copy the model value into the component,
     * which ends by attaching the component listener, and only then listen on the model.
     */
    public void bind()
    {
        validate();
        valueToComponent();
        bindComponentToModel();
    }

    /**
     * Detaches the model listener and then the component listener, the reverse of the order in
     * which bind() attaches them.
     */
    public void unbind()
    {
        unbindComponentFromModel();
        unbindModelFromComponent();
    }

    private void bindComponentToModel()
    {
        model.addPropertyChangeListener(propertyName, propertyChangeListener);
    }

    private void unbindComponentFromModel()
    {
        model.removePropertyChangeListener(propertyName, propertyChangeListener);
    }

    // Methods to override
    // ---------------------------------------------------------------------------------------------
    protected abstract void validate();

    protected abstract void bindModelToComponent();

    protected abstract void unbindModelFromComponent();

    protected abstract void reactToModelChanges(T newValue);

    // Changes the value in the model without letting that model change
    // push another value back into the component.
    protected void setValueInModel(T newValue)
    {
        unbindComponentFromModel();
        setterInvocation.invoke(newValue);
        bindComponentToModel();
    }

    public C getComponent()
    {
        return component;
    }

    public Object getModel()
    {
        return model;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public PropertyDescriptor getPropertyDescriptor()
    {
        return propertyDescriptor;
    }

    /**
     * Throws IllegalArgumentException through Guava's checkArgument when expression is false. The
     * message string is built on every call, even when the check passes.
     */
    protected void assertThat(boolean expression, String errorMessage)
    {
        Preconditions.checkArgument(expression,
                "Cannot bind " + getComponent().getClass().getSimpleName() + " to property '" + propertyName
                        + "' in type " + model.getClass() + ".\n" + errorMessage);
    }

    protected Class<T> getType()
    {
        return type;
    }
}
