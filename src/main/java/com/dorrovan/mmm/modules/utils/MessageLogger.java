/*
 * Swing text pane that shows timestamped messages newest-first, each colored by a named style
 * registered in the constructor, and turns its tab red when an error-level message arrives.
 * setTabRef must be called before clear or any error or fatal message, since both use the stored
 * tab pane; setTabIndex picks which tab is colored. The appendOnlyFatal flag decides which message
 * methods write anything: when true only fatal and recoverable-error messages appear, when false
 * only warnings and information.
 */
package com.dorrovan.mmm.modules.utils;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.awt.Color;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;

public class MessageLogger extends JTextPane implements MessageListener {
	private static final Logger log = Logger.getLogger(MessageLogger.class);
	/**
	 * Every message is inserted at offset 0 of this document, so the newest sits at the top.
	 */
	private final StyledDocument doc;

	/**
	 * Style names registered in addStylesToDocument and looked up in append; info and warning are
	 * also the two styles that leave the tab color unchanged.
	 */
	private static final String FATAL = "fatal", ERROR = "error",
			WARNING = "warning", INFO = "info";
	private static final String NEW_LINE = "\n";

	private JTabbedPane jTabbedPane;
	private int tabIndex = 0;
	/**
	 * Captured in setTabRef so clear can restore the tab after error messages turned it red.
	 */
	public Color initialColor;

	private boolean appendOnlyFatal = false;

	private BlockingQueue<Pair<String, String>> messagesToAdd = new LinkedBlockingQueue<Pair<String, String>>();

	private boolean workerStarted = false;

	public MessageLogger() {
		
		doc = getStyledDocument();
		addStylesToDocument(doc);
		
		this.setBackground(Color.darkGray);
	}

	/**
	 * The tab pane is used outside the caught exception type, so calling this before setTabRef
	 * throws NullPointerException.
	 */
	public void clear() {
		try {
			doc.remove(0, doc.getLength());
			jTabbedPane.setBackgroundAt(tabIndex, initialColor);

		} catch (BadLocationException ex) {
			log.error("error in clearing the Error Log");
		}
	}

	public void setTabRef(JTabbedPane jTabbedPane) {
		this.jTabbedPane = jTabbedPane;
		// Read at registration time, so later changes to the tab pane's background are not what
		// clear restores.
		initialColor = jTabbedPane.getBackground();

	}

	public void setTabIndex(int index) {
		this.tabIndex = index;
	}

	public void appendFatalErrorMessage(String msg) {
		if (appendOnlyFatal) {
			append(msg, FATAL);
		}
	}

	public void appendRecoverableErrorMessage(String msg) {
		if (appendOnlyFatal) {
			append(msg, ERROR);
		}		
	}

	public void appendWarningMessage(String msg) {
		if (!appendOnlyFatal) {
			append(msg, WARNING);
		}		
	}

	public void appendInformationMessage(String msg) {
		if (!appendOnlyFatal) {
			append(msg, INFO);
		}		
	}

	/**
	 * Read once when the logger is created; timestamps use this configured zone rather than the
	 * machine default.
	 */
	private DateTimeZone timeZone = GlobalProperties.getInstance().getTimeZone();

	private void append(String msg, String style) {
		try {
			// The time comes from the market clock, not the system clock, so an entry reads like
			// "14:05:09 :: msg" followed by a blank line.
			String time = DateUtils.dateToString(new Date(MarketTimeManager.instance.getMarketTime()), "HH:mm:ss", timeZone.toTimeZone());
			doc.insertString(0, time + " :: " + msg + NEW_LINE + NEW_LINE, doc.getStyle(style));
			// Only error and fatal styles reach this branch; without a tab reference the
			// NullPointerException is caught and logged below.
			if (!(style.equals(INFO) || style.equals(WARNING))) {
				jTabbedPane.setBackgroundAt(tabIndex, Color.RED);
			}
		} catch (Exception ex) {
			log.error("Could not append error message: " + msg, ex);
		}
	}

	/**
	 * All four styles derive from the default style in Arial; warnings and recoverable errors
	 * share orange, so only the red tab tells them apart.
	 */
	private void addStylesToDocument(StyledDocument doc) {
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

		Style s = doc.addStyle(INFO, def);
		StyleConstants.setForeground(s, Color.green);
		StyleConstants.setFontFamily(s, "Arial");

		s = doc.addStyle(WARNING, def);
		StyleConstants.setForeground(s, Color.orange);
		StyleConstants.setFontFamily(s, "Arial");

		s = doc.addStyle(ERROR, def);
		StyleConstants.setForeground(s, Color.orange);
		StyleConstants.setFontFamily(s, "Arial");

		s = doc.addStyle(FATAL, def);
		StyleConstants.setForeground(s, Color.red);
		StyleConstants.setFontFamily(s, "Arial");
	}

	public boolean isAppendOnlyFatal() {
		return appendOnlyFatal;
	}

	public void setAppendOnlyFatal(boolean appendOnlyFatal) {
		this.appendOnlyFatal = appendOnlyFatal;
	}

	private final class AppendMessageWorker extends SwingWorker<Void, Pair<String, String>> {

		@Override
		protected Void doInBackground() throws Exception {
			Pair<String, String> messageAndStyle;
			while (!Thread.interrupted()) {
				messageAndStyle = messagesToAdd.poll();
				if (messageAndStyle != null) {
					publish(messageAndStyle);
				}
			}
			return null;
		}

		@Override
		protected void process(List<Pair<String, String>> chunks) {
			Pair<String, String> messageAndStyle = chunks.get(0);
			String message = messageAndStyle.getFirst();
			String styleName = messageAndStyle.getSecond();
			try {
				doc.insertString(0, message + NEW_LINE + NEW_LINE, doc.getStyle(styleName));
				if (!(styleName.equals(INFO) || styleName.equals(WARNING))) {
					jTabbedPane.setBackgroundAt(tabIndex, Color.RED);
				}
			} catch (Exception ex) {
				log.error("Could not append error message: " + message, ex);
			}
		}

	}
}
