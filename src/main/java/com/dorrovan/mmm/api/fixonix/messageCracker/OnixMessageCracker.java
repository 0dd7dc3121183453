/*
 * Contract for handlers that report their FIX version and dispatch application messages per
 * session, or administrative messages.
 */
package com.dorrovan.mmm.api.fixonix.messageCracker;

import biz.onixs.fix.engine.SessionId;
import biz.onixs.fix.parser.Message;

public interface OnixMessageCracker {
		
	String getFixVersion();
	
	void crack(Message message, SessionId sessionID);
	
	void crackAdminMessage(Message message);
}
