/*
 * JPA entity base for tradable instrument identities, stored in its entity hierarchy under
 * discriminator "Tradable". It keeps the id together with two derived lookup keys, one per trade
 * direction, and recomputes them whenever an id-taking constructor or setId runs. It also carries
 * exchange, category, currency factor and local symbol. The property map and symbols object are
 * exposed through getters marked @Transient.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("Tradable")
public abstract class TradableIdentifier extends InstrumentIdentifier {

    /**
     * The getter returns this map itself, so callers edit it in place.
     */
    private final Map<String,String> properties = new HashMap<String, String>();
    private Exchange exchange;
    private int category;
    /**
     * Keys of the form id + '*' + the direction character; null until an id-taking constructor or
     * setId runs.
     */
    private String idAndBuyKey;
    private String idAndSellKey;
    private Double currencyFactor;
    private String localSymbol;
    private final TradableSymbols symbols = new TradableSymbols();

    protected TradableIdentifier() {
    }

    /**
     * Sets only id and the two keys; name, type and exchange stay unset.
     */
    protected TradableIdentifier(String id) {
        this.id = id;
        idAndBuyKey = id + '*' + BuySell.buy.getChar();
        idAndSellKey = id + '*' + BuySell.sell.getChar();
    }

    /**
     * Sets stringId and id to the same value, so both inherited fields start equal.
     */
    protected TradableIdentifier(String stringId, String name, TradableType type, Exchange exchange) {
        this.stringId = stringId;
        id = stringId;
        idAndBuyKey = stringId + '*' + BuySell.buy.getChar();
        idAndSellKey = stringId + '*' + BuySell.sell.getChar();
        this.name = name;
        tradableType = type;
        this.exchange = exchange;
    }

    /**
     * Resolves the exchange name through Exchange.valueOf before delegating, so the string must
     * match an Exchange name exactly.
     */
    protected TradableIdentifier(String id, String name, TradableType type, String exchange) {
        this(id, name, type, Exchange.valueOf(exchange));
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
    }

    /**
     * Keeps the direction keys in step with the id: for id "X1" both keys start with "X1*" and end
     * with the buy or sell character.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        idAndBuyKey = id + '*' + BuySell.buy.getChar();
        idAndSellKey = id + '*' + BuySell.sell.getChar();
    }

    @Transient
    public TradableType getType() {
        return tradableType;
    }

    public void setType(TradableType type) {
        tradableType = type;
    }

    /**
     * Returns the enum constant's name; throws NullPointerException when no type is set.
     * setTradableTypeStr converts back through TradableType.fromString.
     */
    @Transient
    public String getTradableTypeStr() {
        return tradableType.name();
    }

    public void setTradableTypeStr( String tradableType) {
        this.tradableType = TradableType.fromString(tradableType);
    }

    public Exchange getExchange() {
        return exchange;
    }

    @Override
    public String toString() {
        return getId() + " - " + getName();
    }

    @Transient
    public String getIdAndBuyKey() {
        return idAndBuyKey;
    }

    @Transient
    public String getIdAndSellKey() {
        return idAndSellKey;
    }

    /**
     * Any action whose isBuy() is false gets the sell key; a null action throws
     * NullPointerException.
     */
    @Transient
    public String getIdKeyByAction(BuySell action){
        if( action.isBuy() ){
            return getIdAndBuyKey();
        } else {
            return getIdAndSellKey();
        }
    }

    public Double getCurrencyFactor() {
        return currencyFactor;
    }

    public void setCurrencyFactor(Double currencyFactor) {
        this.currencyFactor = currencyFactor;
    }

    /**
     * Returns null when no currency value type is set instead of failing.
     */
    @Transient
    public Currency getCurrency(){
        return getCurrencyValueType() != null ? getCurrencyValueType().getCurrencyEnum() : null;
    }

    public void setLocalSymbol(String localSymbol) {
        this.localSymbol = localSymbol;
    }

    public String getLocalSymbol() {
        return localSymbol;
    }

    @Transient
    public Map<String, String> getProperties() {
        return properties;
    }

    @Transient
    public TradableSymbols getSymbols() {
        return symbols;
    }

}
