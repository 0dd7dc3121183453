/*
 * Decodes a group holding a gateway IP address as an ASCII string and skips any other element in
 * the group by its content length.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSS_GatewayIpGrp
{
    public void read(final CByteBuffer input, final int len)
    {
        isNull = false;

        // Reset so that a group without the address reports it as null.
        gatewayIp.isNull = true;

        final ETSLenAndEID state = new ETSLenAndEID();
        for (int pos = 0; pos < len; pos += state.headerLen + state.contentLen) {
            ETSParsingUtil.readLenAndEID(input, state);
            if (state.eid == XETS_EID.F_GatewayIp.id) {
                // The string type is read with read rather than readAndDecode and is given
                // contentLen as its length.
                gatewayIp.read(input, state.contentLen);
            }
            else {
                input.pos += state.contentLen;
            }
        }
    }

    public boolean isNull = true;

    public final ETST_AsciiString gatewayIp = new ETST_AsciiString();
}
