/*
 * Log entry that records a tradable id and an integer amount. Equality and hashing combine the Log
 * base fields with these two fields, while toString shows only the two local fields.
 */
package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.util.logger.log.Log;

public class AmountUntilNow extends Log {
    private String tradableId;
    private int amountUntilNow;

    public AmountUntilNow(Class clazz, LogType logType, String tradableId, int amountUntilNow) {
        super(clazz, logType);
        this.tradableId = tradableId;
        this.amountUntilNow = amountUntilNow;
    }

    public String getTradableId() {
        return tradableId;
    }

    public int getAmountUntilNow() {
        return amountUntilNow;
    }

    /**
     * @param o - The other object this object is tested against
     * @return - If its equal or not
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AmountUntilNow)) return false;
        // Checks Log's equality first; if that fails, the id and amount are never compared.
        if (!super.equals(o)) return false;

        final AmountUntilNow that = (AmountUntilNow) o;

        if (amountUntilNow != that.amountUntilNow) return false;
        // Null-safe: two null tradable ids count as equal.
        if (tradableId != null ? !tradableId.equals(that.tradableId) : that.tradableId != null) return false;

        return true;
    }

    /**
     * @return - Hash Indication for the object
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Standard 31-multiplier mix; a null id contributes 0, keeping it consistent with equals.
        result = 31 * result + (tradableId != null ? tradableId.hashCode() : 0);
        result = 31 * result + amountUntilNow;
        return result;
    }

    /**
     * @return - toString
     */
    @Override
    public String toString() {
        // Omits the Log base fields.
        return "AmountUntilNow{" +
                "tradableId='" + tradableId + '\'' +
                ", amountUntilNow=" + amountUntilNow +
                '}';
    }
}
