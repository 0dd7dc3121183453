package ivory.Scorpion2API.shared.message.datafeed;

import ivory.Scorpion2API.shared.message.ST_APIMarketDataMessage;

/**
 * Stands in for the Scorpion API's answer to a symbol fundamentals request.
 */
public class SymbolFundamentalsResponseMessage extends ST_APIMarketDataMessage {
}
