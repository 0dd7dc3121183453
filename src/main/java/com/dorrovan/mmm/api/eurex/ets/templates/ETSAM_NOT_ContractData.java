/*
 * Decodes a contract-data notification from a byte buffer into preallocated structure and field
 * objects. read first clears the null marker of every member, then walks the message body as a run
 * of entries. Each entry starts with a length-and-identifier header read by
 * ETSParsingUtil.readLenAndEID, and its content goes to the member whose identifier matches.
 * Unmatched entries are skipped by their content length, which keeps the buffer aligned for the
 * next entry.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_DoubleLegIdGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_FutureDescrGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_OptionDescrGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_SingleLegIdGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_StrategyIdGrp;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Date;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Flag;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_NOT_ContractData implements ETSAM_Notification
{
	// <Structures>
	public final ETSS_DoubleLegIdGrp doubleLegIdGrp = new ETSS_DoubleLegIdGrp();
	public final ETSS_StrategyIdGrp strategyIdGrp = new ETSS_StrategyIdGrp();
	public final ETSS_SingleLegIdGrp singleLegIdGrp = new ETSS_SingleLegIdGrp();
	public final ETSS_OptionDescrGrp optionDescrGrp = new ETSS_OptionDescrGrp();
	public final ETSS_FutureDescrGrp futureDescrGrp = new ETSS_FutureDescrGrp();

	// <Fields>
	public final ETST_Dec32 trdngUnit = new ETST_Dec32();
	public final ETST_Flag lepoFlag = new ETST_Flag();
	public final ETST_Date contractExpiryDate = new ETST_Date();

	//<Flags>
	public boolean isNull = true;

	public void read(CByteBuffer input, final int len)
	{
		isNull = false;
		doubleLegIdGrp.isNull = true;
		strategyIdGrp.isNull = true;
		singleLegIdGrp.isNull = true;
		optionDescrGrp.isNull = true;
		futureDescrGrp.isNull = true;
		trdngUnit.isNull = true;
		// Flags have no null marker here, so an absent flag reads as false.
		lepoFlag.value = false;
		contractExpiryDate.isNull = true;

		// innerPos counts body bytes consumed, and each pass adds that entry's header and content
		// length: a 4-byte header with 8 content bytes moves innerPos from 0 to 12. The loop never
		// compares input.pos with innerPos, so each branch must leave input.pos at the end of its
		// content.
		final ETSLenAndEID state = new ETSLenAndEID();
		for (int innerPos = 0; innerPos < len; innerPos += (state.headerLen + state.contentLen))
		{
			ETSParsingUtil.readLenAndEID(input, state);
			if (state.eid == ETS_EID.S_DoubleLegIdGrp.id)
			{
				doubleLegIdGrp.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.S_StrategyIdGrp.id)
			{
				strategyIdGrp.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.S_SingleLegIdGrp.id)
			{
				singleLegIdGrp.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.S_OptionDescrGrp.id)
			{
				optionDescrGrp.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.S_FutureDescrGrp.id)
			{
				futureDescrGrp.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_TrdngUnit.id)
			{
				trdngUnit.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_LepoFlag.id)
			{
				lepoFlag.read(input);
			}
			else if (state.eid == ETS_EID.F_ContractExpiryDate.id)
			{
				contractExpiryDate.readAndDecode(input, state.contentLen);
			}
			else
			{
				input.pos += state.contentLen;	// skip a field we don't know
			}
		}
	}
}
