/*
 * Starts the MEFF subscription server as a standalone process. Logging is configured from
 * ./log4j.xml, and the server is built on the QuickFIX server config. A timer is set to shut the
 * server down and exit at the configured time, and a tray icon with an exit item is added when the
 * system supports one. The feed connection is opened last.
 */
package com.dorrovan.mmm.api.meff.server;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.modules.ui.util.MessageOptionPanelUI;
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
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class MEFFSubscriptionServerRunner {

	private final static Logger log = Logger.getLogger(MEFFSubscriptionServerRunner.class);
	
    public final static String QUICKFIX_SERVER_SETTINGS_PATH = "./quickfix.server.cfg";

    public static void main(String args[]) {

		
		DOMConfigurator.configure("./log4j.xml");
		
		
		final MEFFSubscriptionServer server = new MEFFSubscriptionServer(QUICKFIX_SERVER_SETTINGS_PATH);
		
		scheduleTimedRecorderShutdown(server);
		
		createServerIcon(server);
		
		server.connect();
		
    }
    
    private static void scheduleTimedRecorderShutdown(final MEFFSubscriptionServer server) {
		Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
		// Milliseconds until the configured shutdown time; a time already passed is moved one day
		// on. For example, a target 1 hour ago gives -3,600,000 + 86,400,000 = 82,800,000 ms,
		// logged as 23.0 hours.
		long timeToTarget = shutdownDate.getTime()-System.currentTimeMillis();
		if(timeToTarget<0){
			timeToTarget = timeToTarget + 86400000;
		}
		log.info("Will shut down process in "+timeToTarget+" millis ("+(timeToTarget/1000f/60/60)+" hours)");
		GlobalTimer.getInstance().scheduleTask((new ScheduledTask() {
			
			@Override
			public void onTimer() {
				try {
    				// shutdown disconnects the feed and the acceptor first; System.exit then ends
    				// the JVM, timer and executor threads included.
    				server.shutdown();
    				System.exit(0);
				} catch (Exception e) {
					throw new PlatformException("Failed while trying to init itself  because of exception" + e.getMessage(),ExceptionSeverity.error, e);
				}
				
			}
		}), timeToTarget);
	}
    
	private static void createServerIcon (final MEFFSubscriptionServer server) {
    	
		SystemTray.isSupported();

		// Without tray support no exit menu is created, and startup continues without one.
		if (!SystemTray.isSupported()) {
			System.out.println("SystemTray is not supported");
			return;
		}
		
		ImageIcon img = PlatformUIUtils.loadImageIcon("/images/IDServer.png");
		
		final PopupMenu menu = new PopupMenu();
		MenuItem exit = new MenuItem("exit");
		exit.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click opens a new confirmation window. Yes shuts the server down and exits;
				// No and the close button only hide the window.
				final JFrame frame = new JFrame("MessageOptionPanelUI");
				
				MessageOptionPanelUI panel = new MessageOptionPanelUI("Are you sure you want to leave ? ", "Yes", "No");
				
				panel.setButtonAAction(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						server.shutdown();
						System.exit(0);
					}
				});
				
				panel.setButtonBAction(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						frame.setVisible(false);
					}
				});
				
				frame.setContentPane(panel.mainPanel);
                frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                frame.pack();
                frame.setLocation(400,400);
                frame.setVisible(true);


			}
		});
		menu.add(exit);
	
		TrayIcon trayIcon = new TrayIcon(img.getImage(), "MEFF", menu);
		trayIcon.setToolTip("Subscription Server");
		
		// A failure to add the icon is printed, and startup continues without it.
		try {
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException ex) {
			ex.printStackTrace();
		}
    }

}
