package com.dorrovan.mmm.api.eurex.eti.util;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Date;

import org.apache.log4j.Logger;

import quickfix.SessionSettings;

/**
 * Session level messages of the ETI logon sequence, shared by the ETI OMS and the ETI servers:
 * gateway connection, session logon, user logon and the matching logouts.
 *
 * Settings read: PartyIDSessionID, Password (session), UserPassword (user logon of this OMS's own
 * user), HeartBtInt (seconds), and when present DefaultCstmApplVerID (otherwise the dictionary's
 * version), ApplicationSystemName, TradingSystemVersion and ApplicationSystemVendor.
 * Creators return null when a setting is missing.
 */
public class ETIAbstractOms {
	private static final Logger log = Logger.getLogger(ETIAbstractOms.class);
	/**
	 * Gateway request and session logon are the first messages of their connections.
	 */
	protected static final long LOGON_MSG_SEQ = 1;

	protected final FieldFactory ff;
	protected final SessionSettings settings;

	public ETIAbstractOms(FieldFactory ff, SessionSettings settings) {
		this.ff = ff;
		this.settings = settings;
	}

	/**
	 * A missing or non-numeric setting, or a dictionary version the code cannot cut, is logged and
	 * gives null.
	 */
	public Group createConnectionRequest() {
		try {
			Group message = ff.createMessage(ETIMessageType.GATEWAY_REQUEST.name);
			message.add(ff.create("MsgSeqNum", LOGON_MSG_SEQ));
			message.add(ff.create("PartyIDSessionID", Long.parseLong(settings.getString("PartyIDSessionID"))));
			message.add(ff.create("DefaultCstmApplVerID", getApplVerID()));
			message.add(ff.create("Password", settings.getString("Password")));
			return message;
		} catch (Exception e) {
			log.error("ETI couldn't create gateway request", e);
			return null;
		}
	}

	/**
	 * @return the address of the session gateway, or null if the response is not a gateway
	 *         response
	 */
	public InetSocketAddress processConnectionResponse(Group msg) {
		if (!isType(msg, ETIMessageType.GATEWAY_RESPONSE))
			return null;
		// GatewayID carries the IPv4 address and GatewaySubID the port.
		Long ip = ff.getLong(msg, "GatewayID");
		Long port = ff.getLong(msg, "GatewaySubID");
		if (null == ip || null == port) {
			log.error("ETI gateway response without gateway address " + ff.print(msg));
			return null;
		}
		try {
			// the IPv4 address travels as one number, most significant byte first
			byte[] address = ByteBuffer.allocate(4).putInt(ip.intValue()).array();
			// intValue keeps the low 32 bits, so 3232235521 gives 192.168.0.1. A port outside
			// 0..65535 is caught and gives null.
			return new InetSocketAddress(InetAddress.getByAddress(address), port.intValue());
		} catch (Exception e) {
			log.error("ETI gateway response with invalid gateway address " + ip, e);
			return null;
		}
	}

	public Group createSessionRequest() {
		try {
			Group message = ff.createMessage(ETIMessageType.SESSION_LOGON_REQUEST.name);
			message.add(ff.create("MsgSeqNum", LOGON_MSG_SEQ));
			// HeartBtInt is configured in seconds and sent in milliseconds
			message.add(ff.create("HeartBtInt", Long.parseLong(settings.getString("HeartBtInt")) * 1000));
			message.add(ff.create("PartyIDSessionID", Long.parseLong(settings.getString("PartyIDSessionID"))));
			message.add(ff.create("DefaultCstmApplVerID", getApplVerID()));
			message.add(ff.create("Password", settings.getString("Password")));
			message.add(ff.create("ApplUsageOrders", 'A'));
			message.add(ff.create("ApplUsageQuotes", 'A'));
			message.add(ff.create("OrderRoutingIndicator", 'N'));
			addSetting(message, "ApplicationSystemName", "ApplicationSystemName");
			// The field is ApplicationSystemVersion, but its setting is TradingSystemVersion.
			addSetting(message, "ApplicationSystemVersion", "TradingSystemVersion");
			addSetting(message, "ApplicationSystemVendor", "ApplicationSystemVendor");
			return message;
		} catch (Exception e) {
			log.error("ETI couldn't create session logon request", e);
			return null;
		}
	}

	/**
	 * Any other message type gives false after being logged.
	 */
	public boolean processSessionResponse(Group msg) {
		return isType(msg, ETIMessageType.SESSION_LOGON_RESPONSE);
	}

	/**
	 * User logon of this OMS's own user, with the password from the settings; the caller adds the
	 * MsgSeqNum.
	 */
	public Group createUserLogon(Long userId) {
		try {
			// A null userId fails on unboxing here, is logged and gives null.
			return createUserLogon(userId, settings.getString("UserPassword"));
		} catch (Exception e) {
			log.error("ETI couldn't create user logon request", e);
			return null;
		}
	}

	/**
	 * There is no catch here, so failures reach the caller. No MsgSeqNum is added.
	 */
	public Group createUserLogon(long userId, String password) {
		Group message = ff.createMessage(ETIMessageType.USER_LOGON_REQUEST.name);
		message.add(ff.create("Username", userId));
		message.add(ff.create("Password", password));
		return message;
	}

	public boolean processUserLogonResponse(Group msg) {
		return isType(msg, ETIMessageType.USER_LOGON_RESPONSE);
	}

	public Group createUserLogout(long userId) {
		Group message = ff.createMessage(ETIMessageType.USER_LOGOUT_REQUEST.name);
		message.add(ff.create("Username", userId));
		return message;
	}

	public boolean processUserLogoutResponse(Group msg) {
		return isType(msg, ETIMessageType.USER_LOGOUT_RESPONSE);
	}

	/**
	 * Only the message type is set here.
	 */
	public Group createSessionLogout() {
		return ff.createMessage(ETIMessageType.SESSION_LOGOUT_REQUEST.name);
	}

	/**
	 * Forced logout notification with the given text, as a gateway sends it to a session it drops.
	 */
	public Group createSessionLogoutNotification(String text) {
		Group message = ff.createMessage(ETIMessageType.SESSION_LOGOUT_NOTIFICATION.name);
		message.add(ff.create("SendingTime", new Date()));
		// The length is the character count: "Bye" gives VarTextLen 3. A null text throws.
		message.add(ff.create("VarTextLen", text.length()));
		message.add(new Field<String>(ff.getDictionary().getFieldNumber("VarText"), text.length(), text));
		return message;
	}

	/**
	 * The ETI version the messages follow: the DefaultCstmApplVerID setting, or else the version
	 * of the dictionary, e.g. "2.5" of "eti.2.5.11500".
	 */
	protected String getApplVerID() throws Exception {
		if (settings.isSetting("DefaultCstmApplVerID"))
			return settings.getString("DefaultCstmApplVerID");
		String version = ff.getDictionary().getVersion();
		// A version with fewer than two dots makes substring throw. The two request creators catch
		// this and return null.
		return version.substring(version.indexOf('.') + 1, version.lastIndexOf('.'));
	}

	private void addSetting(Group message, String field, String setting) throws Exception {
		// An absent setting leaves the field out of the message.
		if (settings.isSetting(setting))
			message.add(ff.create(field, settings.getString(setting)));
	}

	/**
	 * Logs the message when it is not of the expected type; a reject is logged with its text.
	 */
	private boolean isType(Group msg, ETIMessageType expected) {
		// If translate gives no type, the raw key is logged instead.
		ETIMessageType type = ETIMessageType.translate(msg.getKey());
		if (expected.equals(type))
			return true;
		if (ETIMessageType.REJECT.equals(type))
			log.error("ETI " + expected.name + " rejected: " + ff.getString(msg, "VarText"));
		else
			log.error("ETI expected " + expected.name + " but received " + (null != type ? type.name : msg.getKey()));
		return false;
	}
}
