/*
 * Wires the management channel together: a parser over the FeedsManager, a cracker that feeds the
 * parser, and an acceptor that drives the cracker, with settings read from a file in the working
 * directory. The parser needs the acceptor to send replies, but the acceptor needs the cracker
 * first. So the parser gets the acceptor through setAcceptor after both exist, and before connect
 * starts accepting messages.
 */
package com.dorrovan.mmm.api.external.feed.server.management;

import com.dorrovan.mmm.api.external.feed.server.api.data.ManagementErrorCode;
import com.dorrovan.mmm.api.external.feed.server.module.FeedsManager;

public class FeedsManagementManager {
	private static final String quickfixSettingsFilePath = "./quickfix.feed.management.cfg";

	private final FeedsManagementAcceptor acceptor;
	
	public FeedsManagementManager(FeedsManager manager) {
		FeedsManagementParser parser = new FeedsManagementParser(manager);
		FeedsManagementMessageCracker messageCracker = new FeedsManagementMessageCracker(parser);
		
		acceptor = new FeedsManagementAcceptor(manager, quickfixSettingsFilePath, messageCracker);
		
		parser.setAcceptor(this.acceptor);
	}
	
	public void connect() {
		acceptor.connect();
	}
	
	public void disconnect() {
		acceptor.disconnect();
	}
	
	public void reconnect() {
		this.acceptor.connect();
	}
	
	public void notifyError(ManagementErrorCode errorCode, String error) {
		this.acceptor.notifyError(errorCode, error);
	}
}
