/*
 * Holds one trading-information record from the Korea feed: date, producing time, data category,
 * commodity, options category, trader type, bid and ask volumes and values, and end-of-text text.
 * As a KoreaFeedMessage it is handed a raw byte buffer with an offset and a header object through
 * setMessage, and later a feed handler and a snapshot flag through process. Callers read the
 * fields through the getters; there are no setters, so only code inside this class assigns them.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaCommodityId;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaDataCategory;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaTradersType;

import org.apache.log4j.Logger;

public class KoreaFeedTradingInformationMessage implements KoreaFeedMessage {
    /**
     * One static log4j logger shared by every instance of this message type.
     */
    private static Logger log = Logger.getLogger(KoreaFeedTradingInformationMessage.class);

    private String date;
    private String producingTime;
    private KoreaDataCategory dataCategory;
    private KoreaCommodityId koreaCommodityID;
    private String optionsCategory;
    private KoreaTradersType traderType;
    /**
     * The volumes and values are boxed Doubles, so a getter returns null until the field is
     * assigned, and unboxing that result into a double throws NullPointerException.
     */
    private Double bidVolume;
    private Double askVolume;
    private Double bidValue;
    private Double askValue;
    /**
     * endOfText has no getter; it is visible only through toString.
     */
    private String endOfText;

    /**
     * Receives the whole feed buffer, the offset where this message's body begins inside it, and
     * the header message object.
     */
    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {

    }

    /**
     * The snapshot flag is passed by the caller alongside the handler.
     */
    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {

    }

    public String getDate() {
        return date;
    }

    public String getProducingTime() {
        return producingTime;
    }

    public KoreaDataCategory getDataCategory() {
        return dataCategory;
    }

    /**
     * The getter name differs from the field koreaCommodityID.
     */
    public KoreaCommodityId getCommodityID() {
        return koreaCommodityID;
    }

    public String getOptionsCategory() {
        return optionsCategory;
    }

    public KoreaTradersType getTraderType() {
        return traderType;
    }

    public Double getBidVolume() {
        return bidVolume;
    }

    public Double getAskVolume() {
        return askVolume;
    }

    public Double getBidValue() {
        return bidValue;
    }

    public Double getAskValue() {
        return askValue;
    }

    @Override
    public String toString() {
        // String concatenation prints any unassigned field as the text null, so toString never
        // throws on missing values.
        return "MarketTradaingInformationMessage{" +
                "date='" + date + '\'' +
                ", producingTime='" + producingTime + '\'' +
                ", dataCategory=" + dataCategory +
                ", koreaCommodityID=" + koreaCommodityID +
                ", optionsCategory='" + optionsCategory + '\'' +
                ", traderType=" + traderType +
                ", bidVolume=" + bidVolume +
                ", askVolume=" + askVolume +
                ", bidValue=" + bidValue +
                ", askValue=" + askValue +
                ", endOfText='" + endOfText + '\'' +
                '}';
    }
}
