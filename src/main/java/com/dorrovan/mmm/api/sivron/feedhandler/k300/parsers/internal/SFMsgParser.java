/*
 * Turns an SF message buffer into one text line and passes it to SivronFixDataParser, together
 * with the markets manager and options fix-data manager given at construction. The parser is
 * tagged FixData and reports itself as internal.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.internal;

import com.dorrovan.mmm.api.sivron.feedhandler.fixdata.SivronFixDataParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.K300MsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.fixdata.K300OptionFixDataManager;
import com.dorrovan.mmm.model.markets.MarketsManager;

public class SFMsgParser extends K300MsgParser {

    private final MarketsManager marketsManager;
    private final K300OptionFixDataManager optionsFixDataManager;

    public SFMsgParser(MarketsManager marketsManager, K300OptionFixDataManager optionsFixDataManager) {
        // 283 gives a 281-byte buffer.
        super(283, ParserType.FixData);
        this.marketsManager = marketsManager;
        this.optionsFixDataManager = optionsFixDataManager;
    }

    @Override
    public void parseMsg() {
        // Decodes the whole buffer with the platform default charset and without trimming, so
        // fixed-width padding stays in the line.
        String buffer = new String(this.msgBA);
        SivronFixDataParser.parseFixDataSingleLine(this.marketsManager, this.optionsFixDataManager, buffer, null);
    }

    @Override
    public boolean isInternalMessage() {
        return true;
    }
}
