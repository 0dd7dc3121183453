/*
 * Reacts to FIX 4.2 custom messages that report the connection state to the trader. Types CI and
 * UCI log a connection and set the static traderLoggedOnFirstTime flag. Types CJ and UCJ log a
 * disconnection, and when field 58 holds text, also raise a fatal UI message with it. Any other
 * type is ignored.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.StringField;
import quickfix.field.MsgType;
import quickfix.fix42.Message;

public class TraderResponseParser {

	protected final JpOms oms;
	private static final Logger log = Logger.getLogger(TraderResponseParser.class);

	/**
	 * Public and static, so it is shared across instances. It is only ever set to true here.
	 */
	public static boolean traderLoggedOnFirstTime = false;

	public TraderResponseParser(JpOms oms) {
		this.oms = oms;
	}

	public void parse(Message message) throws FieldNotFound {
		// MsgType is read from the header as a plain string so these multi-letter custom types can
		// be compared directly.
		String msgType = message.getHeader().getField(new StringField(MsgType.FIELD)).getValue();
		if (msgType.equals("CI") || msgType.equals("UCI")) { // "Trader connected" message
			log.info("ICE connected to Trader");
			traderLoggedOnFirstTime = true;
		} else if (msgType.equals("CJ") || msgType.equals("UCJ")) { // "Trader disconnected" message
			if (message.isSetField(58)) {
				PlatformUIUtils.reportFatalMsg("ICE disconnected from Trader: " + message.getField(new StringField(58)).getValue());
				log.error("ICE disconnected from Trader: " + (message.getField(new StringField(58)).getValue()));
			} else {
				log.info("ICE disconnected from Trader");
			}
		}
	}

}
