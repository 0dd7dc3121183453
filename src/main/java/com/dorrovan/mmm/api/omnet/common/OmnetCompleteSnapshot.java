/*
 * Pairs total-order-book answers with price snapshots; the constructor stores the given lists as
 * they are, so later changes to those lists show through.
 */
package com.dorrovan.mmm.api.omnet.common;

import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerTotalOrderBook;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSgxPriceSnapshot;

import java.util.List;

public class OmnetCompleteSnapshot {
    public final List<OmnetAnswerTotalOrderBook> answerTotalOrderBooks;
    public final List<OmnetSgxPriceSnapshot> priceSnapshots;

    public OmnetCompleteSnapshot(List<OmnetAnswerTotalOrderBook> answerTotalOrderBooks, List<OmnetSgxPriceSnapshot> priceSnapshots) {
        this.answerTotalOrderBooks = answerTotalOrderBooks;
        this.priceSnapshots = priceSnapshots;
    }
}
