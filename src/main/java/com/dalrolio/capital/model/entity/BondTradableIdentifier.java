/*
 * Stock identifier subtype for bonds, stored under the Bond discriminator, that adds two
 * BondIndexType values and otherwise hands construction to StockTradableIdentifier.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.BondIndexType;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "Bond")
public class BondTradableIdentifier extends StockTradableIdentifier {

    /**
     * Both fields use the BondIndexType enum but are set independently. The four-argument
     * constructor sets neither, so both start null.
     */
    private BondIndexType bondIndexType;
    private BondIndexType bondType;

    public BondTradableIdentifier() {
    }

    public BondTradableIdentifier(String id, String name, TradableType type, Exchange exchange) {
        super(id, name, type, exchange);
    }

    public BondIndexType getBondIndexType() {
        return bondIndexType;
    }

    public void setBondIndexType(BondIndexType bondIndexType) {
        this.bondIndexType = bondIndexType;
    }

    public BondIndexType getBondType() {
        return bondType;
    }

    public void setBondType(BondIndexType bondType) {
        this.bondType = bondType;
    }
}
