/*
 * Stand-in for com.jniwrapper.win32.system.Module of the commercial JNIWrapper WinPack library (no registry
 * serves it): a module handle; there is no Windows module here, so the current one is a null handle.
 */
package com.jniwrapper.win32.system;

import com.jniwrapper.win32.Handle;

public class Module extends Handle {

    public static Module getCurrent() {
        return new Module();
    }
}
