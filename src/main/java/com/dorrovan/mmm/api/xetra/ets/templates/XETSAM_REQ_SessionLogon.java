/*
 * Builds a session logon request in full in the constructor. It writes a header with the session
 * id and message id, then one logon element carrying member id, application id, heartbeat interval
 * and, optionally, a flag element. The message is complete when the constructor returns, with
 * limit marking its end, and nothing here changes it afterwards.
 */
package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_MID;

public class XETSAM_REQ_SessionLogon
{
    public final CByteBuffer bb;
    public XETSAM_REQ_SessionLogon(final int sesId, final String memberId, final String userAppId, final int heartbeatIntvl, final boolean delOrdersOnDisconnect)
    {
        bb = new CByteBuffer(512);
        bb.pos = 0;
        ETST_Int16.encode(1, bb);           //template id
        // When delOrdersOnDisconnect is set, the flag element appended below adds 4 to each
        // enclosing length. This length goes from 0x39 to 0x3D, and the two group lengths below
        // rise the same way, 0x28 to 0x2C and 0x25 to 0x29.
        ETST_Int16.encode(delOrdersOnDisconnect ? 0x3D : 0x39, bb);         //message len

        ETSParsingUtil.encodeLenOrEID(XETS_EID.TM_Request.id, bb);
        ETSParsingUtil.encodeLenOrEID(0xD, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.S_ReqHeaderGrp.id, bb);
        ETSParsingUtil.encodeLenOrEID(0x5, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_SesId.id, bb);
        ETST_Int16.encode(sesId, bb);

        ETSParsingUtil.encodeLenOrEID(0x5, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Mid.id, bb);
        ETST_Int16.encode(XETS_MID.REQ_SessionLogon.id, bb);

        ETSParsingUtil.encodeLenOrEID(delOrdersOnDisconnect ? 0x2C : 0x28, bb);         //outer array group

        ETSParsingUtil.encodeLenOrEID(XETS_EID.ARR.id + XETS_EID.AS_ApplReq.id, bb);         //array group, containing 1 request

        ETSParsingUtil.encodeLenOrEID(delOrdersOnDisconnect ? 0x29 : 0x25, bb);           //length of the array group

        ETSParsingUtil.encodeLenOrEID(XETS_EID.AM_REQ_SessionLogon.id, bb);

        ETSParsingUtil.encodeLenOrEID(0x08, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_MemberId.id, bb);
        // memberId must encode to at least 5 bytes; only the first 5 are sent, and a shorter
        // string makes arraycopy throw.
        System.arraycopy(memberId.getBytes(), 0, bb.buff, bb.pos, 5);
        bb.pos += 5;

        ETSParsingUtil.encodeLenOrEID(0x13, bb);
        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_UserApplId.id, bb);

        // userAppId is copied at a fixed 16 bytes (0x10) under the same rule: a shorter string
        // throws and a longer one is truncated.
        System.arraycopy(userAppId.getBytes(), 0, bb.buff, bb.pos, 0x10);
        bb.pos += 0x10;

        ETSParsingUtil.encodeLenOrEID(0x7, bb);
        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_HeartbeatIntvl.id, bb);
        ETST_Int32.encode(heartbeatIntvl, bb);

        // The flag element is written only when deleting orders on disconnect is requested;
        // without it, the lengths above take their smaller values.
        if (delOrdersOnDisconnect) {
            ETSParsingUtil.encodeLenOrEID(0x4, bb);
            ETSParsingUtil.encodeLenOrEID(XETS_EID.F_NonPersOrderDelFlag.id, bb);
            bb.buff[bb.pos++] = 0x1;
        }

        bb.limit = bb.pos;
    }
}
