/*
 * Attaches an Omnet series to a tradable and carries mutable per-tradable state in public fields:
 * a sequence number starting at -1, a snapshot-sent flag, a display factor and bid and ask lists
 * of long pairs.
 */
package com.dorrovan.mmm.api.omnet.common;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;

import java.util.LinkedList;

public class OmnetTradableExtension implements TradableExt, OmnetTradableExtIfc {

    public final OmnetSeries series;

    public long seqNum = -1;
    public boolean snapshotSent = false;

    /**
     * Stays 1.0 unless the two-argument constructor supplies another value.
     */
    public float displayFactor = 1.0f;

    public LinkedList<Pair<Long, Long>> bidSnapshotSeqNum = new LinkedList<Pair<Long, Long>>();
    public LinkedList<Pair<Long, Long>> askSnapshotSeqNum = new LinkedList<Pair<Long, Long>>();

    public OmnetTradableExtension(OmnetSeries series) {
        this.series = series;
    }

    public OmnetTradableExtension(OmnetSeries series, float displayFactor) {
        this.series = series;
        this.displayFactor = displayFactor;
    }

    @Override
    public OmnetSeries getSeries() {
        return series;
    }
}
