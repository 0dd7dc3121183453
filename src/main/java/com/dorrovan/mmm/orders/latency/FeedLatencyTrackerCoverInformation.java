/*
 * Supplies cover information that marks an order as a feed-latency test order and carries two
 * flags, update and sleep. The four possible flag pairs map to four shared instances created once
 * at class load. getCoverInfo hands these out, and the static checks recognise them by reference
 * identity, not by the flag fields. A CoverInformation built any other way, even with equal flags,
 * is never matched.
 */
package com.dorrovan.mmm.orders.latency;

import com.dorrovan.mmm.quoting.AlgoFlag;
import com.dorrovan.mmm.quoting.CoverInformation;

public class FeedLatencyTrackerCoverInformation implements CoverInformation {

    /**
     * The private constructor makes these four the only instances, which is why the checks below
     * can use == safely.
     */
    private static final FeedLatencyTrackerCoverInformation coverInfoNoUpdateNoSleep = new FeedLatencyTrackerCoverInformation( false, false );
    private static final FeedLatencyTrackerCoverInformation coverInfoNoUpdateWithSleep = new FeedLatencyTrackerCoverInformation( false, true );
    private static final FeedLatencyTrackerCoverInformation coverInfoWithUpdateNoSleep = new FeedLatencyTrackerCoverInformation( true, false );
    private static final FeedLatencyTrackerCoverInformation coverInfoWithUpdateWithSleep = new FeedLatencyTrackerCoverInformation( true, true );

    public final boolean update;
    public final boolean sleep;

    private FeedLatencyTrackerCoverInformation(boolean update, boolean sleep) {
        this.update = update;
        this.sleep = sleep;
    }

    @Override
    public AlgoFlag getAlgoFlag() {
        return AlgoFlag.Manual;
    }

    public static FeedLatencyTrackerCoverInformation getCoverInfo( boolean update, boolean sleep )
    {
        // Picks the shared instance for a flag pair; for example update=false, sleep=true falls
        // through to the third branch and returns coverInfoNoUpdateWithSleep.
        return update && sleep ? coverInfoWithUpdateWithSleep :
               update ? coverInfoWithUpdateNoSleep :
               sleep ? coverInfoNoUpdateWithSleep :
               coverInfoNoUpdateNoSleep;
    }

    public static boolean isFeedLatencyTrackerCoverInfo( CoverInformation coverInformation )
    {
        // A null argument matches none of the four, so this returns false.
        return coverInformation == coverInfoNoUpdateNoSleep ||
               coverInformation == coverInfoNoUpdateWithSleep ||
               coverInformation == coverInfoWithUpdateNoSleep ||
               coverInformation == coverInfoWithUpdateWithSleep;
    }

    public static boolean shouldSleep( CoverInformation coverInformation )
    {
        // True only for the two instances whose sleep flag is set; null or foreign objects give
        // false.
        return coverInformation == coverInfoNoUpdateWithSleep ||
               coverInformation == coverInfoWithUpdateWithSleep;
    }

    public static boolean shouldUpdate( CoverInformation coverInformation )
    {
        // True only for the two instances whose update flag is set; null or foreign objects give
        // false.
        return coverInformation == coverInfoWithUpdateNoSleep ||
               coverInformation == coverInfoWithUpdateWithSleep;
    }
}
