/*
 * Base for parsers whose message carries an asset-type byte that selects a tradable registry from
 * an array indexed by that byte. The final parseMsg reads the byte at assetTypeIndex from the
 * shared message buffer and passes it to parseByAssetType. That method checks the bounds and calls
 * the subclass hook only when the selected registry is non-null. extractId is a static helper that
 * strips leading '0' characters from a fixed-width id field.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers;

import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;

public abstract class FVMsgParser extends K300MsgParser {

    protected final transient TradableRegistryImpl [] marketMappings;
    @SuppressWarnings("ConstantNamingConvention")
    public final transient int assetTypeIndex;

    private static final byte zero = '0';

    public FVMsgParser(int msgLength, TradableRegistryImpl[] marketMappings, ParserType parserType) {
        // Defaults assetTypeIndex to 0, so the first byte of the message buffer picks the
        // registry.
        this(msgLength, marketMappings, 0, parserType);
    }

    public FVMsgParser(int msgLength, TradableRegistryImpl [] marketMappings, int assetTypeIndex, ParserType parserType) {
        super(msgLength, parserType);
        this.marketMappings = marketMappings;
        this.assetTypeIndex = assetTypeIndex;
    }

    @Override
    public final void parseMsg() {
        // The raw byte value is the array index: a byte holding the ASCII digit '1' (49) selects
        // element 49, not element 1.
        byte assetType = this.msgBA[this.assetTypeIndex];
        parseByAssetType(assetType);
    }

    protected void parseByAssetType(byte assetType) {
        if (assetType < 0 || assetType >= this.marketMappings.length) {
            return;
        }
        TradableRegistryImpl market = this.marketMappings[assetType];
        if (market != null) {
            parseMsg(market);
        }
    }

    protected abstract void parseMsg(TradableRegistry tradableRegistry);

    /**
     * Skips leading '0' bytes and returns the rest of the field, so "00123" with length 5 gives
     * "123". If every byte is '0', the loop runs out and the whole field, such as "00000", is
     * returned rather than an empty string.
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
