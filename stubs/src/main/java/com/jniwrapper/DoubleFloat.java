/*
 * Stand-in for com.jniwrapper.DoubleFloat of the commercial JNIWrapper library (no registry serves it): a C double.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DoubleFloat extends Parameter {

    private double value;

    public DoubleFloat() {
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getLength() {
        return 8;
    }

    public void write(ByteBuffer buffer) {
        ByteOrder order = buffer.order();
        buffer.order(ByteOrder.LITTLE_ENDIAN).putDouble(value).order(order);
    }

    public void read(ByteBuffer buffer) {
        ByteOrder order = buffer.order();
        value = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
        buffer.order(order);
    }
}
