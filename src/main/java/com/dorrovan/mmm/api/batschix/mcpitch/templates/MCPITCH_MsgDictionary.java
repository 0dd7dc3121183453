/*
 * Holds one preallocated instance of each decoded record or header type, so a decoder can read
 * every record into a shared object rather than allocating one per message. Every field is final
 * and created with the dictionary, so each read overwrites the values of the previous record of
 * that type. A caller that must keep a record past the next read copies it with cloneMsg, or with
 * cloneHeader for the sequence header.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.templates;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.common.MCPITCH_LoginRespMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.common.MCPITCH_SeqUnitHeader;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.gap.MCPITCH_GapRespMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_AddOrderMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_DeleteOrderMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_EOFSessionMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_ModifyOrderMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_OrderExecMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_ReduceSizeMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_TimeMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_TradeBreakMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_TradeMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.spin.MCPITCH_SpinFinMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.spin.MCPITCH_SpinImgAvailMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.spin.MCPITCH_SpinRespMsg;

public class MCPITCH_MsgDictionary {

    public final MCPITCH_LoginRespMsg loginResp = new MCPITCH_LoginRespMsg();

    /**
     * Unlike the other types here, this one does not implement MCPITCH_MCMsg, so it is copied with
     * cloneHeader rather than cloneMsg.
     */
    public final MCPITCH_SeqUnitHeader seqUnitHeader = new MCPITCH_SeqUnitHeader();

    public final MCPITCH_GapRespMsg gapResp = new MCPITCH_GapRespMsg();

    /**
     * The add, modify, reduce and trade types each have separate long and short readers, and the
     * caller picks the one that matches the record's format.
     */
    public final MCPITCH_AddOrderMsg addOrder = new MCPITCH_AddOrderMsg();
    public final MCPITCH_DeleteOrderMsg deleteOrder = new MCPITCH_DeleteOrderMsg();
    public final MCPITCH_EOFSessionMsg eofSession = new MCPITCH_EOFSessionMsg();
    public final MCPITCH_ModifyOrderMsg modifyOrder = new MCPITCH_ModifyOrderMsg();
    public final MCPITCH_OrderExecMsg orderExec = new MCPITCH_OrderExecMsg();
    public final MCPITCH_ReduceSizeMsg reduceSize = new MCPITCH_ReduceSizeMsg();
    public final MCPITCH_TimeMsg time = new MCPITCH_TimeMsg();
    public final MCPITCH_TradeBreakMsg tradeBreak = new MCPITCH_TradeBreakMsg();
    public final MCPITCH_TradeMsg trade = new MCPITCH_TradeMsg();

    public final MCPITCH_SpinFinMsg spinFin = new MCPITCH_SpinFinMsg();
    public final MCPITCH_SpinImgAvailMsg spinImgAvail = new MCPITCH_SpinImgAvailMsg();
    public final MCPITCH_SpinRespMsg spinResp = new MCPITCH_SpinRespMsg();

}
