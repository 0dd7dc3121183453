/*
 * Carries cover details: the FIX session, client id and free text, fixed at construction, plus
 * status and clientIdForDeletion, which stay mutable. getAlgoFlag always returns Manual.
 */
package com.dorrovan.mmm.api.external.oms.server.util;

import com.dorrovan.mmm.quoting.AlgoFlag;
import com.dorrovan.mmm.quoting.CoverInformation;

import quickfix.SessionID;

public class BarakOMSCoverInformation implements CoverInformation {

	public final SessionID sessionID;
	public final String clientId;
	public final String freeText;
	public BarakOMSOrderStatus status = null;
	public String clientIdForDeletion = null;
	
	public BarakOMSCoverInformation(SessionID sessionID, String clientId, String freeText, BarakOMSOrderStatus status) {
		this.sessionID = sessionID;
		this.clientId = clientId;
		this.freeText = freeText;
		this.status = status;
	}

	@Override
	public AlgoFlag getAlgoFlag() {	return AlgoFlag.Manual;	}
}
