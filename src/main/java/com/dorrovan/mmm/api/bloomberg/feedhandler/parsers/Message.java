/*
 * Wraps one feed message as a driver id, a MessageType and its payload, and converts it to and
 * from bytes. getBytes serialises the payload through MessageType.transformTOString. create
 * decodes the bytes, parses them with MessageType.buildMap, and lets the decoded type build the
 * payload through transformTOObject.
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.log4j.Logger;

public class Message {

	private static final Logger log = Logger.getLogger(Message.class);

	private int id;
	private MessageType messageType;
	private Object data;

	public Message(int id, MessageType mt, Object data) {
		this.id = id;
		this.messageType = mt;
		this.data = data;
	}

	/**
	 * @return the messageType
	 */
	public MessageType getMessageType() {
		return messageType;
	}

	/**
	 * @return the data
	 */
	public Object getData() {
		return data;
	}

	public int getId() {
		return id;
	}

	/**
	 * String.getBytes() encodes the text with the platform default charset.
	 */
	public byte[] getBytes() {
		String strMsg = messageType.transformTOString(id, data);
		return strMsg.getBytes();
	}

	public static Message create(byte[] bytes, MarketsManager marketsManager, boolean fixData, OptionFixDataManager optionFixDataManager, FuturesFixDataManager futuresFixDataManager) {
		String str = "";
		Charset charset = null;
		try {
			// Bytes are decoded as windows-1255. If decoding fails, the warning is logged and the
			// empty string is parsed instead, which yields an empty map.
			charset = Charset.forName("windows-1255");
			if (charset == null) {
				charset = Charset.defaultCharset();
			}
			str = new String(bytes, charset);
		} catch (Exception e) {
			log.warn("Cannot transform message from bytes to string", e);
		}

		Map<String, String> map = MessageType.buildMap(str);

		String driverIdStr = map.get(MessageType.DRIVER_ID);
		// A missing or "null" driver id becomes 0; any other non-numeric value throws
		// NumberFormatException.
		int driverId = (driverIdStr == null || driverIdStr.equals("null")) ? 0 : Integer.parseInt(driverIdStr);
		String messageTypeStr = map.get(MessageType.MESSAGE_TYPE);
		// valueOf needs the exact constant name. An absent messageType field passes null and
		// throws, and an unknown name throws IllegalArgumentException.
		MessageType mt = MessageType.valueOf(messageTypeStr);

		Object o = mt.transformTOObject(map, marketsManager, fixData, optionFixDataManager, futuresFixDataManager);

		return new Message(driverId, mt, o);
	}

	@Override
	public String toString() {
		return messageType + " data : " + data;
	}
}
