/*
 * Decodes the header group of an event notification from a stream of length-prefixed elements,
 * keeping the session id, message id and up to 12 nested MidGrp entries. read walks elements until
 * len bytes are consumed, decodes the ids it knows and skips the rest by their content length.
 * Each MidGrp element is passed to a pre-built XETSS_MidGrp. Instances are reused, so read resets
 * the null flags and the entry count before parsing.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

/*
Header group of event notifications.
*/
public class XETSS_EventNotifHeaderGrp
{
    /**
     * Allocates all 12 MidGrp holders up front so that read fills them in place without
     * allocating.
     */
    public XETSS_EventNotifHeaderGrp()
    {
        for (int i = 0; i < midGrps.length; i++) {
            midGrps[i] = new XETSS_MidGrp();
        }
    }

    /**
     * input.pos must sit at the first element of the group, and len is the group's content length.
     * Every branch advances input.pos by exactly contentLen, which keeps it in step with the pos
     * counter.
     */
    public void read(final CByteBuffer input, final int len)
    {
        isNull = false;

        sesId.isNull = true;
        mid.isNull = true;
        midGrps_len = 0;

        final ETSLenAndEID state = new ETSLenAndEID();
        final ETSLenAndEID state_NestedNested = new ETSLenAndEID();
        for (int pos = 0; pos < len; pos += state.headerLen + state.contentLen) {
            ETSParsingUtil.readLenAndEID(input, state);
            if (state.eid == XETS_EID.F_SesId.id) {
                sesId.readAndDecode(input, state.contentLen);
            }
            else if (state.eid == XETS_EID.F_Mid.id) {
                mid.readAndDecode(input, state.contentLen);
            }
            else if (state.eid > XETS_EID.ARR.id) {
                state.eid -= XETS_EID.ARR.id;

                //array group: read each nested MidGrp element
                if (state.eid == XETS_EID.S_MidGrp.id) {
                    // Elements of other array types are skipped whole in the else branch below.
                    for (int pos2 = 0; pos2 < state.contentLen; pos2 += state_NestedNested.headerLen + state_NestedNested.contentLen) {
                        ETSParsingUtil.readLenAndEID(input, state_NestedNested);

                        // After 12 entries, further MidGrp elements are skipped, so midGrps_len
                        // never exceeds the array length.
                        if (midGrps_len < midGrps.length) {
                            midGrps[midGrps_len++].read(input, state_NestedNested.contentLen);
                        }
                        else {
                            input.pos += state_NestedNested.contentLen;
                        }
                    }
                }
                else {
                    input.pos += state.contentLen;
                }
            }
            else {
                input.pos += state.contentLen;
            }
        }
    }

    public boolean isNull = true;

    public final ETST_Int16 sesId = new ETST_Int16();
    public final ETST_Int16 mid = new ETST_Int16();
    public final ETST_Int64 gatewayRespOutTimeStamp = new ETST_Int64();

    /**
     * Number of midGrps entries filled by the latest read; slots at or past this index keep values
     * from earlier reads.
     */
    public int midGrps_len;
    public final XETSS_MidGrp[] midGrps = new XETSS_MidGrp[12];
}
