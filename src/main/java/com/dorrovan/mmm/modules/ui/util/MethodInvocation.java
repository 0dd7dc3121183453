/*
 * Wraps a reflective method call together with its target and arguments so it can run as a
 * Runnable or be submitted as a Callable; every path goes through ReflectionUtil.invokeMethod.
 */
package com.dorrovan.mmm.modules.ui.util;

import com.dalrolio.capital.util.ReflectionUtil;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class MethodInvocation<T> implements Runnable, Callable<T> {
    private final Method method;
    private final Object instance;
    private final Object[] params;

    public MethodInvocation(Method method, Object instance, Object... params) {
        if (method != null) {
            // Access checks are switched off up front so non-public methods can be invoked later;
            // a null method is stored as it is.
            method.setAccessible(true);
        }
        this.method = method;
        this.instance = instance;
        this.params = params;
    }

    public void run() {
        invoke();
    }

    public T call() throws Exception {
        return invoke();
    }

    public T invoke() {
        return (T) ReflectionUtil.invokeMethod(method, instance, params);
    }

    /**
     * This overload ignores the stored arguments and passes the ones given here.
     */
    public T invoke(Object... params) {
        return (T) ReflectionUtil.invokeMethod(method, instance, params);
    }
}
