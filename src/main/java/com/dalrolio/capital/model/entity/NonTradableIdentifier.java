/*
 * A JPA entity base for identifiers of non-tradable instruments, stored under the discriminator
 * value NonTradable. In addition to the inherited id, name, type and currency value type, it
 * records the asset value the instrument is taken from and a month. The transient predicates
 * classify the instrument from the kind of asset behind fromAsset and from whether its currency is
 * NIS, and they are never persisted. Subclasses must be concrete for JPA to instantiate them, and
 * the protected no-argument constructor exists for that loading path.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.assets.AssetValueType;
import com.dalrolio.capital.model.assets.CurrencyAsset;
import com.dalrolio.capital.model.assets.CurrencyValueType;
import com.dalrolio.capital.model.assets.IndexAsset;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("NonTradable")
public abstract class NonTradableIdentifier extends InstrumentIdentifier
{
    private AssetValueType fromAsset;

    @Display("התאמה למדד סחיר")
    private Month month;

    protected NonTradableIdentifier()
    {
    }

    protected NonTradableIdentifier(String stringId, String name, TradableType type, AssetValueType fromAsset,
                                    CurrencyValueType currencyValueType, Month month)
    {
        super(stringId, name, type, currencyValueType);
        this.fromAsset = fromAsset;
        this.month = month;
    }

    public AssetValueType getFromAsset()
    {
        return fromAsset;
    }

    public void setFromAsset(AssetValueType fromAsset)
    {
        this.fromAsset = fromAsset;
    }

    @Transient
    public boolean isCurrenciesInstrument()
    {
        // Dereferences fromAsset without a check, so a null fromAsset throws NullPointerException.
        return getFromAsset().getAsset() instanceof CurrencyAsset;
    }

    @Transient
    public boolean isAgainstNISInstrument()
    {
        // The currency comes from the inherited currency value type.
        return getCurrencyValueType().getCurrencyEnum().equals(Currency.NIS);
    }

    @Transient
    public boolean isIndexBasedInstrument()
    {
        return getFromAsset().getAsset() instanceof IndexAsset;
    }

    /**
     * Stored as the enum constant's name, so renaming a Month constant would leave existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    public Month getMonth()
    {
        return month;
    }

    public void setMonth(Month month)
    {
        this.month = month;
    }

}
