/*
 * Records a FIX market feed to files until a configured shutdown time. The constructor creates the
 * dated recordings folder and asks FixRecorderResourceFactory for a resource, passing itself as
 * both the login listener and the fix-data listener. start connects. The first successful login
 * requests fix data. When that data is processed, fixDataProcessed subscribes for market data.
 * Later logins resubscribe after a delay. stop disconnects and then closes the files of both
 * processors, so both must implement FixRecorderProcessor.
 */
package com.dorrovan.mmm.api.fix.feedhandler.recorder;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.swing.ImageIcon;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class FixRecorder implements ConnectionListener, FixApplicationLoginListener<AbstractFixResource>, FixDataProcessListener {
    private static final Logger log = Logger.getLogger(FixRecorder.class);
    private AbstractFixResource fixResource;
    /**
     * Evaluated once when the class loads, so every folder built from it during one run uses the
     * same value.
     */
    public static final String dateAddition = DateUtils.getTimeDate("yyyyMMdd");
    public static final String FixDataFileName = "FixData.dump";
    public static final String MarketDataFileName = "MarketData.dump";

    /**
     * The shutdown timer is scheduled before connecting, so a run that never logs in still exits
     * at the configured time.
     */
    public static void main(String[] args) throws Exception {
        DOMConfigurator.configure("./log4j.xml");
        FixRecorder recorder = new FixRecorder();
        scheduleTimedRecorderShutdown(recorder);
        //disabling the tray stuff if running on linux
        if(!SystemUtils.IS_OS_LINUX) {
            createSystemTrayStuff(recorder);
        }
        recorder.start();
    }

    public FixRecorder() {
        createRecordingsFolder();

        FixRecorderResourceFactory factory = new FixRecorderResourceFactory();
        // The configured FIX version name picks the resource type; a version the factory does not
        // map leaves fixResource null.
        fixResource = factory.create(GlobalProperties.getInstance().getFixVersionName(), this, this);
    }

    /**
     * The parent folder is created before the dated child because File.mkdir creates only the last
     * element of the path.
     */
    private void createRecordingsFolder() {
        File recordingsFolder = new File("./Recordings");
        if(!recordingsFolder.exists()) {
            recordingsFolder.mkdir();
        }

        File todayRecordingsFolder = new File("./Recordings/" + dateAddition);
        if(!todayRecordingsFolder.exists()) {
            todayRecordingsFolder.mkdir();
        }
    }

    public void start() throws IOException {
        fixResource.connect();
    }

    /**
     * The finally block closes both recording files even when disconnect throws. Each processor is
     * cast to FixRecorderProcessor, so a processor of another type raises ClassCastException here.
     */
    public void stop() throws IOException {
        try {
            fixResource.disconnect();
        } finally {
            ((FixRecorderProcessor)fixResource.getFixDataProcessor()).closeFiles();
            ((FixRecorderProcessor)fixResource.getMarketDataProcessor()).closeFiles();
        }
    }

    @Override
    public void connected() {
    }

    private static void scheduleTimedRecorderShutdown(final FixRecorder recorder) {
        Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();

        // If the shutdown time has already passed, one day is added. For example, a target two
        // hours in the past gives -7,200,000 ms, plus 86,400,000, which is 79,200,000 ms (22
        // hours).
        long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
        if(timeToTarget < 0) {
            timeToTarget += 1000 * 60 * 60 * 24;
        }

        log.info("Will shut down process in " + timeToTarget + " millis (" + timeToTarget/1000.0F/60/60 + " hours)");

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                try {
                    log.error("About to shut down recorder");
                    // An IOException from stop is ignored so that System.exit still runs.
                    try { recorder.stop(); } catch (IOException e) {}
                    System.exit(0);
                } catch (Exception e) {
                    throw new PlatformException("Failed while trying to init itself because of exception" + e.getMessage(),
                            ExceptionSeverity.error, e);
                }
            }
        }, timeToTarget);
    }

    private static void createSystemTrayStuff(final FixRecorder recorder) {
        try {
            final PopupMenu menu = new PopupMenu();
            MenuItem exit = new MenuItem("exit");
            exit.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e){
                    try {
                        // The tray exit item uses the same stop-then-exit order as the timed
                        // shutdown.
                        recorder.stop();
                    } catch (IOException e1) {
                    }
                    System.exit(0);
                }
            });
            menu.add(exit);

            ImageIcon img = PlatformUIUtils.loadImageIcon("/images/record3.png");
            final TrayIcon icon = new TrayIcon(img.getImage(),"MarketRecorder",menu);
            try {
                SystemTray.getSystemTray().add(icon);
            } catch (AWTException ex) {
                ex.printStackTrace();
            }
        }
        catch (Exception e) {
            log.info("Error creating system tray stuff " + e);
        }
    }

    @Override
    public void loginSucceeded(AbstractFixResource fixResource) {
        // On the first connect only fix data is requested; market data follows through
        // fixDataProcessed. The flag is cleared even if the request threw.
        if(fixResource.isFirstConnect()) {
            try {
                fixResource.requestForFixData();
            } catch (Exception e) {
                PlatformEnvironment.getInstance().handleException(e);
            }
            fixResource.setFirstConnect(false);
        } else {
            // On a reconnect, fix data is already loaded, so market data is resubscribed directly
            // after 5,000 ms.
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    fixResource.subscribeForMarketData();
                }
            }, 5 * 1000);
        }
    }

    @Override
    public void fixDataProcessed() {
        fixResource.subscribeForMarketData();
    }
}
