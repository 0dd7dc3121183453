/*
 * Stand-in for com.jniwrapper.ComplexArray of the commercial JNIWrapper library (no registry serves it):
 * a C array of structures laid out back to back. Elements are clones of the prototype, made when first used.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ComplexArray extends Parameter {

    private final Parameter prototype;
    private final Parameter[] elements;

    public ComplexArray(Parameter prototype, int count) {
        this.prototype = prototype;
        this.elements = new Parameter[count];
    }

    public Parameter getElement(int index) {
        if (elements[index] == null) {
            elements[index] = (Parameter) prototype.clone();
        }
        return elements[index];
    }

    public void setElement(int index, Parameter element) {
        elements[index] = element;
    }

    public int getLength() {
        return elements.length * prototype.getLength();
    }

    public void write(ByteBuffer buffer) {
        for (Parameter element : elements) {
            (element != null ? element : prototype).write(buffer);
        }
    }

    public void read(ByteBuffer buffer) {
        for (int i = 0; i < elements.length; i++) {
            getElement(i).read(buffer);
        }
    }

    public String toString() {
        for (int i = 0; i < elements.length; i++) {
            getElement(i);
        }
        return Arrays.toString(elements);
    }
}
