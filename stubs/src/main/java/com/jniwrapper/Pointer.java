/*
 * Stand-in for com.jniwrapper.Pointer of the commercial JNIWrapper library (no registry serves it).
 * There is no native memory here: a Pointer simply refers to its parameter (made from the given type when
 * first asked for), and within a structure's bytes it takes the platform pointer width, written as null.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public class Pointer extends Parameter {

    static final int SIZE = "32".equals(System.getProperty("sun.arch.data.model")) ? 4 : 8;

    private Parameter referenced;
    private Class type;

    public Pointer(Parameter referenced) {
        this.referenced = referenced;
    }

    public Pointer(Class type) {
        this.type = type;
    }

    public Parameter getReferencedObject() {
        if (referenced == null && type != null) {
            try {
                referenced = (Parameter) type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type.getName(), e);
            }
        }
        return referenced;
    }

    public int getLength() {
        return SIZE;
    }

    public void write(ByteBuffer buffer) {
        buffer.put(new byte[SIZE]);
    }

    public void read(ByteBuffer buffer) {
        buffer.position(buffer.position() + SIZE);
    }

    public String toString() {
        return "Pointer{" + referenced + "}";
    }

    /**
     * Stand-in for com.jniwrapper.Pointer.Void: an untyped address (void *), held as a pointer-wide number.
     */
    public static class Void extends IntegerParameter {

        public Void() {
            this(0);
        }

        public Void(long address) {
            super(SIZE, false, address);
        }

        /**
         * With no native memory behind the address, the typed pointer keeps referring to its own
         * parameter, which therefore stands for the data the address would point at.
         */
        public void castTo(Pointer pointer) {
        }
    }
}
