/*
 * Logs a buy or sell of a contract with an integer amount. Equality requires the base class and
 * log type to match, plus the same side and amount. hashCode combines those same fields in the
 * usual 31-multiplier chain.
 */
package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.logger.LogType;

public class BuySellContractLog extends Log
{
    private BuySell buySell;
    private int amount;


    public BuySellContractLog(Class clazz, LogType logType, BuySell buySell, int amount)
    {
        super(clazz, logType);
        this.buySell = buySell;
        this.amount = amount;
    }

    @Override
    public String toString()
    {
        // buySell is dereferenced, so it must be non-null for this text to be built.
        return super.toString() + buySell.toString() +
                " basket :   amount : " + amount;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof BuySellContractLog)) return false;
        if (!super.equals(o)) return false;

        BuySellContractLog that = (BuySellContractLog) o;

        if (amount != that.amount) return false;
        if (buySell != that.buySell) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (buySell != null ? buySell.hashCode() : 0);
        result = 31 * result + amount;
        return result;
    }
}
