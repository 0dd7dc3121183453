/*
 * Holds the 10-byte MDP3 message header. deSerialize reads it as five consecutive shorts in the
 * buffer's byte order: message size, block length, template id, schema id and version. Block
 * length and template id go into the inherited length and id fields. copy makes an independent
 * snapshot, so the decoder can keep reusing one instance.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets;

import com.dorrovan.mmm.api.binaryfix.schema.MessageHeader;

import java.nio.ByteBuffer;

public class MDP3MessageHeader extends MessageHeader {
    /**
     * 10 bytes is five shorts of 2 bytes each.
     */
    public static final int LENGTH = 10;

    public short msgSize;

    public short schemaID;
    public short version;

    public MDP3MessageHeader() {}

    public MDP3MessageHeader(int length, int id, short msgSize, short schemaID, short version) {
        super(length, id);
        this.msgSize = msgSize;
        this.schemaID = schemaID;
        this.version = version;
    }

    /**
     * The order of the reads is the wire layout. Each call moves the buffer position forward by 10
     * bytes.
     */
    public void deSerialize(ByteBuffer buffer) {
        this.msgSize = buffer.getShort();
        this.length = buffer.getShort();
        this.id = buffer.getShort();
        this.schemaID = buffer.getShort();
        this.version = buffer.getShort();
    }

    public MDP3MessageHeader copy(){
        return new MDP3MessageHeader(length, id, msgSize, schemaID, version);
    }

    @Override
    public String toString() {
        return "MDP3MessageHeader{" +
                ", msgSize=" + msgSize +
                ", blockLength=" + length +
                ", templateID=" + id +
                ", schemaID=" + schemaID +
                ", version=" + version +
                '}';
    }
}
