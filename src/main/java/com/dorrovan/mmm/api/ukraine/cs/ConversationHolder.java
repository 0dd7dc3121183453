/*
 * Owner of a conversation that receives each of its incoming messages.
 */
package com.dorrovan.mmm.api.ukraine.cs;

public interface ConversationHolder {

	void setConversation(ClientTcpConversation clientTcpConversation);

	ClientTcpConversation getConversation();

	void handleMessage(String handleMessage);

}
