/*
 * Runs a standalone recorder: it configures log4j, builds a KReader, arms a timed shutdown and a
 * tray exit item, then calls listenAndDumpFeedToFile as the last step of main. Both exit paths
 * share one KReader: each disconnects it, ignores any IOException, and ends the JVM with status 0.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300;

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
import java.util.Date;

import javax.swing.ImageIcon;

import org.apache.log4j.xml.DOMConfigurator;

public class KReaderDumpToFile {
	
	public static void main(String args[]){

		// The path is relative, so it resolves against the process working directory.
		DOMConfigurator.configure("./log4j.xml");
		
		final KReader kReader = new KReader();
		
		
		scheduleTimedRecorderShutdown(kReader);
		
		createSystemTrayStuff(kReader);        
        
		
        kReader.listenAndDumpFeedToFile();
        
	}




	private static void scheduleTimedRecorderShutdown(final KReader kReader) {
		// getTime turns the configured shutdown moment into epoch milliseconds for the scheduler.
		Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
		TimeEventScheduler.signupSubject(new TimeEventSubject(){
			@Override
			public void timeEventHappened() {
				// A failed disconnect is swallowed so System.exit still runs.
				try {
					kReader.disconnect();
				} catch (IOException e) {
				}
				System.exit(0);
			}
		}, shutdownDate.getTime());
	}




	private static void createSystemTrayStuff(final KReader kReader) {
		PopupMenu menu = new PopupMenu();
        MenuItem exit = new MenuItem("exit");
        exit.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					kReader.disconnect();
				} catch (IOException e1) {
				}
				System.exit(0);
			}
        });
		menu.add(exit);
		
		
        // The icon is loaded before the tray-support check, so it is read even when no tray icon
        // is shown.
        ImageIcon img = PlatformUIUtils.loadImageIcon("/images/record3.png");
        // Without a system tray there is no exit menu, leaving the scheduled shutdown as the
        // built-in way to stop.
        if (!SystemTray.isSupported()) {
        	return;
        }
        TrayIcon icon = new TrayIcon(img.getImage(), "MarketRecorder", menu);
        SystemTray tray = SystemTray.getSystemTray();
        try {
			tray.add(icon);
		} catch (AWTException e1) {
			e1.printStackTrace();
		}
	}

}
