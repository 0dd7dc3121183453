/*
 * Tracks a group of stock IDs tied to one tradable extension and marks it initialized once the
 * number of stockInitlized calls reaches the group size. The size starts as the number of IDs
 * passed in and is recounted from the parent's list on each addStockID, so stocks added later
 * raise the target. Equality and hashing extend the parent's with the tradable extension.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;

public class IDCustomStockGroup extends CustomStocksIdGroup{
    public final IDTradableExt tradableExt;
    private boolean initialized = false;
    private int initializedCounter = 0;
    private int stocksNum;
    public IDCustomStockGroup( IDTradableExt tradableExt, String... stockIDs) {
        super(stockIDs);
        this.tradableExt = tradableExt;
        this.stocksNum = stockIDs.length;
    }

    /**
     * The flag is set only when the counter equals the size exactly; with three stocks, the third
     * call sets it. It is never cleared, even if addStockID later raises the size.
     */
    public void stockInitlized() {
        initializedCounter++;
        if(initializedCounter==stocksNum){
            initialized=true;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override public void addStockID(String stockID) {
        super.addStockID(stockID);
        // Recounts from the parent's list rather than adding one, so the target follows whatever
        // the parent actually stored.
        stocksNum = super.getStockIDs().size();
    }

    //<editor-fold desc="Overrides">
    @Override public String toString() {
        return "IDCustomStockGroup (" + tradableExt.level1Exchange + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IDCustomStockGroup that = (IDCustomStockGroup) o;

        if (tradableExt != null ? !tradableExt.equals(that.tradableExt) : that.tradableExt != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (tradableExt != null ? tradableExt.hashCode() : 0);
        return result;
    }
    //</editor-fold>
}
