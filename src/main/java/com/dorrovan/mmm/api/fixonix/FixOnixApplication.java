/*
 * Receives every OnixS session callback for one FIX connection, logging traffic when verbose is
 * set. Inbound application messages go to the OnixMessageCracker with the session id, while
 * inbound session messages first drive login and logout reporting and are then passed to
 * crackAdminMessage. Outbound session messages are stamped with the optional sub and location ids
 * read from the settings at construction; outbound application messages are only logged.
 */
package com.dorrovan.mmm.api.fixonix;

import biz.onixs.fix.engine.Engine;
import biz.onixs.fix.engine.Session;
import biz.onixs.fix.parser.Message;
import biz.onixs.util.settings.PropertyBasedSettings;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.fixonix.messageCracker.OnixMessageCracker;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class FixOnixApplication<T> implements Session.InboundApplicationMessageListener,
		Session.InboundSessionMessageListener, Session.OutboundSessionMessageListener,
		Session.OutboundApplicationMessageListener, Session.ErrorListener,
		Session.MessageSendingListener, Session.StateChangeListener {

	private static final Logger log = Logger.getLogger(FixOnixApplication.class);

	private final OnixMessageCracker cracker;

	private T loginIdentifier;
	private final String name;
	private final FixApplicationLoginListener<T> loginListener;

	private String senderSubId;
	private String targetSubId;
	private String senderLocationId;
	private final boolean  verbose;
	
	/**
	 * Static, so one engine and one connection counter are shared by every FixOnixApplication
	 * instance.
	 */
	public static Engine engine = null;
	public static AtomicInteger engineConnections = new AtomicInteger(0);
	
	public FixOnixApplication(PropertyBasedSettings settings, OnixMessageCracker cracker,
			String name, boolean verbose, FixApplicationLoginListener<T> loginListener){
        // Passes a null login identifier, which loginSucceeded then receives on each logon.
        this(settings, cracker, name, verbose, loginListener, null);
	}
	public FixOnixApplication(PropertyBasedSettings settings, OnixMessageCracker cracker,
			String name, boolean verbose, FixApplicationLoginListener<T> loginListener, T loginIdentifier){
		this.name = name;
		this.loginListener = loginListener;
		this.cracker = cracker;
        this.loginIdentifier = loginIdentifier;
        this.verbose = verbose;
		
		// Each of these three settings is optional; an undefined key leaves its field null, and
		// onOutboundSessionMessage then skips that tag.
		if (settings.isDefined("SenderSubID")) {
			senderSubId = settings.getString("SenderSubID");
		}
		if (settings.isDefined("TargetSubID")) {
			targetSubId = settings.getString("TargetSubID");
		}

		if (settings.isDefined("SenderLocationID")) {
			senderLocationId = settings.getString("SenderLocationID");
		}
	}

	@Override
	public void onInboundApplicationMessage(Object sender, Session.InboundApplicationMessageArgs args) {
		if(verbose){
			log.info("<" + ((Session)sender).getSessionId() + " :IncomingApplication> "
				+ args.getMsg());
		}

		cracker.crack(args.getMsg(), ((Session)sender).getSessionId());
	}

	@Override
	public void onInboundSessionMessage(Object sender, Session.InboundSessionMessageArgs args) {
        final Message msg = args.getMsg();
		if(verbose){
			log.info("<" + ((Session)sender).getSessionId() + " :IncomingSession> "
				+ msg);
		}

        String msgType = msg.getType();
        // "A" = Logon, "5" = Logout
        if (msgType.equals("A")){
            if (log.isInfoEnabled())
                log.info("Logged in " + ((Session)sender).getSessionId());
            PlatformEnvironment.getInstance().dispatchInformationMessage("Connected to FIX server: " + name);
            loginListener.loginSucceeded(loginIdentifier);
        } else if (msgType.equals("5")){
            if (log.isInfoEnabled())
                log.info("Logged out " + ((Session)sender).getSessionId());
            // A logout is reported as an error-severity PlatformException but does not call the
            // login listener.
            PlatformEnvironment.getInstance().handleException(
                    new PlatformException("Disconnected from FIX server: " + name, ExceptionSeverity.error));
        }
		// Runs for every session message, Logon and Logout included, after the reporting above.
		cracker.crackAdminMessage(msg);
	}

	@Override
	public void onError(Object sender, Session.ErrorArgs args) {
		// Errors are only logged; no listener or platform notification is raised.
		log.error("<ErrorMessage> " + "Reason: " + args.getReason()
				+ ", Description: " + args.getDescription());
	}

	@Override
	public void onMessageSending(Object sender, Session.MessageSendingArgs args) {
		if(verbose){
			// Only the session id is logged here, not the message body.
			log.info("<" + ((Session)sender).getSessionId() + " :SendMessage>");
		}
	}

	@Override
	public void onStateChange(Object sender, Session.StateChangeArgs args) {
		// State changes are always logged, whatever verbose is set to.
		log.info("<StateChanged> " + "Prev state: " + args.getPrevState().toString() + " New State: " + args.getNewState().toString());
	}

	@Override
	public void onOutboundApplicationMessage(Object sender, Session.OutboundApplicationMessageArgs args) {
		if(verbose){
			log.info("<" + ((Session)sender).getSessionId() + " :OutgoingApplication> "
					+ args.getMsg());
		}
	}

	@Override
	public void onOutboundSessionMessage(Object sender, Session.OutboundSessionMessageArgs args) {
		final Message msg = args.getMsg();
		// SenderSubID (50), TargetSubID (57), SenderLocationID (142)
		if (senderSubId != null) {
			msg.set(50, senderSubId);
		}
		if (targetSubId != null) {
			msg.set(57, targetSubId);
		}
		if (senderLocationId != null) {
			msg.set(142, senderLocationId);
		}
		if(verbose){
			log.info("<" + ((Session)sender).getSessionId() + " :OutgoingSession> "
					+ msg);
		}
	}

}
