/*
 * Stock kind of tradable identifier, stored with discriminator "Stock". Each constructor passes
 * straight to the matching TradableIdentifier constructor, which sets the id and derives the buy
 * and sell lookup keys from it.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("Stock")
public class StockTradableIdentifier extends TradableIdentifier{

    public StockTradableIdentifier() {
    }

    public StockTradableIdentifier(String id) {
        super(id);
    }

    public StockTradableIdentifier(String id, String name, TradableType type, Exchange exchange) {
        super(id, name, type, exchange);
    }

    public StockTradableIdentifier(String id, String name, TradableType type, String exchange) {
        super(id, name, type, exchange);
    }
}
