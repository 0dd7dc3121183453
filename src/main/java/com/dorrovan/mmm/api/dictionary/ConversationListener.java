/*
 * Callbacks a DictionaryConversation uses to deliver messages and report failures.
 */
package com.dorrovan.mmm.api.dictionary;

public interface ConversationListener {
	public void messageArrived(String message);

	public void handleException(DictionaryConversation dictionaryConversation, Exception exception);
	
}
