/*
 * Decodes a 12-byte order acknowledgement body, an 8-byte order id and then a 4-byte client order
 * id, and prints them as pipe-delimited name=value pairs.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;

public class EuronextOrderAck extends EuronextResponse {

    public long orderID;
    public int clOrdID;

    @Override
    public void deSerialize(ByteBuffer content) {
        this.orderID = content.getLong();
        this.clOrdID = content.getInt();
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("OrderAck: ");
        str.append("orderID=");
        str.append(orderID);
        str.append(LOG_FLD_DELIMITER);
        str.append("clOrdID=");
        str.append(clOrdID);
        str.append(LOG_FLD_DELIMITER);
        return str.toString();
    }
}
