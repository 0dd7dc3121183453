/*
 * Guice module that makes setters of @UIBindable classes fire property change events. configure
 * attaches a single PropertyChangeNotificationInterceptor to every method the setterMethods
 * matcher accepts on those classes.
 */
package com.dorrovan.mmm.utils.bindings;

import com.dalrolio.capital.model.annotations.NoEvents;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.google.inject.AbstractModule;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.matcher.Matchers;

import java.lang.reflect.Method;

public class UIBindingModule extends AbstractModule {

    @Override
    protected void configure() {
        final PropertyChangeNotificationInterceptor methodInterceptor = new PropertyChangeNotificationInterceptor();
        // setterMethods is declared below, but field initializers run at construction, before
        // Guice calls configure, so it is already set here.
        bindInterceptor(Matchers.annotatedWith(UIBindable.class), setterMethods, methodInterceptor);
    }

    private final AbstractMatcher<Method> setterMethods = new AbstractMatcher<Method>() {
        @Override
        public boolean matches(final Method method) {
            // Accepts one-argument methods whose names start with "set" and that lack @NoEvents.
            // For example, setPrice(double) matches, but setRange(int, int) does not.
            return method.getParameterTypes().length == 1
                    && method.getName().startsWith("set")
                    && !method.isAnnotationPresent(NoEvents.class);
        }
    };

}
