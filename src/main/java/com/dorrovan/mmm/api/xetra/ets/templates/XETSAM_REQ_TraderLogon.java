/*
 * Builds a trader logon request in full in the constructor. It writes a header with session id,
 * message id, user name and request sequence number, then one logon element carrying the password.
 * All lengths are fixed constants, so the user name and password always take 11 and 8 bytes and
 * the message length never varies.
 */
package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_MID;

public class XETSAM_REQ_TraderLogon
{
    public final CByteBuffer bb;
    /**
     * The sequence number is written directly at construction; unlike the modify request, there is
     * no later step to fill it.
     */
    public XETSAM_REQ_TraderLogon(final int sesId, final String username, final int reqSeqNo, final String password)
    {
        bb = new CByteBuffer(512);
        bb.pos = 0;
        ETST_Int16.encode(1, bb);                                //template id
        ETST_Int16.encode(0x37, bb);                             //message len

        ETSParsingUtil.encodeLenOrEID(XETS_EID.TM_Request.id, bb);
        ETSParsingUtil.encodeLenOrEID(0x22, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.S_ReqHeaderGrp.id, bb);
        ETSParsingUtil.encodeLenOrEID(0x5, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_SesId.id, bb);
        ETST_Int16.encode(sesId, bb);

        ETSParsingUtil.encodeLenOrEID(0x5, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Mid.id, bb);
        ETST_Int16.encode(XETS_MID.REQ_TraderLogon.id, bb);

        ETSParsingUtil.encodeLenOrEID(0xE, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_UserName.id, bb);
        // username must encode to at least 11 bytes; arraycopy throws on a shorter one, and bytes
        // past the 11th are dropped.
        System.arraycopy(username.getBytes(), 0, bb.buff, bb.pos, 11);
        bb.pos += 11;

        ETSParsingUtil.encodeLenOrEID(0x7, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_ReqSeqNo.id, bb);
        ETST_Int32.encode(reqSeqNo, bb);

        ETSParsingUtil.encodeLenOrEID(0x11, bb);         //outer array group

        ETSParsingUtil.encodeLenOrEID(XETS_EID.ARR.id + XETS_EID.AS_ApplReq.id, bb);         //array group, containing 1 request

        ETSParsingUtil.encodeLenOrEID(0xE, bb);           //length of the array group

        ETSParsingUtil.encodeLenOrEID(XETS_EID.AM_REQ_TraderLogon.id, bb);

        ETSParsingUtil.encodeLenOrEID(0xB, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Password.id, bb);
        // password follows the same rule with 8 bytes.
        System.arraycopy(password.getBytes(), 0, bb.buff, bb.pos, 8);
        bb.pos += 8;

        bb.limit = bb.pos;
    }
}
