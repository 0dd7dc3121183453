/*
 * Checks that PropertyChangeNotificationInterceptor, run around a setter call, fires a change
 * event that reaches a listener registered for all properties of a jgoodies Model. The invocation
 * is built by hand, so the interceptor is the only thing between the call and the real setter.
 */
package com.dorrovan.mmm.utils.bindings;

import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PropertyChangeNotificationInterceptorTest {

    public static class Item extends Model {
        private String text;

        public String getText() {
            return text;
        }

        /**
         * Only sets the field and fires no event, so any change the test records must come from
         * the interceptor.
         */
        public void setText(String text) {
            this.text = text;
        }
    }

    @Test
    public void notifiesListenersRegisteredForAllProperties() throws Throwable {
        final Item item = new Item();
        final List<String> changes = new ArrayList<String>();
        item.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                changes.add(evt.getPropertyName() + "=" + evt.getNewValue());
            }
        });
        final Method setter = Item.class.getMethod("setText", String.class);
        // getMethod and getStaticPart give the setter, getArguments the new value, and proceed
        // runs the real setter on item.
        new PropertyChangeNotificationInterceptor().invoke(new MethodInvocation() {
            public Method getMethod() {
                return setter;
            }

            public Object[] getArguments() {
                return new Object[]{"first"};
            }

            public Object proceed() throws Throwable {
                return setter.invoke(item, "first");
            }

            public Object getThis() {
                return item;
            }

            public AccessibleObject getStaticPart() {
                return setter;
            }
        });
        // Exactly one change, property text with new value first; an empty list would mean no
        // event reached the listener registered without a property name.
        assertEquals("[text=first]", changes.toString());
    }
}
