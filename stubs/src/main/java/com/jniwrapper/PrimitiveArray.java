/*
 * Stand-in for com.jniwrapper.PrimitiveArray of the commercial JNIWrapper library (no registry serves it):
 * a C array of primitive values of one parameter type, laid out back to back.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class PrimitiveArray extends Parameter {

    private final Parameter[] elements;

    public PrimitiveArray(Class elementType, int count) {
        elements = new Parameter[count];
        try {
            for (int i = 0; i < count; i++) {
                elements[i] = (Parameter) elementType.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(elementType.getName(), e);
        }
    }

    /** Copies the value into the element at index. */
    public void setElement(int index, Parameter value) {
        elements[index].fromByteArray(value.toByteArray());
    }

    public int getLength() {
        int length = 0;
        for (Parameter element : elements) {
            length += element.getLength();
        }
        return length;
    }

    public void write(ByteBuffer buffer) {
        for (Parameter element : elements) {
            element.write(buffer);
        }
    }

    public void read(ByteBuffer buffer) {
        for (Parameter element : elements) {
            element.read(buffer);
        }
    }

    public String toString() {
        return Arrays.toString(elements);
    }
}
