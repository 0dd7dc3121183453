/*
 * Stand-in for com.jniwrapper.Callback of the commercial JNIWrapper library (no registry serves it):
 * a Java function handed to native code. No native code calls it here; in a structure it takes a pointer's width.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public abstract class Callback extends Parameter {

    private Parameter[] arguments = new Parameter[0];
    private Parameter returnValue;

    protected void init(Parameter[] arguments, Parameter returnValue) {
        this.arguments = arguments;
        this.returnValue = returnValue;
    }

    public abstract void callback();

    public int getLength() {
        return Pointer.SIZE;
    }

    public void write(ByteBuffer buffer) {
        buffer.put(new byte[Pointer.SIZE]);
    }

    public void read(ByteBuffer buffer) {
        buffer.position(buffer.position() + Pointer.SIZE);
    }
}
