/*
 * Runs the receive loop for feed subclasses: a subclass's connect() sets channelIS, and
 * ParseFeedTask wraps it in an OpenFAST MessageInputStream, registers the provider's templates by
 * id and passes each decoded message to handleMessagePreParse and then to the parser. disconnect()
 * stops the loop by clearing reading and closing the stream. When the task ends, normally or by an
 * exception, it disconnects and hands itself to a reconnect manager only if reading was still set
 * and shouldReconnect() holds.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed;

import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageTemplate;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;

public abstract class XENBSAbstractFeed implements XENBSFeed {
	protected final static Logger log = Logger.getLogger(XENBSAbstractFeed.class);
	
	private final ParseFeedTask parseFeedTask = new ParseFeedTask();
	private final XENBSTemplatesProvider templatesProvider;

	protected final XENBSFeedType feedType;
	private final XENBSMessageParser fastMsgParser;
	
	/**
	 * Set by the subclass in connect(); run() reads from it, so connect() must come before the
	 * task starts.
	 */
	public InputStream channelIS;
	protected boolean reading;
	
	public XENBSAbstractFeed(final XENBSTemplatesProvider templatesProvider, final XENBSFeedType feedType,
			final XENBSMessageParser fastMsgParser) {
		this.templatesProvider = templatesProvider;
		this.feedType = feedType;
		this.fastMsgParser = fastMsgParser;
	}

	@Override
	public Runnable getParseFeedTask() {
		return parseFeedTask;
	}

	@Override
	public boolean autoInit() {
		return true;
	}

	@Override
	public boolean shouldReconnect() {
		return this.isLoggedIn();
	}

	@Override
	public void disconnect() throws IOException {
		// Acts only while reading; clearing the flag first ends the loop and tells the task's
		// finally block not to reconnect.
		if (reading) {
			reading = false;

			if (channelIS != null) {
				channelIS.close();
			}
		}
	}
	protected XENBSReconnectManager createReconnectionManager() {
		return new XENBSReconnectManagerImpl();
	}
	private class ParseFeedTask implements Runnable {
		@Override
		public void run() {
			// Made fresh on each run, so the default manager's retry count covers only failures
			// since this run ended.
			final XENBSReconnectManager reconnectManager = createReconnectionManager();
			reading = true;
			
			
			try {
				log.info("Starting to listen to XENBS-" + feedType);
				MessageInputStream messageIS = new MessageInputStream(
						channelIS);
				for (MessageTemplate template : templatesProvider.templates) {
					if (template.getId() != null)
						messageIS.registerTemplate(new Integer(template.getId()), template);
				}

				Message message = messageIS.readMessage();
				while (reading && message != null) {
					// Reset messages clear the stream's decoding state and reach neither the hook
					// nor the parser.
					if (XENBSMessageTemplate.FASTReset.name().equals(
							message.getTemplate().getName()))
						messageIS.reset();
					else {
						handleMessagePreParse(message);
						fastMsgParser.parse(message);
					}
					message = messageIS.readMessage();
				}
			} catch (Exception e) {
				log.error(e, e);
				PlatformEnvironment
                        .getInstance()
                        .dispatchRecoverableMessage(
                        		"XENBS-"+feedType+" : Exception in parse caused it to disconnect. See log for details.");
			} finally {
				// Captured before disconnect() clears it; false here means disconnect() was
				// already called, so no reconnect is requested.
				final boolean wanted2KeepReading = reading;
				try {
					disconnect();
				} catch (Exception e) {
					log.error(e, e);
				}
				if ((wanted2KeepReading && shouldReconnect())) {
					reconnectManager.reconnect(XENBSAbstractFeed.this, this);
				}
			}
		}
	}

	protected void handleMessagePreParse(Message message) {
		// Hook for subclasses; does nothing by default.
	}

}
