/*
 * Base for tradable-change parsers. It decodes a fixed block of three prices and three amounts
 * from the message buffer, and optionally a counted list of extra price-and-amount levels. It
 * fixes the parser type to TradableChanged and keeps the parent's asset-type dispatch. Subclasses
 * therefore implement parseMsg(TradableRegistry) and call parseMessage with lists for it to fill.
 * ignoreOptionsDepth is read once from the global properties when the class loads.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers;

import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.List;

import javolution.text.TypeFormat;

public abstract class TradableChangeMsgParser extends FVMsgParser {

    protected static final boolean ignoreOptionsDepth = GlobalProperties.getInstance().ignoreOptionsDepth();

    private static final int PRICE_FIELD_LENGTH = 7;
    private static final int AMOUNT_FIELD_LENGTH = 9;

    public TradableChangeMsgParser(int msgLength, TradableRegistryImpl[] marketMappings) {
        super(msgLength, marketMappings, ParserType.TradableChanged);
    }

    /**
     * Appends to the caller's lists, so prices and amounts line up by index: entries 0 to 2 are
     * the fixed levels, and any extra levels follow in message order.
     */
    protected void parseMessage(List<Float> prices, List<Integer> amounts, int extraLayersStartIndex,
                                boolean useExtraLayers) {
        // Fields start at byte 9. The three 7-byte prices occupy bytes 9 to 29 and the three
        // 9-byte amounts bytes 30 to 56, so the buffer must hold at least 57 bytes.
        int offset = 9;
        for (int i = 0; i < 3; ++i) {
            String priceStr = new String(this.msgBA, offset, PRICE_FIELD_LENGTH).trim();
            // A blank field becomes 0, so an empty level yields price 0.0 and amount 0 instead of
            // a parse call on an empty string.
            prices.add(priceStr.length() == 0 ? 0.0F : TypeFormat.parseFloat(priceStr));
            offset += PRICE_FIELD_LENGTH;
        }
        for (int i = 0; i < 3; ++i) {
            String amountStr = new String(this.msgBA, offset, AMOUNT_FIELD_LENGTH).trim();
            amounts.add(amountStr.length() == 0 ? 0 : TypeFormat.parseInt(amountStr));
            offset += AMOUNT_FIELD_LENGTH;
        }

        if (useExtraLayers) {
            // The level count is a 2-byte field, and each level after it takes 16 bytes: a 7-byte
            // price then a 9-byte amount. With a count of 2 at index 60, the levels start at 62
            // and 78. Blank fields here go straight to the parse calls, with no default of 0.
            int numOfAdditionalLevels = TypeFormat.parseInt(new String(this.msgBA, extraLayersStartIndex, 2).trim());
            int startIndex = extraLayersStartIndex + 2;
            for (int i = 0; i < numOfAdditionalLevels; ++i) {
                prices.add(TypeFormat.parseFloat(new String(this.msgBA, startIndex, PRICE_FIELD_LENGTH).trim()));
                amounts.add(TypeFormat.parseInt(
                        new String(this.msgBA, startIndex + PRICE_FIELD_LENGTH, AMOUNT_FIELD_LENGTH).trim()));
                startIndex += PRICE_FIELD_LENGTH + AMOUNT_FIELD_LENGTH;
            }
        }
    }

    private static final byte zero = '0';

    /**
     * Same leading-zero stripping as FVMsgParser.extractId. This static method hides that one for
     * calls made through this class.
     */
    public static String extractId(byte[] bytes, int offset, int length) {
        int bytesRead = 0;
        int i = offset;
        while (bytesRead < length) {
            if (bytes[i] != zero) {
                return new String(bytes, i, length - bytesRead);
            }
            ++i;
            ++bytesRead;
        }
        return new String(bytes, offset, length);
    }

}
