package com.dorrovan.mmm.api.mx.feedHandler.parsers.factories;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MXHSVPlayerFixedDataParser;

/**
 * Player variant: fixed data comes from the recording, read by MXHSVPlayerFixedDataParser.
 */
public class MXHSVPlayerParserFactory extends MXHSVParserFactory {

    @Override
    public AbstractFixedDataParser createFixedDataParser() {
        // The feed handler is passed for both arguments; the snapshot and delta parsers are
        // inherited unchanged.
        return new MXHSVPlayerFixedDataParser(feedHandler, feedHandler);
    }
}
