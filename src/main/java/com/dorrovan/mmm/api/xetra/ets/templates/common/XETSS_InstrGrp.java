/*
 * Decodes an instrument group, keeping only the Int32 isix value and skipping every other element
 * by its content length.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSS_InstrGrp
{
    public void read(final CByteBuffer input, final int len)
    {
        isNull = false;

        // Reset so that an absent isix reads as null when the instance is reused.
        isix.isNull = true;

        final ETSLenAndEID state = new ETSLenAndEID();
        // pos counts bytes of this group; each step adds the element header and content widths
        // read from the stream.
        for (int pos = 0; pos < len; pos += state.headerLen + state.contentLen) {
            ETSParsingUtil.readLenAndEID(input, state);
            if (state.eid == XETS_EID.F_Isix.id) {
                isix.readAndDecode(input, state.contentLen);
            }
            else {
                input.pos += state.contentLen;
            }
        }
    }

    public boolean isNull = true;

    public final ETST_Int32 isix = new ETST_Int32();
}
