package com.dorrovan.mmm.utils.bindings;

import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class to manage property change support of listenable model objects.
 */
public class BeanChangeSupport {

    /**
     * Singleton instance.
     */
    private static final BeanChangeSupport instance = new BeanChangeSupport();

    /**
     * Keyed by identity hash, so beans that are equal but not identical get separate listener
     * sets. Entries are never removed, which keeps every bean added here reachable. The map is
     * unsynchronized.
     */
    private final Map<Integer, PropertyChangeSupport> changeSupportMap = new HashMap<Integer, PropertyChangeSupport>();

    /**
     * Gets the singleton instance.
     *
     * @return the BeanChangeSupport instance.
     */
    public static BeanChangeSupport getInstance() {
        return instance;
    }
    
    /**
     * Adds a property change listener to a listenable model.
     */
    public void addListener(final Object bean, final PropertyChangeListener listener) {
        getChangeSupport(bean).addPropertyChangeListener(listener);
    }

    /**
     * Removes a property change listener from a listenable model.
     */
    public void removeListener(final Object bean, final PropertyChangeListener listener) {
        getChangeSupport(bean).removePropertyChangeListener(listener);
    }

    /**
     * Notifies a change event on a model.
     */
    public void firePropertyChanged(final Model bean, final String propertyName, final Object oldValue, final Object newValue) {
        // Goes through the same identity map, so only listeners added through this class for the
        // same bean instance receive the event.
        getChangeSupport(bean).firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Lazily creates one PropertyChangeSupport per bean identity with the bean as event source.
     */
    private PropertyChangeSupport getChangeSupport(final Object bean) {
        final int hashcode = System.identityHashCode(bean);
        PropertyChangeSupport changeSupport = changeSupportMap.get(hashcode);
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(bean);
            changeSupportMap.put(hashcode, changeSupport);
        }
        return changeSupport;
    }
}
