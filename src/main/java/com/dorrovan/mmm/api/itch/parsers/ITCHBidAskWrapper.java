/*
 * Provides two shared named instances, "Bid" and "Ask", one per book side. The package-private
 * constructors keep other packages from creating further instances.
 */
package com.dorrovan.mmm.api.itch.parsers;

@Deprecated
public abstract class ITCHBidAskWrapper {
    public static final ITCHBidAskWrapper bidWrapper = new ITCHBidWrapper();
    public static final ITCHBidAskWrapper askWrapper = new ITCHAskWrapper();

    private final String name;

    ITCHBidAskWrapper(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }


    public static class ITCHBidWrapper extends ITCHBidAskWrapper {

        ITCHBidWrapper() {
            super("Bid");
        }
    }

    public static class ITCHAskWrapper extends ITCHBidAskWrapper {

        ITCHAskWrapper() {
            super("Ask");
        }
    }
}
