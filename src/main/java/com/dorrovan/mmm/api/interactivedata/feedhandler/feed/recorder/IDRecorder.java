/*
 * Records a market data feed as a standalone process. main configures log4j, schedules a daily
 * shutdown, adds a tray icon with an exit item, then connects the feed and starts its parse task
 * on a thread named "IDListener". When the connection reports connected, each configured symbol is
 * sent as a wildcard query on its level-1 source. Each reply is written to the query replies file,
 * and the returned symbols are collected. Once a QueryStatus key arrives, every collected symbol
 * is subscribed on the level-1 and level-2 sources, skipping a source that is empty or "-1".
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed.recorder;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class IDRecorder implements ConnectionListener {
	
	private static final Logger log = Logger.getLogger(IDRecorder.class);
	
	private final IDRecorderFeed feed;
	/**
	 * Parallel to l1Sources and l2Sources: connected() reads all three with the same index, so
	 * both source arrays need at least as many entries as this one.
	 */
	private final String[] symbols;
	private final String[] l1Sources;
	private final String[] l2Sources;
	
	public IDRecorder() {
		feed = new IDRecorderFeed();
		symbols = GlobalProperties.getInstance().getIDRecorderSymbols();
		l1Sources = GlobalProperties.getInstance().getIDRecorderL1Sources();
		l2Sources = GlobalProperties.getInstance().getIDRecorderL2Sources();
	}
	
	public void start() throws IOException {
		feed.connect(this);
		// The parse task runs on its own thread, so start returns right after connecting.
		new Thread(feed.getParseFeedTask(), "IDListener").start();
	}
	
	public void stop() throws IOException {
		try {
			feed.disconnect();
		} finally {
			// Runs even when disconnect throws, so the recording files are still closed.
			feed.closeFiles();
		}
	}
	
	public void connected() {
		try {
			for(int i=0; i<symbols.length; i++) {
				String symbol = symbols[i];
				// Trimmed because the empty and "-1" checks below compare exactly.
				String l1Source = l1Sources[i].trim();
				String l2Source = l2Sources[i].trim();
				// One map per query, kept across every reply message of that query, so symbols
				// gather over several messages; the map's keys also drop repeats, so each symbol
				// is subscribed once.
				final Map<String, Boolean> symbolsReceived = new HashMap<String, Boolean>();
				feed.queryWildCard(l1Source, symbol, new IDQueryReplyListener() {
					public boolean replyReceived(IDMessage msg) {
						feed.auditQueryReply(msg);
						boolean replyComplete = false;
						for(Node<IDKeyVal> node=msg.keyvals.next(); node.isNotHeader(); node=node.next()) {
							IDKeyVal kv = node.value;
							if(kv.safeToken != null) {
								switch(kv.safeToken) {
								case Symbol:
									symbolsReceived.put(kv.value, true);
									break;
								case QueryStatus:
									replyComplete = true;
									break;
								}
							}
						}
						// Subscriptions wait for the QueryStatus key, and the method returns
						// whether it was seen in this message.
						if(replyComplete) {
							for(String symbolFromFD : symbolsReceived.keySet()) {
								// An empty or "-1" source turns off that level for this symbol;
								// only level-1 subscriptions are logged.
								if(!l1Source.isEmpty() && !l1Source.equals("-1")) {
									try {
										feed.subscribe(l1Source, symbolFromFD, IDFeed.FeedType.fast);
										log.info("Subscribing to symbol: " + symbolFromFD);
									} catch (IOException ex) {
										log.error(ex, ex);
									}
								}
								if(!l2Source.isEmpty() && !l2Source.equals("-1"))
								{
									try {
										feed.subscribe(l2Source, symbolFromFD, IDFeed.FeedType.fast);
									} catch (IOException ex) {
										log.error(ex, ex);
									}
								}
							}
						}
						return replyComplete;
					}
				}, IDFeed.FeedType.fast);
			}
		} catch (IOException ex) {
			log.error(ex, ex);
		}
	}
	
	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure("./log4j.xml");
		
		IDRecorder recorder = new IDRecorder();
		// The shutdown timer and tray icon are set up before start, so either can stop the
		// recorder once it runs.
		scheduleTimedRecorderShutdown(recorder);
		createSystemTrayStuff(recorder);
		recorder.start();
	}

    private static void scheduleTimedRecorderShutdown(IDRecorder recorder) {
        Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
        long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
        // move the shutdown time forward by whole days until it lies in the future
        while (timeToTarget < 0) { timeToTarget += 86400000L; }
        // Worked number: 9000000 ms left gives 9000000 / 1000 / 60 / 60 = 2.5 hours in the log
        // line.
        log.info("Will shut down process in " + timeToTarget + " millis (" + timeToTarget / 1000f / 60f / 60f + " hours)");
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            public void onTimer() {
                log.info("Application will shutdown because of timeToShutdown from Global Properties");
                // A failing stop is ignored so the process still exits.
                try { recorder.stop(); } catch (IOException e) { }
                System.exit(0);
            }
        }, timeToTarget);
    }
    
    private static void createSystemTrayStuff(IDRecorder recorder) {
    	PopupMenu menu = new PopupMenu();
    	MenuItem exit = new MenuItem("exit");
    	exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try { recorder.stop(); } catch (IOException e1) { }
				System.exit(0);
			}
		});
    	menu.add(exit);
    	ImageIcon img = PlatformUIUtils.loadImageIcon("/images/record3.png");
    	// Without tray support no icon is shown, and the scheduled shutdown is then the only
    	// built-in way to stop.
    	if (!SystemTray.isSupported()) {
    		return;
    	}
    	TrayIcon icon = new TrayIcon(img.getImage(), "MarketRecorder", menu);
    	try {
    		SystemTray.getSystemTray().add(icon);
    	} catch (AWTException ex) {
    		// A failure to add the icon is printed and startup goes on.
    		ex.printStackTrace();
    	}
    }
}
