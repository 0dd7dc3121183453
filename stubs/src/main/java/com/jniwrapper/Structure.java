/*
 * Stand-in for com.jniwrapper.Structure of the commercial JNIWrapper library (no registry serves it):
 * a C struct whose members, in the order given to init, are laid out back to back (no padding beyond
 * the members a struct declares) as one block of little-endian bytes.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Structure extends Parameter {

    private Parameter[] members = new Parameter[0];

    protected void init(Parameter[] members) {
        this.members = members;
    }

    /** Copies the source's bytes into this structure's members. */
    public void initFrom(Structure source) {
        fromByteArray(source.toByteArray());
    }

    public int getLength() {
        int length = 0;
        for (Parameter member : members) {
            length += member.getLength();
        }
        return length;
    }

    public void write(ByteBuffer buffer) {
        for (Parameter member : members) {
            member.write(buffer);
        }
    }

    public void read(ByteBuffer buffer) {
        for (Parameter member : members) {
            member.read(buffer);
        }
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(toByteArray(), ((Structure) o).toByteArray());
    }

    public int hashCode() {
        return Arrays.hashCode(toByteArray());
    }
}
