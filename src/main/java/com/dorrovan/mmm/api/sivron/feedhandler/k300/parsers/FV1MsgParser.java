/*
 * Routes each message by its asset-type byte to a registry and a tradable type, taken from two
 * arrays indexed by that same byte. parseByAssetType replaces the parent's dispatch and calls the
 * two-argument parseMsg hook. The inherited one-argument hook throws, so subclasses implement only
 * the two-argument form.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers;

import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradableType;

public abstract class FV1MsgParser extends FVMsgParser {

    private final TradableType [] tradableTypeMapping;

    public FV1MsgParser(int msgLength, TradableRegistryImpl [] marketMappings, TradableType [] tradableTypeMapping,
                        ParserType parserType) {
        super(msgLength, marketMappings, parserType);
        this.tradableTypeMapping = tradableTypeMapping;
    }

    @Override
    protected void parseByAssetType(byte assetType) {
        // Checks the byte against both arrays, since their lengths may differ; a negative or
        // out-of-range byte drops the message without error.
        if (assetType < 0 || assetType >= this.marketMappings.length
                || assetType >= this.tradableTypeMapping.length) {
            return;
        }
        TradableRegistryImpl market = this.marketMappings[assetType];
        TradableType tradableType = this.tradableTypeMapping[assetType];
        // Only a null registry skips parsing; a null tradable type is still passed on to the hook.
        if (market != null) {
            parseMsg(market, tradableType);
        }
    }

    @Override
    protected void parseMsg(TradableRegistry tradableRegistry) {
        throw new UnsupportedOperationException();
    }

    protected abstract void parseMsg(TradableRegistry tradableRegistry, TradableType tradableType);

}
