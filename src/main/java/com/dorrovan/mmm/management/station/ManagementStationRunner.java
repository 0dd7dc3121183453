/*
 * Starts the management station desktop application. It configures logging and settings and, when
 * a shutdown time is configured, schedules an exit. It then builds the business and config modules
 * with their panels inside a module control frame, and finally starts listening for management
 * messages. One MSConfigModule is shared by the business module, which looks up application
 * configuration through it, and by the config UI. The tree model must reach the business module
 * before startListening, because incoming messages are written straight into it.
 */
package com.dorrovan.mmm.management.station;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.management.station.model.MSBusinessModule;
import com.dorrovan.mmm.management.station.model.MSConfigModule;
import com.dorrovan.mmm.management.station.ui.MSBusinessUI;
import com.dorrovan.mmm.management.station.ui.MSConfigUI;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.ModuleUI;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.WindowSaver;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ManagementStationRunner {

    private static final Logger log = Logger.getLogger(ManagementStationRunner.class);

    static {
        try {
            WindowSaver.getInstance(); // Initiate the windows saver utility
        } catch (Exception e) {
        }
    }

    public static void main(final String[] args)  {
        // The log4j file path is resolved against the working directory.
        DOMConfigurator.configure("./log4j.xml");
        PlatformEnvironment.getInstance().createSettingsLoader(GlobalProperties.getInstance().getRunnerName(),
                GlobalProperties.getInstance().getSivronUserName(),
                GlobalProperties.getInstance().getSivronAccountNumber(),
                GlobalProperties.getInstance().getSivronAccountManager());
        addTimeToShutDown();

        MSConfigModule config = new MSConfigModule();

        MSBusinessUI businessUI = new MSBusinessUI();
        MSBusinessModule business = new MSBusinessModule(config);
        new ModuleManager().registerModule(business);

        Map<String, Module> modulesMap = new HashMap<String, Module>();
        modulesMap.put("business", business);

        ModuleUI moduleUi = ModuleUI.createControlFrame(modulesMap, "ManagementStation" , false, false);
        moduleUi.setMainFrameBounds(50, 50 , 900, 1000);

        businessUI.create();
        moduleUi.addPanelToNewTab(businessUI.getMainPanel(), "Monitor");
        business.setDataTreeModel(businessUI.getDataTreeModel());

        MSConfigUI configUI = new MSConfigUI(config);
        // The config UI is always built, but its tab is added only when GlobalProperties allows
        // the station config to be changed.
        if (GlobalProperties.getInstance().getCanChangeManagementStationConfig()){
            moduleUi.addPanelToNewTab(configUI.getMainPanel(), "Config");
        }

        moduleUi.getGenericTabbedPanel().setSelectedIndex(3);

        moduleUi.getJFrame().setName("ManagementStation");

        moduleUi.create();

        business.startListening();
    }

    /**
     * Schedules System.exit at the configured time. If that moment has already passed, whole days
     * are added until it lies ahead. For example, a target one hour ago gives -3,600,000 +
     * 86,400,000 = 82,800,000 ms, which is 23 hours. A difference of exactly zero is left as it
     * is.
     */
    private static void addTimeToShutDown() {
        Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
        if (shutdownDate != null) {


            long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();

            while (timeToTarget < 0) {
                timeToTarget = timeToTarget + 1000*60*60*24;
            }
            log.info("Will shut down process in " + timeToTarget + " millis (" + timeToTarget / 1000f / 60f / 60f+ " hours)");

            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    log.info("Application will shutdown because of timeToShutdown from Global Properties");
                    try {
                        System.exit(1);
                    } catch (Exception e) {
                        throw new PlatformException("Failed while trying to init itself " +
                                " because of exception" + e.getMessage(), ExceptionSeverity.error, e);
                    }
                }
            }, timeToTarget);
        }
    }
}
