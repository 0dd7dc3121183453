package com.dorrovan.mmm.utils.bindings;

import com.dalrolio.capital.util.ReflectionException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.google.common.base.Objects;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.StringUtils;

/**
 * This class is responsible for broadcasting change events
 * from the setters of any bindable class to the model's listeners.
 */
public class PropertyChangeNotificationInterceptor implements MethodInterceptor {

    @Override
    public Object invoke(final MethodInvocation invocation) throws Throwable {
        final Model model = (Model) invocation.getThis();
        // Drops the "set" prefix: setLastPrice maps to property "lastPrice".
        final String propertyName = StringUtils.uncapitalize(invocation.getMethod().getName().substring(3));
        final PropertyDescriptor propertyDescriptor = ReflectionUtil.getPropertyDescriptor(model, propertyName);
        final Method readMethod = propertyDescriptor.getReadMethod();
        if (readMethod == null) {
            throw new ReflectionException("Can't resolve read method for property '" + propertyName + "' in type "
                    + invocation.getThis().getClass());
        }
        // The old value must be read before proceed() changes it.
        final Object oldValue = ReflectionUtil.invokeMethod(readMethod, model);
        final Object newValue = invocation.getArguments()[0];
        final Object returnedValue = invocation.proceed(); // Proceed with the actual method invocation
        // Compared with null-safe equals, so setting an equal value fires nothing.
        if (!Objects.equal(oldValue, newValue)) { // Notify only if the value actually changed
            fireEvent(model, propertyName, oldValue, newValue); // Broadcast a notification for the change
        }
        return returnedValue;
    }

    private void fireEvent(final Model model, final String propertyName, final Object oldValue, final Object newValue) {
        // Checks all listeners, then notifies the general ones and those registered for this property name. It
        // bypasses BeanChangeSupport, so listeners added through ListenableBean are not reached.
        if (model.getPropertyChangeListeners().length > 0) {
            final PropertyChangeEvent event = new PropertyChangeEvent(model, propertyName, oldValue, newValue);
            for (final PropertyChangeListener listener : model.getPropertyChangeListeners()) {
                if (!(listener instanceof PropertyChangeListenerProxy)) {
                    listener.propertyChange(event);
                }
            }
            for (final PropertyChangeListener listener : model.getPropertyChangeListeners(propertyName)) {
                listener.propertyChange(event);
            }
        }
    }
}
