/*
 * Holds a process-wide pair of Guice injectors behind static accessors. initialize must run before
 * the other static methods, because they all read the instance field that it sets. It builds one
 * injector from every module and a second one from the same modules, minus any whose class simple
 * name is UIBindingModule. getNonInterceptingInstance resolves from the second injector; the other
 * accessors use the first.
 */
package com.dalrolio.capital.util;

import com.google.common.collect.Sets;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.Set;

public class Injection {

    private static Injection instance;
    private final Injector injector;
    private Injector nonInterceptingInjector;

    public Injection(Injector injector) {
        this.injector = injector;
    }

    public static Injection getInstance() {
        return instance;
    }

    public static synchronized void initialize(Iterable<Module> modules) {
        instance = new Injection(Guice.createInjector(modules));

        Set<Module> nonInterceptingModules = Sets.newHashSet();
        // The match is on the simple name only, so a module class with that name in any package is
        // left out. modules is iterated twice, once by Guice and once here, so it must be
        // re-iterable.
        for (Module module : modules) {
            if (!module.getClass().getSimpleName().equals("UIBindingModule"))
                nonInterceptingModules.add(module);
        }
        instance.nonInterceptingInjector = Guice.createInjector(nonInterceptingModules);
    }

    public static <T> T getInstance(Class<T> type) {
        return instance.injector.getInstance(type);
    }

    public static void injectMembers(Object object) {
        instance.injector.injectMembers(object);
    }

    public static Injector getInjector() {
        return instance.injector;
    }

    public static <T> T getNonInterceptingInstance(Class<T> type) {
        return instance.nonInterceptingInjector.getInstance(type);
    }

}
