/*
 * Starts a standalone recorder process that reads the K300 feed and hands its messages to a data
 * distributor. main builds the market and fix-data objects the reader needs. It then attaches a
 * K300DataDistributor whose memory file name is prefixed with the basic settings path. Finally it
 * sets up a timed shutdown and a tray exit before calling listen. Both exit paths disconnect the
 * reader and end the process.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.server;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType.FeedHandlerTypeEnum;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandlerListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.KReader;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FixDataParsersFactory;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.fixdata.K300OptionFixDataManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;

import org.apache.log4j.xml.DOMConfigurator;

public class KReaderDumpFixDataToFile {
	public static void main(String[] args) {
		// Logging is configured from log4j.xml in the working directory before any other setup
		// runs.
		DOMConfigurator.configure("./log4j.xml");

		GlobalProperties.getInstance().setK300DataDistributor(true);

		MarketsManager marketsManager = new MarketsManager(new ArrayList(), null, FeedHandlerTypeEnum.Sivron);
		K300OptionFixDataManager optionsFixDataManager = new K300OptionFixDataManager(marketsManager);

		FixDataParsersFactory.ProcessFixDataParsersFacotry fixDataParsresFactory = new FixDataParsersFactory.ProcessFixDataParsersFacotry(optionsFixDataManager);

		final KReader kReader = new KReader(null, marketsManager, new SivronFeedHandlerListeners(), fixDataParsresFactory, null, null);
		// The override prefixes the inherited memory file name with the basic settings path.
		kReader.getFeed().addK300Listener(new K300DataDistributor(null, false) {
			@Override
			protected String getDataDistributorMemoryFileName() {
				return GlobalProperties.getInstance().getBasicSettingsPath() + super.getDataDistributorMemoryFileName();
			}
		});
		
		// Both exit paths are set up before listen is called.
		scheduleTimedRecorderShutdown(kReader);
		createSystemTrayStuff(kReader);
		kReader.listen(false);
	}
	
	/**
	 * At the configured shutdown time, disconnects the reader and exits with status 0; a failed
	 * disconnect is ignored, so the process still exits.
	 */
	private static void scheduleTimedRecorderShutdown(final KReader kReader) {
		Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
		TimeEventScheduler.signupSubject( new TimeEventSubject() {
			public void timeEventHappened() {
				try {
					kReader.disconnect();
				} catch (IOException e) {}
				System.exit(0);
			}
		}, shutdownDate.getTime());
	}
	
    private static void createSystemTrayStuff(final KReader kReader) {
    	final PopupMenu menu = new PopupMenu();
        MenuItem exit = new MenuItem("exit");
        exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					kReader.disconnect();
				} catch (IOException e1) {}
				System.exit(0);
			}
		});
        menu.add(exit);
        ImageIcon img = PlatformUIUtils.loadImageIcon("/images/record3.png");
        // Without tray support the method returns with no exit menu, leaving the scheduled
        // shutdown as the only exit path set up here.
        if (!SystemTray.isSupported()) {
        	return;
        }
        TrayIcon icon = new TrayIcon(img.getImage(), "MarketRecorder", menu);

        try {
			SystemTray.getSystemTray().add(icon);
		} catch (AWTException ex) {
			// A failure to add the icon is only printed, and the recorder keeps running.
			ex.printStackTrace();
		}
    }
}
