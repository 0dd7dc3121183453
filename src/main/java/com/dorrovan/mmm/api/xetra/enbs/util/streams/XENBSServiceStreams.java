package com.dorrovan.mmm.api.xetra.enbs.util.streams;

import com.dalrolio.capital.model.exception.PlatformException;

/**
 * The streams of one service (A or B): up to one stream of each type. Equal when all three streams
 * are equal, so instruments with the same streams can share feeds.
 */
public class XENBSServiceStreams {
    /**
     * Registering a stream changes equals and hashCode, so an instance must not be changed while
     * it is a map key.
     */
    public XENBSStream snapshot = null;
    public XENBSStream deltaIncremental = null;
    public XENBSStream allTradePrice = null;

    // FUNCS
    // =====
    /**
     * A later stream of the same type replaces the earlier one.
     */
    public void registerStream(final XENBSStream stream) {
        // A null stream throws NullPointerException here; a type other than these three throws
        // PlatformException.
        if (stream.streamType == XENBSStreamType.Snapshot) {
            this.snapshot = stream;
        } else if (stream.streamType == XENBSStreamType.DeltaIncremental) {
            this.deltaIncremental = stream;
        } else if (stream.streamType == XENBSStreamType.AllTradePrice) {
            this.allTradePrice = stream;
        } else {
            throw new PlatformException("Unknown (type) stream tried to register.");
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XENBSServiceStreams that = (XENBSServiceStreams) o;

        // A slot matches only when both are empty or both streams are equal, so a service without
        // a snapshot never equals one with a snapshot.
        if (snapshot != null ? !snapshot.equals(that.snapshot) : that.snapshot != null) return false;
        if (deltaIncremental != null ? !deltaIncremental.equals(that.deltaIncremental) : that.deltaIncremental != null) return false;
        if (allTradePrice != null ? !allTradePrice.equals(that.allTradePrice) : that.allTradePrice != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three slots as equals, with an empty slot counted as 0.
        int result = snapshot != null ? snapshot.hashCode() : 0;
        result = 31 * result + (deltaIncremental != null ? deltaIncremental.hashCode() : 0);
        result = 31 * result + (allTradePrice != null ? allTradePrice.hashCode() : 0);
        return result;
    }
}
