/*
 * Base for feeds that decode FAST messages from channelIS, a stream that subclasses open in
 * connect(). The parse task registers each template that has an id, then reads messages until the
 * stream ends or reading is cleared. Reset messages clear the decoder state; every other message
 * goes through handleMessagePreParse and then the parser. The reading flag is shared between the
 * parse thread and disconnect(), which clears it and closes the stream to stop the loop. When the
 * task ends it always calls disconnect(), and it asks a reconnect manager to restart it only if no
 * disconnect had been requested and shouldReconnect() still holds.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageTemplate;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;

public abstract class ENBSAbstractFeed implements ENBSFeed {

	protected final static Logger log = Logger.getLogger(ENBSAbstractFeed.class);
	
	private final ParseFeedTask parseFeedTask = new ParseFeedTask();
	private final ENBSTemplatesProvider templatesProvider;
	protected final ENBSFeedType feedType;
	private final FASTMessageParser fastMsgParser;
	
	/** Gets set by sub-classes. */
	public InputStream channelIS;
	
	/** Indicates if we're in the middle of parsing feed data. */
	protected boolean reading;

	
	public ENBSAbstractFeed(
			ENBSTemplatesProvider templatesProvider,
			ENBSFeedType feedType,
			FASTMessageParser fastMsgParser) {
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
		return isLoggedIn();
	}
	
	@Override
	public void disconnect() throws IOException {
		// Only acts while the parse task is reading. Clearing the flag first makes the loop stop,
		// and makes any exception from the closed stream count as a requested disconnect.
		if (this.reading) {
			this.reading = false;
			log.warn("EnBS - request for disconnect from feed "+ this.feedType);
			if (channelIS != null) {
				channelIS.close();
			}
		}
	}

	protected void handleMessagePreParse(Message message) {
		// Do nothing
	}

	protected ENBSReconnectManager createReconnectionManager() {
		return new ENBSReconnectManagerImpl();
	}
	
	private class ParseFeedTask implements Runnable {
		@Override
		public void run() {
			// A fresh manager is made for each run, so the retry count starts over each time the
			// task is started.
			ENBSReconnectManager reconnectManager = createReconnectionManager();
			reading = true;
			try {
				log.info("Starting to listen to ENBS-"+ feedType);
				MessageInputStream messageIS = new MessageInputStream(channelIS);
				for (MessageTemplate template : templatesProvider.templates) {
					// Templates without an id are not registered; the id of each other template is
					// converted to an Integer key.
					if (template.getId() != null) {
						messageIS.registerTemplate(
								/* template Id */ new Integer(template.getId()),
								/* template */ template);
					}
				}
				Message message = messageIS.readMessage();
				while (reading && (message != null)) {
					// A FastReset message is not passed on; it only resets the stream's decoding
					// state.
					if (ENBSMessageTemplate.FastReset.name().equals(message.getTemplate().getName())) {
						messageIS.reset();
					} else {
						handleMessagePreParse(message);
						fastMsgParser.parse(message);
					}
					message = messageIS.readMessage();
				}
			} catch (Exception e) {
				// An exception after a disconnect request is only a warning, on every feed.
				if (!reading) {
					if (!reading) {
						final String message = "ENBS-" + feedType + " : Exception because of disconnection request";
						log.warn(message, e);
					}
					return;
				} else {
					final String message = "ENBS-" + feedType + " : Exception in parse caused it to disconnect. See log for details.";
					log.error(message, e);
					PlatformEnvironment.getInstance().dispatchRecoverableMessage(message);
					return;
				}
			} finally {
				// This is read before disconnect(), which clears reading, so it records whether
				// the task stopped on its own rather than on request.
				final boolean wanted2KeepReading = reading;
				
				try {
					disconnect();
				} catch (Exception e) {
					log.error(e, e);
				}
				
				if (wanted2KeepReading && shouldReconnect()) {
					// Passes this same task, so a reconnect runs it again on a new thread.
					reconnectManager.reconnect(ENBSAbstractFeed.this, this);
				}
			}
		}
	}

}
