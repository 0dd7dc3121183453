/*
 * Field holding a short array whose toString lists the elements, such as name=[1, 2, 3], instead
 * of the array's identity.
 */
package com.dorrovan.mmm.api.binaryfix.data;

import java.util.Arrays;

public class ShortArrayField extends Field<short[]>{
    public ShortArrayField(int key, int length, short[] value) {
        super(key, length, value);
    }

    @Override
    public String toString(String name) {
        return name + "=" + (value!=null ? Arrays.toString(value) : "null");
    }
}
