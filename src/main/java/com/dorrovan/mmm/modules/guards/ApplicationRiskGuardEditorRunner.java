/*
 * Standalone entry point for the risk guard editor. It configures log4j from log4j.xml in the
 * working directory and reads the user, runner name and account from GlobalProperties. It then
 * creates the platform settings loader for them, and only after that builds and shows the editor
 * window.
 */
package com.dorrovan.mmm.modules.guards;

import com.dorrovan.mmm.modules.ui.guards.ApplicationRiskGuardEditorUI;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.WindowSaver;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ApplicationRiskGuardEditorRunner {
    private static final Logger log = Logger.getLogger(ApplicationRiskGuardEditorUI.class);

    static {
        // Runs once when the class loads, before main, so the WindowSaver singleton exists early;
        // any exception from it is swallowed and startup continues.
        try{WindowSaver.getInstance();}catch(Exception ignored){}
    }
    
    public static void main(String[] args) throws Exception {
        DOMConfigurator.configure("./log4j.xml");
        
    	String user = GlobalProperties.getInstance().getSivronUserName();
    	String runnerName = GlobalProperties.getInstance().getRunnerName();
        String account = GlobalProperties.getInstance().getSivronAccountNumber();
        log.info("ApplicationRiskGuardEditorRunner for user=" + user + ", runner=" + runnerName + ", account=" + account);
        // The account manager from GlobalProperties is passed along with the runner, user and
        // account values read above.
        PlatformEnvironment.getInstance().createSettingsLoader(runnerName, user, account,
                GlobalProperties.getInstance().getSivronAccountManager());
        
        ApplicationRiskGuardEditorUI guardEditor = new ApplicationRiskGuardEditorUI(runnerName, user, account);
        // The window is shown with a fixed title key plus the account.
        guardEditor.show("ApplicationRiskGuardEditorRunner", account);
    }
}
