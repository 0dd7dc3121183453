/*
 * Decodes one execution group, keeping executed price, executed quantity and match id. It walks
 * the group's elements until len bytes are consumed and skips any other id by its content length.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSS_ExecGrp
{
    /**
     * The three null flags are reset first, so a field missing from this group reads as null even
     * if the instance held a value from an earlier call.
     */
    public void read(final CByteBuffer input, final int len)
    {
        isNull = false;

        executedPrice.isNull = true;
        executedQty.isNull = true;
        matchId.isNull = true;

        final ETSLenAndEID state = new ETSLenAndEID();
        // After readLenAndEID, input sits at the element content, and every branch consumes
        // exactly contentLen bytes, keeping input.pos aligned with pos.
        for (int pos = 0; pos < len; pos += state.headerLen + state.contentLen) {
            ETSParsingUtil.readLenAndEID(input, state);
            if (state.eid == XETS_EID.F_ExecutedPrice.id) {
                executedPrice.readAndDecode(input, state.contentLen);
            }
            else if (state.eid == XETS_EID.F_ExecutedQty.id) {
                executedQty.readAndDecode(input, state.contentLen);
            }
            else if (state.eid == XETS_EID.F_MatchId.id) {
                matchId.readAndDecode(input, state.contentLen);
            }
            else {
                input.pos += state.contentLen;
            }
        }
    }

    public boolean isNull = true;

    public final ETST_Dec32 executedPrice = new ETST_Dec32();
    public final ETST_Dec32 executedQty = new ETST_Dec32();
    public final ETST_Int64 matchId = new ETST_Int64();
}
