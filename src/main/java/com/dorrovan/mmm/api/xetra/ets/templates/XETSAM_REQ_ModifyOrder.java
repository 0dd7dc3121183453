/*
 * Builds a modify-order request once in a 512-byte buffer. The constructor writes the fixed fields
 * (session, user, account, instrument, limit type, skip flag, day validity) and leaves reserved
 * gaps for the variable ones, recording the offset of each gap. prepareToSend later writes the
 * sequence number, side, client order id, quantity and price into those gaps in place. Only the
 * gaps change, so the length values written before each element stay valid and the same instance
 * can be filled again for each send.
 */
package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_Account;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_MID;

public class XETSAM_REQ_ModifyOrder
{
    /**
     * Holds the encoded message; limit marks its end and is set once by the constructor, because
     * prepareToSend only overwrites reserved bytes and never changes the length.
     */
    public final CByteBuffer bb;
    /**
     * Byte offsets of the reserved gaps, each taken just after its element id is written;
     * prepareToSend writes the variable values at these offsets.
     */
    private final int reqSeqNo_pos, buySellCode_pos, clientOrderId_pos, totalQty_pos, limitPrice_pos;

    public XETSAM_REQ_ModifyOrder(final int sesId, final int userLoginId, final XETS_Account account, final int isix)
    {
        bb = new CByteBuffer(512);
        bb.pos = 0;
        ETST_Int16.encode(1, bb);                                                                //template id
        ETST_Int16.encode(96, bb);                                                               //message len

        ETSParsingUtil.encodeLenOrEID(XETS_EID.TM_Request.id, bb);
        ETSParsingUtil.encodeLenOrEID(0x1B, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.S_ReqHeaderGrp.id, bb);
        ETSParsingUtil.encodeLenOrEID(0x5, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_SesId.id, bb);
        ETST_Int16.encode(sesId, bb);

        ETSParsingUtil.encodeLenOrEID(0x5, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Mid.id, bb);
        ETST_Int16.encode(XETS_MID.REQ_ModifyOrder.id, bb);

        ETSParsingUtil.encodeLenOrEID(0x7, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_UserLoginId.id, bb);
        ETST_Int32.encode(userLoginId, bb);

        ETSParsingUtil.encodeLenOrEID(0x7, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_ReqSeqNo.id, bb);
        reqSeqNo_pos = bb.pos;
        bb.pos += 4; //pos to be filled later in prepareToSend()


        ETSParsingUtil.encodeLenOrEID(0x41, bb);//a nested group inside the outer message

        ETSParsingUtil.encodeLenOrEID(XETS_EID.ARR.id + XETS_EID.AS_ApplReq.id, bb);//array group, containing 1 request

        ETSParsingUtil.encodeLenOrEID(0x3E, bb);//length of the array group

        ETSParsingUtil.encodeLenOrEID(XETS_EID.AM_REQ_ModifyOrder.id, bb);//element

        ETSParsingUtil.encodeLenOrEID(0x5, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Account.id, bb);
        // Only the first two bytes of the account name's default-charset encoding are sent, so the
        // name must encode to at least two bytes or the array index throws.
        final byte[] accountBA = account.name().getBytes();
        bb.buff[bb.pos++] = accountBA[0];
        bb.buff[bb.pos++] = accountBA[1];

        ETSParsingUtil.encodeLenOrEID(0x4, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_BuySellCode.id, bb);
        buySellCode_pos = bb.pos;
        bb.pos++;  //pos to fill later on directly before sending

        ETSParsingUtil.encodeLenOrEID(0x10, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_ClientOrderId.id, bb);
        clientOrderId_pos = bb.pos;
        // Thirteen bytes are reserved, and prepareToSend copies exactly that many, so this width
        // and the copy length must stay equal.
        bb.pos += 13;  //pos to fill later on directly before sending


        //instr group
        ETSParsingUtil.encodeLenOrEID(0x6, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Isix.id, bb);
        ETST_Int32.encode(isix, bb);

        ETSParsingUtil.encodeLenOrEID(0x8, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_TotalQty.id, bb);
        totalQty_pos = bb.pos;
        bb.pos += 5;//pos to be filled later in prepareToSend()

        ETSParsingUtil.encodeLenOrEID(0x8, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_LimitPrice.id, bb);
        limitPrice_pos = bb.pos;
        bb.pos += 5;//pos to be filled later in prepareToSend()

        ETSParsingUtil.encodeLenOrEID(0x4, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_OrderTypeCode.id, bb);
        bb.buff[bb.pos++] = 'L'; //limit order

        ETSParsingUtil.encodeLenOrEID(0x4, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_SkipPriceRsblCheckFlag.id, bb);
        bb.buff[bb.pos++] = 0x1;//flag set

        ETSParsingUtil.encodeLenOrEID(0x4, bb);

        ETSParsingUtil.encodeLenOrEID(XETS_EID.F_TimeInForceCode.id, bb);
        bb.buff[bb.pos++] = 0x30;//day order

        // Sets the send extent to the bytes written so far; the fixed length values above assume
        // every element keeps the width used here.
        bb.limit = bb.pos;
    }

    /**
     * The Int32 and Dec32 encoders write at bb.pos, so pos is moved to each gap before encoding.
     * Side and client order id are stored by absolute index and ignore pos. pos is not reset to 0
     * at the end, and limit is left as the constructor set it.
     */
    public void prepareToSend(final int reqSeqNo, final BuySell action, final String clientOrderId, final int totalQty, final float limitPrice, final int pricePrecision)
    {
        bb.pos = reqSeqNo_pos;
        ETST_Int32.encode(reqSeqNo, bb);

        // The side is sent as the character returned by BuySell.getChar, narrowed to one byte.
        bb.buff[buySellCode_pos] = (byte)action.getChar();
        // clientOrderId must encode to at least 13 bytes: arraycopy throws
        // IndexOutOfBoundsException on a shorter one, and any bytes past the 13th are dropped.
        System.arraycopy(clientOrderId.getBytes(), 0, bb.buff, clientOrderId_pos, 13);

        bb.pos = totalQty_pos;
        // Quantity is encoded with precision 0, so it goes out as a whole number, while the price
        // below takes the caller's pricePrecision.
        ETST_Dec32.encode(totalQty, 0, bb);

        bb.pos = limitPrice_pos;
        ETST_Dec32.encode(limitPrice, pricePrecision, bb);
    }
}
