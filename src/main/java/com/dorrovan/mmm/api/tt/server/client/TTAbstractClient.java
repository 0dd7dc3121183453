/*
 * Base for a socket client that exchanges FIX messages as separator-delimited text. Incoming text
 * from the parse task becomes a field map that is handed to the subclass. Outgoing QuickFIX
 * messages are flattened into the same text form and queued on the parse task, which does all
 * reading and writing on the channel. The reading flag is shared with the parse task: the task
 * sets it when its loop starts, and disconnect clears it to tell the task not to reconnect.
 */
package com.dorrovan.mmm.api.tt.server.client;

import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.Message;

public abstract class TTAbstractClient {

	protected static final Logger log = Logger.getLogger(TTAbstractClient.class);
	private static final String SEPARATOR = "@1@";
			
	/**
	 * Public and non-final so that a subclass can replace it on reconnect; the parse task always
	 * reads whichever channel is current.
	 */
	public SocketChannel channel;
	
	protected boolean reading;
	
	/**
	 * There is one task per client, reused across reconnects, so its send queue and buffer carry
	 * over.
	 */
	private final TTClientParseTask parseFeedTask;
	private String address;

	public TTAbstractClient(final SocketChannel channel){
		this.channel = channel;
		this.parseFeedTask = new TTClientParseTask(this);
		setAddress();
	}

	
	/**
	 * Falls back to a fixed placeholder when any link in the chain is null. It runs only from the
	 * constructor, so the address stays that of the first channel.
	 */
	private void setAddress(){
		address = "0.0.0.0";
		if (channel != null){
			if (channel.socket() != null){
				if (channel.socket().getInetAddress() != null){
					if (channel.socket().getInetAddress().getHostAddress() != null){
						address = channel.socket().getInetAddress().getHostAddress();
					}
				}
			}				
		}
	}
	
	
	public String getAddress() {
		return address;
	}

	
	/**
	 * Acts only while the read loop is running, so a second call does nothing.
	 */
	public void disconnect() throws IOException {
		if (this.reading){
			this.reading = false;
			if (channel != null) {
				channel.close();
			}			
		}
	}

	public abstract void reconnect();

	
	public void handleMessage(final String message){
		Map<String, String> fieldsMap = SerializationHelper.createMapFromMessage(message, SEPARATOR);	
		handleMessage(fieldsMap);	
	}

	protected abstract void handleMessage(final Map<String, String> fieldsMap);
	
	
	public void sendMessageToClient(Message msg){
		Map<String, String> fieldsMap;
		try {
			fieldsMap = FixMessageSerializationHelper.createMessageMap(msg);
			String messageStr = SerializationHelper.createMessageFromMap(fieldsMap, SEPARATOR);
			sendMessageToClient(messageStr);
		} catch (Exception e) {
			log.error("Could not send message to client", e);
		}
	}
	
	
	public void sendMessageToClient(final String msgBody){
		parseFeedTask.sendMessageToClient(msgBody);
	}
	

	public Runnable getParseFeedTask(){
		return parseFeedTask;
	}

}
