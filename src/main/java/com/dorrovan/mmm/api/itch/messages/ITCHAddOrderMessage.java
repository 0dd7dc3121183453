/*
 * Holds one add-order message and converts it between the binary feed layout, a comma-separated
 * text line, a pipe-delimited log string and a copy. The order fields come from
 * ITCHOrderBookMessage, and the type passed to the constructor decides whether deSerialize also
 * reads a participant id.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHAddOrderMessage extends ITCHOrderBookMessage
{
    public ITCHAddOrderMessage(ITCHMessageTypes type)
    {
        msgType = type.getId();
    }


    /**
     * Reads in order: int nanoseconds, long orderId, int orderBookId, one side byte, int
     * orderBookPosition, long quantity, int price, short orderAttributes and one skipped byte, 36
     * bytes before any participant id.
     */
    @Override
    public void deSerialize(ByteBuffer content)
    {
        nanoseconds= content.getInt();
        orderId= content.getLong();
        orderBookId= content.getInt();
        side= (char) content.get();
        orderBookPosition= content.getInt();
        quantity= content.getLong();
        price= content.getInt();
        orderAttributes= content.getShort();
        content.get(); //dummy byte

        // Only the AddOrderMPID type carries the participant id, one byte per char, and the
        // existing length of participantId sets how many bytes are read.
        if (msgType == ITCHMessageTypes.AddOrderMPID.getId())
        {
            for (int i=0; i<participantId.length; i++)
            {
                participantId[i]=(char)content.get();
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();

        str.append(super.toString());

        str.append("nanoseconds=");
        str.append(nanoseconds);
        str.append(LOG_FLD_DELIMITER);
        str.append("orderId=");
        str.append(orderId);
        str.append(LOG_FLD_DELIMITER);
        str.append("orderBookId=");
        str.append(orderBookId);
        str.append(LOG_FLD_DELIMITER);
        str.append("side=");
        str.append(side);
        str.append(LOG_FLD_DELIMITER);
        str.append("orderBookPosition=");
        str.append(orderBookPosition);
        str.append(LOG_FLD_DELIMITER);
        str.append("quantity=");
        str.append(quantity);
        str.append(LOG_FLD_DELIMITER);
        str.append("price=");
        str.append(price);
        str.append(LOG_FLD_DELIMITER);
        str.append("orderAttributes=");
        str.append(orderAttributes);
        str.append(LOG_FLD_DELIMITER);
        str.append("participantId=");
        str.append(participantId);
        str.append(LOG_FLD_DELIMITER);

        return str.toString();
    }

    /**
     * Rebuilding through getByType makes the constructor set the same type, and participantId gets
     * its own array so later changes to one message do not reach the other.
     */
    @Override
    public ITCHMessage copy()
    {
        ITCHAddOrderMessage message = new ITCHAddOrderMessage(ITCHMessageTypes.getByType(msgType));

        ITCHMessage.copy(this, message);

        message.orderId = orderId;
        message.orderBookId = orderBookId;
        message.side = side;
        message.orderBookPosition = orderBookPosition;
        message.quantity = quantity;
        message.price = price;
        message.orderAttributes = orderAttributes;
        message.participantId = Arrays.copyOf(participantId, participantId.length);

        return message;
    }

    /**
     * Expects at least six comma-separated fields in the order orderId, orderBookId, side,
     * quantity, price, orderAttributes; fewer throws ArrayIndexOutOfBoundsException and a
     * non-numeric field throws NumberFormatException. Only the first char of the side field is
     * kept.
     */
    @Override
    public void deSerialize(String line)
    {
        String[] split = line.split(",");

        orderId = Long.parseLong(split[0]);
        orderBookId = Integer.parseInt(split[1]);
        side = split[2].charAt(0);
        quantity = Long.parseLong(split[3]);
        price = Integer.parseInt(split[4]);
        orderAttributes = Short.parseShort(split[5]);
    }

    /**
     * For type char T, orderId 7, orderBookId 5, side B, quantity 100, price 250 and attributes 0
     * the result is T7,5,B,100,250,0; nanoseconds, orderBookPosition and participantId are not
     * written.
     */
    @Override
    public String toInternalMessageString()
    {
        StringBuilder str = new StringBuilder();

        str.append(super.toInternalMessageString());

        str.append(orderId);
        str.append(INTERNAL_MSG_DELIMITER);
        str.append(orderBookId);
        str.append(INTERNAL_MSG_DELIMITER);
        str.append(side);
        str.append(INTERNAL_MSG_DELIMITER);
        str.append(quantity);
        str.append(INTERNAL_MSG_DELIMITER);
        str.append(price);
        str.append(INTERNAL_MSG_DELIMITER);
        str.append(orderAttributes);

        return str.toString();
    }
}

/*
            +++++++++++++
            Add Order
            +++++++++++++
*/
