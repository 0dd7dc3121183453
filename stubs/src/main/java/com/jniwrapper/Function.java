/*
 * Stand-in for com.jniwrapper.Function of the commercial JNIWrapper library (no registry serves it).
 * The native functions (Omnet API, user32, the agent's and the solver's DLLs) cannot run here: a call is
 * logged with the function's name, writes a status of 0 into the return parameter and leaves the others as they are.
 */
package com.jniwrapper;

import org.apache.log4j.Logger;

public class Function {

    private static final Logger log = Logger.getLogger(Function.class);

    private final String name;
    private byte callingConvention;

    Function(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCallingConvention(byte callingConvention) {
        this.callingConvention = callingConvention;
    }

    public long invoke(Parameter returnValue, Parameter... parameters) {
        log.debug("native call " + name + " (stand-in, " + parameters.length + " parameters)");
        if (returnValue != null) {
            returnValue.fromByteArray(new byte[returnValue.getLength()]);
        }
        return 0;
    }
}
