/*
 * Decodes an error notification: an error id, its text, a connection-closed flag and up to four
 * gateway address groups. read resets these members, then routes each length-and-identifier entry
 * to its member. A repeating group is recognised by an identifier above ETS_EID.ARR and is parsed
 * entry by entry.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_GatewayIpGrp;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Flag;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_NOT_Error implements ETSAM_Notification
{
	// <Fields>
	public final ETST_Int32 errorId = new ETST_Int32();
	public final ETST_AsciiString errorText = new ETST_AsciiString();
	public final ETST_Flag connClosedFlag = new ETST_Flag();

	// <Repeating groups>
	public int gatewayIpGrps_len;
	/**
	 * The constructor creates these entries once and every read reuses them, so only indexes below
	 * gatewayIpGrps_len hold data from the latest message.
	 */
	public final ETSS_GatewayIpGrp[] gatewayIpGrps = new ETSS_GatewayIpGrp[4];

	//<Flags>
	public boolean isNull = true;

	public ETSAM_NOT_Error()
	{
		for (int i = 0; i < gatewayIpGrps.length; i++) {
			gatewayIpGrps[i] = new ETSS_GatewayIpGrp();
		}
	}

	public void read(CByteBuffer input, final int len)
	{
		isNull = false;
		errorId.isNull = true;
		errorText.isNull = true;
		connClosedFlag.value = false;
		gatewayIpGrps_len = 0;

		final ETSLenAndEID state = new ETSLenAndEID();
		// state2 holds each group entry's header, so state, which drives the outer loop's advance,
		// is not overwritten.
		final ETSLenAndEID state2 = new ETSLenAndEID();
		for (int innerPos = 0; innerPos < len; innerPos += (state.headerLen + state.contentLen))
		{
			ETSParsingUtil.readLenAndEID(input, state);
			if (state.eid == ETS_EID.F_ErrorId.id)
			{
				errorId.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_ErrorText.id)
			{
				errorText.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_ConnClosedFlag.id)
			{
				connClosedFlag.read(input);
			}
			else if (state.eid > ETS_EID.ARR.id) {
				// Subtracting the ARR offset yields the group's own identifier; the outer advance
				// uses only headerLen and contentLen, so changing eid is harmless.
				state.eid -= ETS_EID.ARR.id;

				if (state.eid == ETS_EID.S_GatewayIpGrp.id) {
					for (int innerPos2 = 0; innerPos2 < state.contentLen; innerPos2 += (state2.headerLen + state2.contentLen)) {
						ETSParsingUtil.readLenAndEID(input, state2);
						// With capacity 4, a group of 6 entries fills indexes 0 to 3 and leaves
						// gatewayIpGrps_len at 4, and the last two entries are skipped.
						if (gatewayIpGrps_len < gatewayIpGrps.length) {
							gatewayIpGrps[gatewayIpGrps_len++].read(input, state2.contentLen);
						} else {
							input.pos += state2.contentLen;	// skip entries beyond the group capacity
						}
					}
				} else {
					input.pos += state.contentLen;	// skip a repeating group we don't know
				}
			}
			else
			{
				input.pos += state.contentLen;	// skip a field we don't know
			}
		}
	}
}
