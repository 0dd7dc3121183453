/*
 * Starts the subscription server as a standalone process. It configures log4j, schedules an
 * automatic shutdown at the configured time of day and adds a system-tray icon whose menu offers a
 * confirmed manual exit; only then does it connect. Both exit paths call server.shutdown() and
 * then System.exit(0), so the process ends even while other threads are still running.
 */
package com.dorrovan.mmm.api.tt.server;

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

/**	* main run  <br>
 *  - schedule auto shutdown of process  <br>
 *  - create system tray icon (to be able to shutdown the process manually) <br>
 *  - connect the subscription server <br> 
 */


public class TTSubscriptionServerRunner {

	private static final Logger log = Logger.getLogger(TTSubscriptionServerRunner.class);

    public static void main(final String[] args) {
		// Logging configuration is read from log4j.xml in the working directory before any logger
		// is used.
		DOMConfigurator.configure("./log4j.xml");
		
		final TTSubscriptionServer server = new TTSubscriptionServer();

        // schedule auto shutdown of process
        scheduleTimedRecorderShutdown(server);
        
		createServerIcon(server);
		
		// Connecting last means the shutdown timer and tray icon already exist if connect throws.
		server.connect();
    }


	private static void scheduleTimedRecorderShutdown(final TTSubscriptionServer server) {
		Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
		// If the configured time has already passed, one day (86,400,000 ms) is added so the
		// shutdown falls on the next occurrence. For example, a time 10 minutes in the past gives
		// -600,000 + 86,400,000 = 85,800,000 ms, about 23.8 hours.
		long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
		if (timeToTarget < 0){
			timeToTarget += 86400000L;
		}
		log.info("Will shut down process in " + timeToTarget + " millis (" + (float)timeToTarget / 1000f / 60.0f / 60.0f + " hours)");
		
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				try {
					server.shutdown();
					System.exit(0);
				} catch (Exception e) {
 					throw new PlatformException("Failed while trying to init itself  because of exception" + e.getMessage(), ExceptionSeverity.error, e);
				}
			}
		}, timeToTarget );
	}

	
	private static void createServerIcon(final TTSubscriptionServer server) {
		SystemTray.isSupported();
		// Without tray support there is no manual exit, and the process runs until the scheduled
		// shutdown.
		if(!SystemTray.isSupported()){
			System.out.println("SystemTray is not supported");
			return;
		}

        final ImageIcon img = PlatformUIUtils.loadImageIcon( "/images/IDServer.png");
		 
		final PopupMenu menu = new PopupMenu();
		 
		final MenuItem exit = new MenuItem("exit");
		 
		exit.addActionListener(new ActionListener() {
				
			@Override
			public void actionPerformed(final ActionEvent e) {
				// A new confirmation frame is built on every click of exit.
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
						// Answering No only hides the frame, and the process keeps running.
						frame.setVisible(false);						
					}
				});
				
				frame.setContentPane(panel.mainPanel);
				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				frame.pack();
				frame.setLocation(400, 400);
				frame.setVisible(true);
			}
		});
		 
		 
		menu.add(exit);
		 
		TrayIcon trayIcon = new TrayIcon(img.getImage(), "TT", menu);
		
		trayIcon.setToolTip("Subscription Server");
		 
		
		try {
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException e) {
			// If the icon cannot be added the error is printed and the server carries on without
			// it.
			e.printStackTrace();
		}		
	}
}
