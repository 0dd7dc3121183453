/*
 * Holds one product's four market data streams, by service A or B and by snapshot or
 * delta-incremental type, together with the product's base asset. registerStream files each stream
 * into its slot, so a second stream with the same service and type replaces the first; slots never
 * registered stay null. Two instances are equal when their productId values are equal, null
 * matching null, whatever their streams or base asset.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import org.apache.log4j.Logger;

public class ENBSProductStreams {
    private static final Logger log = Logger.getLogger(ENBSProductStreams.class);

    public final String productId;
    public final TABaseAsset baseAsset;

    public ENBSStream serviceASnapshot = null;
    public ENBSStream serviceADeltaIncremental = null;
    public ENBSStream serviceBSnapshot = null;
    public ENBSStream serviceBDeltaIncremental = null;

    public ENBSProductStreams(String productId, final TABaseAsset baseAsset) {
        this.productId = productId;
        this.baseAsset = baseAsset;
    }

    public void registerStream(ENBSStream stream) {
        if (stream.streamService == ENBSStreamService.ServiceA && stream.streamType == ENBSStreamType.Snapshot) {
            serviceASnapshot = stream;

        }
        else if (stream.streamService == ENBSStreamService.ServiceA && stream.streamType == ENBSStreamType.DeltaIncremental) {
            serviceADeltaIncremental = stream;

        }
        else if (stream.streamService == ENBSStreamService.ServiceB && stream.streamType == ENBSStreamType.Snapshot) {
            serviceBSnapshot = stream;

        }
        else if (stream.streamService == ENBSStreamService.ServiceB && stream.streamType == ENBSStreamType.DeltaIncremental) {
            serviceBDeltaIncremental = stream;
        }
        else {
            // A stream with a null service or type lands here and is only logged, not stored.
            log.warn("Unknown stream tried to register: " + stream.streamService);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ENBSProductStreams that = (ENBSProductStreams) o;

        if (productId != null ? !productId.equals(that.productId) : that.productId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return productId != null ? productId.hashCode() : 0;
    }
}
