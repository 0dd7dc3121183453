/*
 * Embeddable value that pairs a Currency with a multiplier, and the currency is persisted by its
 * enum name. The multiplier defaults to 1 in the no-argument and one-argument constructors.
 * Equality and hashing cover both fields.
 */
package com.dalrolio.capital.model.assets;

import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.entity.PositionPart;
import com.dalrolio.capital.model.enums.Currency;

import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
public class CurrencyValueType extends BarakModelImpl implements PositionPart {
    @Key
    private Currency currencyEnum;
    private Double currencyMultiplier ;

    public CurrencyValueType() {
        currencyEnum = null;
        currencyMultiplier =1D ;
    }

    public CurrencyValueType(Currency currencyEnum) {
        this();
        this.currencyEnum = currencyEnum;
    }

    /**
     * No defaults are applied, so a null multiplier stays null.
     */
    public CurrencyValueType(Currency currencyEnum , Double currencyMultiplier ) {
        this.currencyEnum = currencyEnum;
        this.currencyMultiplier = currencyMultiplier;
    }

    /**
     * EnumType.STRING stores the constant's name. Reordering the constants keeps stored rows
     * valid, but renaming one does not.
     */
    @Enumerated(EnumType.STRING)
    public Currency getCurrencyEnum() {
        return currencyEnum;
    }

    public void setCurrencyEnum(Currency currencyEnum) {
        this.currencyEnum = currencyEnum;
    }

    public Double getCurrencyMultiplier() {
        return currencyMultiplier;
    }

    public void setCurrencyMultiplier(Double currencyMultiplier) {
        this.currencyMultiplier = currencyMultiplier;
    }

    @Override
    public String toString() {
        // Currency text followed by the multiplier in parentheses. It throws NullPointerException
        // when the currency is null.
        return this.currencyEnum.toString() + "(" +this.currencyMultiplier +")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CurrencyValueType)) return false;

        CurrencyValueType that = (CurrencyValueType) o;

        // Enum constants are singletons, so comparing references is enough, and two nulls count as
        // equal.
        if (currencyEnum != that.currencyEnum) return false;
        // Double.equals compares exact values, so 1.0 and 1.0000001 count as different
        // multipliers.
        if (currencyMultiplier != null ? !currencyMultiplier.equals(that.currencyMultiplier) : that.currencyMultiplier != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = currencyEnum != null ? currencyEnum.hashCode() : 0;
        result = 31 * result + (currencyMultiplier != null ? currencyMultiplier.hashCode() : 0);
        return result;
    }
}
