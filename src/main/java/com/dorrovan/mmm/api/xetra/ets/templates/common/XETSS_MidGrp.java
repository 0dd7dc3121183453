/*
 * Decodes one entry of a MidGrp array, keeping its multiMid value and skipping other elements. The
 * notification header groups call read once per array element on reused instances.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSS_MidGrp
{
    public void read(final CByteBuffer input, final int len)
    {
        isNull = false;

        // Reset so that an entry without multiMid reports null rather than a value from an earlier
        // message.
        multiMid.isNull = true;

        final ETSLenAndEID state = new ETSLenAndEID();
        // Stops once len bytes have been walked; a len of 0 leaves multiMid null and consumes
        // nothing.
        for (int pos = 0; pos < len; pos += state.headerLen + state.contentLen) {
            ETSParsingUtil.readLenAndEID(input, state);
            if (state.eid == XETS_EID.F_MultiMid.id) {
                multiMid.readAndDecode(input, state.contentLen);
            }
            else {
                input.pos += state.contentLen;
            }
        }
    }

    public boolean isNull = true;

    public final ETST_Int16 multiMid = new ETST_Int16();
}
