/*
 * Stand-in for com.jniwrapper.Library of the commercial JNIWrapper library (no registry serves it).
 * The DLLs cannot be loaded here: loading by name always succeeds and hands out stand-in Functions.
 */
package com.jniwrapper;

import org.apache.log4j.Logger;

public class Library {

    private static final Logger log = Logger.getLogger(Library.class);

    public Library(String name) {
        log.info("native library " + name + " (stand-in) loaded");
    }

    public Function getFunction(String functionName) {
        return new Function(functionName);
    }

    public Function getFunction(String functionName, Class[] paramTypes) {
        return getFunction(functionName);
    }
}
