/*
 * Drives SimLightQuotesBook with a deals generator that records each fill and reduces the order's
 * amount instead of creating deals. The first test checks the closing auction at a given price.
 * The second only checks that comparing the simulated book with a real one returns.
 */
package com.dorrovan.mmm.api.simlight.light.util;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.simlight.oms.SimLightDealsGenerator;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.liquidity.analysis.model.OrderBasedQuote;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SimLightQuotesBookTest {

    @Test
    public void closingAuctionFillsOrdersTheClosingPriceReachesAtThatPrice() {
        final List<String> fills = new ArrayList<String>();
        // The null collaborator is not reached. Each fill is logged as "ref amount@price", and the
        // whole maxAmount is taken off the order and returned as filled.
        SimLightDealsGenerator generator = new SimLightDealsGenerator(null) {
            @Override
            public int generateDeal(Order order, int maxAmount, float price, BuySell aggressor) {
                fills.add(order.getUserReference() + " " + maxAmount + "@" + price);
                order.simExt.amount -= maxAmount;
                return maxAmount;
            }
        };
        // Null collaborators; only the bid and ask lists and the generator are used.
        SimLightQuotesBook book = new SimLightQuotesBook(new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA)), null, generator, null);
        // Book: bids 101 and 99, asks 100 and 102, each order for 5.
        book.bid.addLast(new OrderBasedQuote(order("buy101", BuySell.buy, 101f)));
        book.bid.addLast(new OrderBasedQuote(order("buy99", BuySell.buy, 99f)));
        book.ask.addLast(new OrderBasedQuote(order("sell100", BuySell.sell, 100f)));
        book.ask.addLast(new OrderBasedQuote(order("sell102", BuySell.sell, 102f)));

        // A close at 0 must fill nothing: fills holds only the two entries at 100.
        book.executeTradesOnBasketAuctionClose(0f);
        // At 100 only buy101 (bid at or above 100) and sell100 (ask at or below 100) are reached,
        // each filled for 5 at 100.
        book.executeTradesOnBasketAuctionClose(100f);

        assertEquals("[buy101 5@100.0, sell100 5@100.0]", fills.toString());
        // The filled orders leave the book, so 99 and 102 are now the best levels and each side
        // keeps one order.
        assertEquals(99f, book.bid.next().value.getPrice(), 0f);
        assertEquals(102f, book.ask.next().value.getPrice(), 0f);
        assertEquals(1, book.bid.size());
        assertEquals(1, book.ask.size());
    }

    /**
     * There are no assertions. The test passes if the comparison returns before the 10-second
     * timeout.
     */
    @Test(timeout = 10000)
    public void comparingAskLevelsTenTicksApartEnds() {
        Stock stock = new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA));
        stock.setTradingPhase(TradingPhase.Normal);
        // The real stock has two ask levels, 100 and 101, each for 5; the simulated book starts
        // empty.
        stock.getAsks().nQuotes[0].amount = 5;
        stock.getAsks().nQuotes[0].price = 100f;
        stock.getAsks().nQuotes[1].amount = 5;
        stock.getAsks().nQuotes[1].price = 101f;
        SimLightQuotesBook book = new SimLightQuotesBook(stock, null, null, null);

        book.compareSimulationBookToRealOne(stock, BidAskChange.ask);
    }

    private static Order order(String ref, BuySell side, float price) {
        // Every order is an approved limit order for 5, with the given reference as its user
        // reference.
        return new Order("1", "TA", 0L, 5, price, OrderStatus.Approved, side, null, ExecutionType.LMT, ref, OrderType.LMT, 0);
    }
}
