/*
 * Describes one feed endpoint by type, service, address, port and market depth. Equality and
 * hashing use those five values, so two descriptors of the same endpoint match in hash-based
 * collections.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class FeedDesc {
    public final FeedType type;
    public final FeedService service;
    public final String address;
    public final int port;
    public final int marketDepth;
    /**
     * Mutable and not part of equals or hashCode, so setting it does not change a descriptor's
     * identity in a map or set.
     */
    public Boolean isMain;


    public FeedDesc(FeedType type, FeedService service, String address, int port, int marketDepth) {
        this.type = type;
        this.service = service;
        this.address = address;
        this.port = port;
        this.marketDepth = marketDepth;
    }

    /**
     * address is compared with equals, so it must not be null; the enums are compared by
     * reference.
     */
    @Override public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FeedDesc feedDesc = (FeedDesc) o;

        if (marketDepth != feedDesc.marketDepth)
            return false;
        if (port != feedDesc.port)
            return false;
        if (!address.equals(feedDesc.address))
            return false;
        if (service != feedDesc.service)
            return false;
        if (type != feedDesc.type)
            return false;

        return true;
    }

    /**
     * Combines the same five fields as equals with the usual 31 multiplier, keeping equal
     * descriptors at equal hashes.
     */
    @Override public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + service.hashCode();
        result = 31 * result + address.hashCode();
        result = 31 * result + port;
        result = 31 * result + marketDepth;
        return result;
    }

    @Override public String toString() {
        return address + " / " + port;
    }
}
