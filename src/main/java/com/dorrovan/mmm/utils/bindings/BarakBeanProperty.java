package com.dorrovan.mmm.utils.bindings;

import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.PropertyHelper;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.PropertyStateListener;

/**
 * A bean property typed by its value type V and bean type S, so it can be given to a table
 * binding of S. Reads, writes and change events go through a {@link BeanProperty} of the name.
 *
 * @param <V> the value type
 * @param <S> the bean type
 */
public class BarakBeanProperty<V, S> extends PropertyHelper<S, V> {

    private final BeanProperty<S, V> property;

    /**
     * Re-fires each inner event with this property as its source, so bindings listening here get
     * events from their own property.
     */
    private final PropertyStateListener forwarder = new PropertyStateListener() {
        public void propertyStateChanged(PropertyStateEvent pse) {
            // isWriteable is passed as true only with a writeability change, never with a change
            // to the value alone.
            firePropertyStateChange(new PropertyStateEvent(BarakBeanProperty.this, pse.getSourceObject(),
                    pse.getValueChanged(), pse.getOldValue(), pse.getNewValue(),
                    pse.getWriteableChanged(), pse.getWriteableChanged() && pse.isWriteable()));
        }
    };

    private BarakBeanProperty(String propertyName) {
        // The property is resolved by name on each bean when it is used, so any bean that has it
        // works.
        this.property = BeanProperty.create(propertyName);
    }

    /**
     * beanClass and valueType serve only to infer S and V; they are not checked against the bean.
     */
    public static <V, S> BarakBeanProperty<V, S> create(Class<?> beanClass, String propertyName, Class<V> valueType) {
        return new BarakBeanProperty<V, S>(propertyName);
    }

    public static <V, S> BarakBeanProperty<V, S> property(Class<S> beanClass, String propertyName, Class<V> valueType) {
        return new BarakBeanProperty<V, S>(propertyName);
    }

    @Override
    public Class<? extends V> getWriteType(S source) {
        return property.getWriteType(source);
    }

    @Override
    public V getValue(S source) {
        return property.getValue(source);
    }

    @Override
    public void setValue(S source, V value) {
        property.setValue(source, value);
    }

    @Override
    public boolean isReadable(S source) {
        return property.isReadable(source);
    }

    @Override
    public boolean isWriteable(S source) {
        return property.isWriteable(source);
    }

    /**
     * PropertyHelper calls this when listening on a source begins; one forwarder serves every
     * source, since each event carries its source object.
     */
    @Override
    protected void listeningStarted(S source) {
        property.addPropertyStateListener(source, forwarder);
    }

    @Override
    protected void listeningStopped(S source) {
        property.removePropertyStateListener(source, forwarder);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + property + "]";
    }
}
