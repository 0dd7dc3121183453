/*
 * Common base for wire messages: each one holds a header and the buffer its latest serialize call
 * produced, and subclasses encode or decode their own body.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;

public abstract class EuronextMessage {

    protected final static String LOG_FLD_DELIMITER = "|";

    //Common fields between all different messages
    protected ByteBuffer serializedContent;

    public EuronextHeader header;

    public abstract ByteBuffer serialize(int msgSeqNum);

    public abstract void deSerialize(ByteBuffer content);


}
