/*
 * Holds an equilibrium price update for one order book, with available bid and ask quantities and
 * a price, plus any trailing bytes kept raw in extraFields. It is decoded from the binary feed,
 * logged and copied.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHEquilibriumPriceUpdateMessage extends ITCHMessage
{
    public int orderBookId;

    public long availableBidQty;
    public long availableAskQty;

    public int price;

    /**
     * Stays null when a fresh message has no bytes past the fixed fields.
     */
    public char[] extraFields;

    public ITCHEquilibriumPriceUpdateMessage()
    {
        msgType = ITCHMessageTypes.EquilibriumPriceUpdate.getId();
    }

    /**
     * The fixed part is 28 bytes: int nanoseconds, int orderBookId, long availableBidQty, long
     * availableAskQty and int price.
     */
    @Override
    public void deSerialize(ByteBuffer content)
    {
        nanoseconds = content.getInt();
        orderBookId = content.getInt();
        availableBidQty = content.getLong();
        availableAskQty = content.getLong();
        price = content.getInt();

        // Whatever follows is copied byte by byte into chars, e.g. 4 trailing bytes give a 4-char
        // extraFields. Without trailing bytes the field keeps its previous value.
        if (content.hasRemaining())
        {
            extraFields = new char[content.remaining()];
            for (int i=0; i<extraFields.length; i++)
            {
                extraFields[i] = (char)content.get();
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
        str.append("orderBookId=");
        str.append(orderBookId);
        str.append(LOG_FLD_DELIMITER);
        str.append("availableBidQty=");
        str.append(availableBidQty);
        str.append(LOG_FLD_DELIMITER);
        str.append("availableAskQty=");
        str.append(availableAskQty);
        str.append(LOG_FLD_DELIMITER);
        str.append("price=");
        str.append(price);
        str.append(LOG_FLD_DELIMITER);
        str.append("extraFields=");
        // StringBuilder.append with a null char array throws NullPointerException, so a missing
        // extraFields prints as an empty value.
        if (extraFields != null)
        {
            str.append(extraFields);
        }
        str.append(LOG_FLD_DELIMITER);

        return str.toString();
    }

    @Override
    public ITCHMessage copy()
    {
        ITCHEquilibriumPriceUpdateMessage message = new ITCHEquilibriumPriceUpdateMessage();

        ITCHMessage.copy(this, message);

        message.orderBookId = orderBookId;
        message.availableBidQty = availableBidQty;
        message.availableAskQty = availableAskQty;
        message.price = price;
        message.extraFields = extraFields == null ? null : Arrays.copyOf(extraFields, extraFields.length);

        return message;
    }
}

/*
            +++++++++++++++++++++++++++++
            Equilibrium Price Update
            +++++++++++++++++++++++++++++
     */
