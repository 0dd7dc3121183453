/*
 * Decodes the fixed 5-byte header that precedes each feed message: a 2-character message type, a
 * 2-character information type and a market-type byte. The information type selects the options or
 * futures layout in the message classes, and together with the message type it gives the body
 * size.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.PlatformEnvironment;

public class KoreaFeedHeaderMessage {
    /**
     * Header width in bytes, matching the positions read in setHeadMessage.
     */
    public static int length = 5;
    private KoreaFeedMessageType marketMessageType;
    private String informationType;
    private byte marketType;

    public void setHeadMessage(byte[] message) {
        try {
            marketMessageType = KoreaFeedMessageType.valueOf(new String(message, 0, 2));
            informationType = new String(message, 2, 2);
            marketType = message[4];
        } catch (IllegalArgumentException e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("error in parse head Message:" + new String(message), ExceptionSeverity.error, e));
        }
    }

    public KoreaFeedMessageType getDataType() {
        return marketMessageType;
    }

    public byte getMarketType() {
        return marketType;
    }

    public String getInformationType() {
        return informationType;
    }

    /**
     * Requires a parsed header; a null informationType throws here.
     */
    public boolean isInformationTypeKospi200IndexOptions() {
        return informationType.equals("03");
    }

    public static boolean isInformationTypeKospi200IndexOptions(String informationType) {
        return informationType.equals("03");
    }

    public boolean isInformationTypeKospi200IndexFutures() {
        return informationType.equals("01");
    }

    public static boolean isInformationTypeKospi200IndexFutures(String informationType) {
        return informationType.equals("01");
    }

    public int getMessageSize() {
        return getDataType().getMessageSizeByInformationType(getInformationType());
    }

    @Override
    public String toString() {
        return "KoreaMarketHeadMessage{" +
                "dataType=" + marketMessageType +
                ", informationType='" + informationType + '\'' +
                ", marketType='" + marketType + '\'' +
                '}';
    }
}
