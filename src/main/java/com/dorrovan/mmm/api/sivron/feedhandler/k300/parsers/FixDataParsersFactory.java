/*
 * Supplies the parsers for the fix-data message kinds FA, FB, VA, VB, VI and SF in two variants.
 * One variant returns parsers that interpret nothing, and the other returns parsers that process
 * the message content. Callers pick a variant and call its create methods, one per message kind.
 * skipFixData is a shared instance of the skipping variant. For FA, FB, VA, VB and VI, both
 * variants pass the same message length, so for those kinds the buffer size does not depend on
 * which variant is chosen.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers;

import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.internal.SFMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.FAMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.FBMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.fixdata.K300OptionFixDataManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VAMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VBMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks.VIMsgParser;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

/**
 * Factory used to create {@link K300MsgParser} of FixData messages types (FA, VA, VB, VI, SF, FB).
 *
 */
public interface FixDataParsersFactory {

    /**
     * Shared instance of the skipping variant; it holds no state, so one instance can serve every
     * caller.
     */
    FixDataParsersFactory skipFixData = new SkipFixDataParsersFacotry();

    /**
     * Every method returns a plain K300MsgParser of type Empty, whose parseMsg is the empty base
     * body, so no message content is interpreted. The mappings, groups and managers passed in are
     * ignored.
     */
    class SkipFixDataParsersFacotry implements FixDataParsersFactory {

        @Override
        public K300MsgParser createFAParser(TradableRegistryImpl[] marketMappings) {
            // 100 matches the FA length used by the processing variant, giving a 98-byte buffer.
            return new K300MsgParser(100, ParserType.Empty);
        }

        @Override
        public K300MsgParser createFBParser(TradableRegistryImpl[] marketMappings) {
            return new K300MsgParser(88, ParserType.Empty);
        }

        @Override
        public K300MsgParser createVAParser(TradableRegistryImpl[] marketMappings, Iterable<TradableGroup> tradableGroups, MarketsManager marketsManager) {
            return new K300MsgParser(98, ParserType.Empty);
        }

        @Override
        public K300MsgParser createVBParser(TradableRegistryImpl[] marketMappings) {
            return new K300MsgParser(90, ParserType.Empty);
        }

        @Override
        public K300MsgParser createVIParser(TradableRegistryImpl[] marketMappings) {
            return new K300MsgParser(25, ParserType.Empty);
        }

        @Override
        public K300MsgParser createSFMsgParser(MarketsManager marketsManager) {
            // The SF length here is set in this method, while SFMsgParser sets its own length in
            // its constructor.
            return new K300MsgParser(281, ParserType.Empty);
        }
    }

    /**
     * Builds the processing parsers. The one options fix-data manager given at construction is
     * handed to the FA, FB and SF parsers, so all three receive the same instance.
     */
    class ProcessFixDataParsersFacotry implements FixDataParsersFactory {

        private final K300OptionFixDataManager optionsFixDataManager;

        public ProcessFixDataParsersFacotry(K300OptionFixDataManager optionsFixDataManager) {
            this.optionsFixDataManager = optionsFixDataManager;
        }

        @Override
        public K300MsgParser createFAParser(TradableRegistryImpl[] marketMappings) {
            return new FAMsgParser(100, marketMappings, this.optionsFixDataManager);
        }

        @Override
        public K300MsgParser createFBParser(TradableRegistryImpl[] marketMappings) {
            return new FBMsgParser(88, marketMappings, this.optionsFixDataManager);
        }

        @Override
        public K300MsgParser createVAParser(TradableRegistryImpl[] marketMappings, Iterable<TradableGroup> tradableGroups, MarketsManager marketsManager) {
            // VA alone also receives the tradable groups and the markets manager in addition to
            // the mappings.
            return new VAMsgParser(98, marketMappings, tradableGroups, marketsManager);
        }

        @Override
        public K300MsgParser createVBParser(TradableRegistryImpl[] marketMappings) {
            return new VBMsgParser(90, marketMappings);
        }

        @Override
        public K300MsgParser createVIParser(TradableRegistryImpl[] marketMappings) {
            return new VIMsgParser(25, marketMappings);
        }

        @Override
        public K300MsgParser createSFMsgParser(MarketsManager marketsManager) {
            // SF takes no mappings and no length from the factory; SFMsgParser fixes its length
            // itself.
            return new SFMsgParser(marketsManager, this.optionsFixDataManager);
        }
    }

    /**
     * Each method returns a parser for a single message kind. The message length is fixed by the
     * implementation, not passed by the caller.
     */
    K300MsgParser createFAParser(TradableRegistryImpl[] marketMappings);
    K300MsgParser createFBParser(TradableRegistryImpl[] marketMappings);
    K300MsgParser createVAParser(TradableRegistryImpl[] mappingsPrivate, Iterable<TradableGroup> tradableGroups, MarketsManager marketsManager);
    K300MsgParser createVBParser(TradableRegistryImpl[] mappingsPrivate);
    K300MsgParser createVIParser(TradableRegistryImpl[] mappings);
    K300MsgParser createSFMsgParser(MarketsManager marketsManager);

}
