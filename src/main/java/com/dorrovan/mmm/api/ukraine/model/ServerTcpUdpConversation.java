/*
 * Listens on a TCP port on a background thread and turns every two accepted sockets into a
 * ClientTcpConversation, which is handed to the conversation holder and then activated. activate
 * stores the holder and sets the active flag before the thread starts, and the loop keeps
 * accepting while that flag stays true. If the port cannot be bound, the failure is logged and no
 * thread starts.
 */
package com.dorrovan.mmm.api.ukraine.model;

import com.dorrovan.mmm.api.ukraine.cs.ClientTcpConversation;
import com.dorrovan.mmm.api.ukraine.cs.ConversationHolder;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class ServerTcpUdpConversation {
	private static final Logger log = Logger.getLogger(ServerTcpUdpConversation.class);
	private ServerSocket serverSocket;
	private Thread thread;
	private boolean active;
	private ConversationHolder conversationHolder;
	
	public void activate(int port, ConversationHolder listener) {
		this.conversationHolder = listener;
		this.active = true;
		try{
	    	this.serverSocket = new ServerSocket(port);
	    	this.thread = new Thread(){
	    		@Override
	    		public void run() {
					while(active){
						try{
							// the client connects its write socket first, then its read socket
							Socket wSocket = serverSocket.accept();
							Socket rSocket = serverSocket.accept();							
							ClientTcpConversation conversation = new ClientTcpConversation(rSocket, wSocket, conversationHolder);
							conversationHolder.setConversation(conversation);
							conversation.activate();
						}catch(Exception ex){
							// Errors are logged only while active is set, so failures after the
							// flag is cleared stay silent.
							if(active){
								log.fatal("Server conversation failure ", ex);
							}
						}
					}
	    		}
	    	};
	    	this.thread.start();
	    } catch (IOException ex) {
	    	log.fatal("Server conversation failure ", ex);
	    }
	}
}
