/*
 * Checks how the mass quote message is filled from a mass quote. Each entry must take the prices
 * and sizes of its two-sided quote. Refilling the same message object must size its header from
 * the new quote count only.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EuronextMassQuoteTest {

    /**
     * Builds a mass quote with the given number of identical quotes, each a bid of 100 for 5 and
     * an offer of 102 for 7.
     */
    private static MassQuote massQuote(int quotes) {
        Stock stock = new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA));
        MassQuote massQuote = new MassQuote("Q1", "1", null);
        for (int i = 0; i < quotes; i++) {
            massQuote.addQuote(new TwoSidedQuote("Q1", "1", stock, null, 100, 5, 102, 7));
        }
        return massQuote;
    }

    @Test
    public void entriesCarryTheQuotePricesAndSizes() {
        EuronextMassQuote message = new EuronextMassQuote();
        message.fillMessage(massQuote(1));
        EuronextMassQuoteEntry entry = message.entries[0];
        assertEquals(100, entry.bidPx);
        assertEquals(102, entry.offerPx);
        assertEquals(5, entry.bidSize);
        assertEquals(7, entry.offerSize);
    }

    @Test
    public void bodyLengthOfAReusedMessageCountsOnlyItsOwnEntries() {
        EuronextMassQuote message = new EuronextMassQuote();
        message.fillMessage(massQuote(2));
        message.fillMessage(massQuote(1));
        // After a fill with two quotes and then one, the body length must be the fixed body plus
        // one entry, not two.
        assertEquals(EuronextMassQuote.BODY_LENGTH + EuronextMassQuoteEntry.BODY_LENGTH, message.header.bodyLength);
    }
}
