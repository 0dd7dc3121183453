/*
 * Identifier for cash instruments, stored under the Cash discriminator, that derives its id and
 * name from a currency and a cash instrument type.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.assets.CurrencyValueType;
import com.dalrolio.capital.model.enums.CashInstrumentType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.TradableType;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("Cash")
public class CashInstrumentIdentifier extends InstrumentIdentifier {
    private CashInstrumentType instrumentType;

    public CashInstrumentIdentifier() {
    }

    public CashInstrumentIdentifier(Currency currency, CashInstrumentType instrumentType) {
        // The same computed string serves as both id and name, together with the cash tradable
        // type and a value type built from the currency.
        super(createCashId(currency, instrumentType), createCashId(currency, instrumentType), TradableType.cash, new CurrencyValueType(currency));
        this.instrumentType = instrumentType;
    }

    public CashInstrumentType getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(CashInstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public static String createCashId(Currency currency, CashInstrumentType instrumentType) {
        // Joins the literal prefix, the type's getHebName and the currency's getHebName with
        // single spaces; a null type or currency throws NullPointerException.
        return "C " + instrumentType.getHebName() + " " + currency.getHebName();

    }

}
