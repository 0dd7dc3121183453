package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Flag;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_GatewayIpGrp;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

/**
 * Error notification decoded from a sequence of length/EID-tagged fields. One instance is meant to
 * be reused, so each read() overwrites the previous message.
 */
public class XETSAM_NOT_Error implements XETSAM_Notification
{
	//errorId   Error code as integer value.
	public final ETST_Int32         errorId                 = new ETST_Int32();
	//errorText   Error code in text format.
	public final ETST_AsciiString   errorText               = new ETST_AsciiString();
	//connClosedFlag   Indicator whether the TCP connection is terminated by the Exchange.
	public final ETST_Flag          connClosedFlag          = new ETST_Flag();
	//Gateway connection information of failed mgmt session
	//gatewayIpGrps[x].gwGroupNo            Gateway group number.
	//gatewayIpGrps[x].gwGroupFailLevelCode Specification whether the whole gateway group, a set of partions or just up to three partitions are affected by the error.
	//gatewayIpGrps[x].gwGroupFailTime      Time the error occurred.
	//gatewayIpGrps[x].gwNo                 Gateway number.
	//gatewayIpGrps[x].fixManagementSession Management session (=0) within the gateway.
	//gatewayIpGrps[x].gwIpNo               Gateway IP address in 32 bit format.
	//gatewayIpGrps[x].gwSourcePortNo       Gateway Source TCP Port Number.
	//gatewayIpGrps[x].gwTargetPortNo       Target TCP Port Number.
	public int gatewayIpGrps_len;
	/**
	 * Fixed capacity of 4. Groups beyond the fourth are skipped in read(), and gatewayIpGrps_len
	 * never exceeds 4.
	 */
	public final XETSS_GatewayIpGrp gatewayIpGrps[]   = new XETSS_GatewayIpGrp[4];

	public boolean isNull       = true;
	
	public XETSAM_NOT_Error()
	{
		// Elements are allocated once here and refilled in place by read(), so decoding allocates
		// no groups. Entries at or past gatewayIpGrps_len keep data from earlier messages.
		for(int pos=0; pos<gatewayIpGrps.length; pos++ )  gatewayIpGrps[pos] = new XETSS_GatewayIpGrp();
	}

	@Override
	public void read(CByteBuffer inputBB, int contentLen)
	{
		// Marks that a message has been decoded into this instance, even if it carries no known
		// field.
		isNull = false;
	
		// Reset fields: isNull = true for value fields, value = false for flags.
		errorId.isNull = true;
		errorText.isNull = true;
		// Flags absent from the message read as false, not as a leftover value from the previous
		// message.
		connClosedFlag.value = false;
		gatewayIpGrps_len = 0;  //inner ArrayType
	
		ETSLenAndEID lenAndEID1 = new ETSLenAndEID();
		ETSLenAndEID lenAndEID2 = new ETSLenAndEID();
		// Each pass consumes one header plus its content. inOff only tracks the offset, so every
		// branch must advance inputBB by exactly contentLen bytes or later fields are misread.
		for(int inOff=0; inOff<contentLen; inOff+=lenAndEID1.headerLen+lenAndEID1.contentLen)
		{
			ETSParsingUtil.readLenAndEID(inputBB,lenAndEID1);
	
			if( lenAndEID1.eid == XETS_EID.F_ErrorId.id ) errorId.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_ErrorText.id ) errorText.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_ConnClosedFlag.id ) connClosedFlag.read(inputBB);
	
			else if( lenAndEID1.eid > XETS_EID.ARR.id )
			{
				// An EID above ARR tags a repeating group. Subtracting ARR gives the struct id of
				// its elements.
				lenAndEID1.eid -= XETS_EID.ARR.id;

				if( lenAndEID1.eid == XETS_EID.S_GatewayIpGrp.id )
				{
					// Walks the elements inside the group's content. Each element has its own
					// header read into lenAndEID2.
					for(int inOff2=0; inOff2<lenAndEID1.contentLen; inOff2+=lenAndEID2.headerLen+lenAndEID2.contentLen)
					{
						ETSParsingUtil.readLenAndEID(inputBB,lenAndEID2);
						// Elements past capacity are skipped by length so the outer offsets stay
						// aligned.
						if( gatewayIpGrps_len < gatewayIpGrps.length ) gatewayIpGrps[gatewayIpGrps_len++].read(inputBB,lenAndEID2.contentLen);
						else inputBB.pos+=lenAndEID2.contentLen;
					}
				}
				else inputBB.pos+=lenAndEID1.contentLen; //Not supported group
			}
			else inputBB.pos+=lenAndEID1.contentLen; //Not supported EID
		}
	}

}
