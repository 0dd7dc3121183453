/*
 * Decodes the header group of an information notification, keeping the session id, message id and
 * up to 50 nested MidGrp entries. read walks length-prefixed elements until len bytes are
 * consumed, decodes known ids, hands each MidGrp array element to a pre-built holder and skips
 * everything else by its content length. The null flags and count are reset at each call so the
 * instance can be reused.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSS_InfoNotifHeaderGrp
{
    /**
     * Creates all 50 holders once; read overwrites them in place.
     */
    public XETSS_InfoNotifHeaderGrp()
    {
        for (int i = 0; i < midGrps.length; i++) {
            midGrps[i] = new XETSS_MidGrp();
        }
    }

    /**
     * Expects input.pos at the group's first element. Each branch consumes exactly contentLen
     * bytes, keeping input aligned with the pos counter.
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
                    // pos2 counts bytes inside the array content, adding each nested element's
                    // header and content widths.
                    for (int pos2 = 0; pos2 < state.contentLen; pos2 += state_NestedNested.headerLen + state_NestedNested.contentLen) {
                        ETSParsingUtil.readLenAndEID(input, state_NestedNested);

                        // Entries beyond 50 are skipped by their length, so midGrps_len stays
                        // within the array bounds.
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
     * Count of valid midGrps entries from the latest read; later slots may hold stale data.
     */
    public int midGrps_len;
    public final XETSS_MidGrp[] midGrps = new XETSS_MidGrp[50];
}
