package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.GuardsProfile;
import com.dalrolio.capital.settings.OrderRhythm;
import com.dalrolio.capital.settings.OutStandingPosition;
import com.dalrolio.capital.settings.SettingTypeEntity;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.modules.guards.ApplicationRiskGuardsMessage;
import com.dorrovan.mmm.modules.guards.ApplicationRiskGuardsRabbitUtils;
import com.dorrovan.mmm.modules.ui.guards.settings.GuardsProfileDBUtils;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ui.listeners.SBBtnActionListener;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.jdesktop.beansbinding.AutoBinding;

public class ApplicationRiskGuardEditorUI {

    private static final Logger log = Logger.getLogger(ApplicationRiskGuardEditorUI.class);

    private final SessionFactory sessionFactory;
    private JPanel mainPanel;
    private JButton refreshBtn;
    private JButton saveProfileBtn;
    private JPanel tabsPanel;
    private JCheckBox stopCB;
    private JButton stopBtn;
    private JCheckBox killCB;
    private JButton killBtn;
    private GuardUI guardUI;
    private final GuardsProfile profile;
    private List<Object> entitiesToPersist = new ArrayList<>();
    private final String runnerType;
    private final String user;
    private final String account;

    public ApplicationRiskGuardEditorUI(String runnerType, String user, String account) {
        this.runnerType = runnerType;
        this.user = user;
        this.account = account;
        killCB.setVisible(false);
        killBtn.setVisible(false);


        try {
            this.sessionFactory = createSessionFactory();
            log.info("Session created");
            this.profile = loadProfile();
            log.info("profile loaded");
        } catch (Throwable ex) {
            throw new ExceptionInInitializerError(ex);
        }
        if(profile==null){
            throw new ExceptionInInitializerError("Could not find profile");
        }

        this.loadSelectedProfile();

        stopCB.addActionListener(new SBBtnActionListener(stopCB, stopBtn).enableDisableComponents());
        stopBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendStopSignalToApplication();
                stopCB.doClick();
            }
        });
        killCB.addActionListener(new SBBtnActionListener(killCB, killBtn).enableDisableComponents());
        killBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                killProcessIfRunning();
                killCB.doClick();
            }
        });

        refreshBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadSelectedProfile();
            }
        });

        saveProfileBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveOrUpdateProfileToDB();
            }
        });
    }

    private SessionFactory createSessionFactory() {
        Configuration config = new AnnotationConfiguration().configure("hibernateSettings.cfg.xml");
        String dbUrl = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", "settings");
        config.setProperty("hibernate.connection.url", dbUrl);
        config.setProperty("hibernate.connection.username", GlobalProperties.getInstance().getSql_Db_UserName());
        config.setProperty("hibernate.connection.password", GlobalProperties.getInstance().getSql_Db_Password());
        return config.buildSessionFactory();
    }

    public Session getSession() throws HibernateException {
        return sessionFactory.openSession();
    }

    public void show(String frameName, String account) {
        final JFrame frame = new JFrame();
        frame.setName(frameName);
        frame.setBounds(100, 100, 800, 500);
        frame.add(mainPanel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle("Guard Editor For account " + account);
        frame.addWindowListener(new WindowListener() {
            @Override
            public void windowOpened(WindowEvent e) {

            }

            @Override
            public void windowClosing(WindowEvent e) {
                PlatformEnvironment.getInstance().prepareToClose(frame);
            }

            @Override
            public void windowClosed(WindowEvent e) {

            }

            @Override
            public void windowIconified(WindowEvent e) {

            }

            @Override
            public void windowDeiconified(WindowEvent e) {

            }

            @Override
            public void windowActivated(WindowEvent e) {

            }

            @Override
            public void windowDeactivated(WindowEvent e) {

            }
        });
        frame.setVisible(true);

    }

    private GuardsProfile loadProfile() {
        Integer guardsProfileHibernateId = GuardsProfileDBUtils.getGuardsProfileHibernateId(runnerType, user, account);
        if (guardsProfileHibernateId != null) {
            Session session = getSession();
            try {
                Query query = session.createQuery(" from " + GuardsProfile.class.getName() + " where profileId=?");
                query.setInteger(0, guardsProfileHibernateId);
                return (GuardsProfile) query.uniqueResult();
            } catch (Exception e) {
                throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
            } finally {
                session.close();
            }
        }
        return null;
    }

    private void saveOrUpdateProfileToDB() {
        Session session = null;
        try {
            session = this.getSession();
            session.beginTransaction();
            for (Object object : entitiesToPersist) {
                session.saveOrUpdate(object);
            }
            session.flush();
            session.saveOrUpdate(profile);
            session.getTransaction().commit();
            entitiesToPersist.clear();
        } catch (Exception e) {
            if (session != null) {
                session.getTransaction().rollback();
            }
            throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }


    private void loadSelectedProfile() {
        log.info("Refreshing profile");
        Session session = this.getSession();

        try {
            session.refresh(profile);

            StockLowLevelSettings stockLowLevelSettings = getStockLowLevelSettings(profile, session);
            StockOptionLowLevelSettings stockOptionLowLevelSettings = getOptionsLowLevelSettings(profile, session);
            FuturesLowLevelSettings futuresLowLevelSettings = getFuturesLowLevelSettings(profile, session);
            AllTypesLowLevelSettings allTypesLowLevelSettings = getAllTypesLowLevelSettings(profile, session);

            if (guardUI != null) {
                tabsPanel.remove(guardUI.getMainPanel());
            }

            entitiesToPersist.clear();
            guardUI = new GuardUI(stockOptionLowLevelSettings, stockLowLevelSettings, futuresLowLevelSettings, allTypesLowLevelSettings, AutoBinding.UpdateStrategy.READ_WRITE, entitiesToPersist);
            JPanel panel = guardUI.getMainPanel();
            guardUI.generalDataPanel.setVisible(false);
            tabsPanel.add(panel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 400), null, 0, false));
            tabsPanel.revalidate();
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
        } finally {
            session.close();
        }
        log.info("Done refreshing profile");

    }

    private StockLowLevelSettings getStockLowLevelSettings(GuardsProfile guardsProfile, Session session) {
        if (guardsProfile.getStockLowLevelSettings() != null) {
            return guardsProfile.getStockLowLevelSettings();
        }
        Transaction transaction = session.beginTransaction();
        SettingTypeEntity ste = (SettingTypeEntity) session.get(SettingTypeEntity.class, SettingTypeEntity.STOCK_LOW_LEVEL_SETTINGS.getType());
        StockLowLevelSettings stockLowLevelSettings = new StockLowLevelSettings();
        SettingsLoader.addRhythms(stockLowLevelSettings);
        SettingsLoader.addOutStandingPositions(stockLowLevelSettings);

        guardsProfile.setStockLowLevelSettings(stockLowLevelSettings);
        ste.getSettings().add(stockLowLevelSettings);
        stockLowLevelSettings.setSettingType(ste);
        transaction.commit();
        return stockLowLevelSettings;
    }

    private StockOptionLowLevelSettings getOptionsLowLevelSettings(GuardsProfile guardsProfile, Session session) {
        if (guardsProfile.getStockOptionLowLevelSettings() != null) {
            return guardsProfile.getStockOptionLowLevelSettings();
        }
        Transaction transaction = session.beginTransaction();
        SettingTypeEntity ste = (SettingTypeEntity) session.get(SettingTypeEntity.class, SettingTypeEntity.STOCK_OPTION_LOW_LEVEL_SETTINGS.getType());
        StockOptionLowLevelSettings stockOptionLowLevelSettings = new StockOptionLowLevelSettings();
        stockOptionLowLevelSettings.setGeneralStockOptionSettings(new ArrayList<>());
        if (stockOptionLowLevelSettings.getDeltaRithm() == null || stockOptionLowLevelSettings.getDeltaRithm().isEmpty()) {
            List<OrderRhythm> list = new ArrayList<>();
            stockOptionLowLevelSettings.setDeltaRithm(list);
        }
        Collection<OutStandingPosition> outStandingPositions = stockOptionLowLevelSettings.getMaxOptionOutStandingPositions();
        if (outStandingPositions == null || outStandingPositions.isEmpty()) {
            List<OutStandingPosition> list = new ArrayList<>();
            stockOptionLowLevelSettings.setMaxOptionOutStandingPositions(list);
        }


        guardsProfile.setStockOptionLowLevelSettings(stockOptionLowLevelSettings);
        ste.getSettings().add(stockOptionLowLevelSettings);
        stockOptionLowLevelSettings.setSettingType(ste);
        transaction.commit();
        return stockOptionLowLevelSettings;
    }

    private FuturesLowLevelSettings getFuturesLowLevelSettings(GuardsProfile guardsProfile, Session session) {
        if (guardsProfile.getFuturesLowLevelSettings() != null) {
            return guardsProfile.getFuturesLowLevelSettings();
        }
        Transaction transaction = session.beginTransaction();
        SettingTypeEntity ste = (SettingTypeEntity) session.get(SettingTypeEntity.class, SettingTypeEntity.FUTURES_LOW_LEVEL_SETTINGS.getType());
        FuturesLowLevelSettings futuresLowLevelSettings = new FuturesLowLevelSettings();
        List<OutStandingPosition> outStandingPositions = new ArrayList<>();
        futuresLowLevelSettings.setOutstandingPositions(outStandingPositions);

        guardsProfile.setFuturesLowLevelSettings(futuresLowLevelSettings);
        ste.getSettings().add(futuresLowLevelSettings);
        futuresLowLevelSettings.setSettingType(ste);
        transaction.commit();
        return futuresLowLevelSettings;
    }

    private AllTypesLowLevelSettings getAllTypesLowLevelSettings(GuardsProfile guardsProfile, Session session) {
        if (guardsProfile.getAllTypesLowLevelSettings() != null) {
            return guardsProfile.getAllTypesLowLevelSettings();
        }
        Transaction transaction = session.beginTransaction();
        SettingTypeEntity ste = (SettingTypeEntity) session.get(SettingTypeEntity.class, SettingTypeEntity.ALL_TYPES_LOW_LEVEL_SETTINGS.getType());
        AllTypesLowLevelSettings allTypesLowLevelSettings = new AllTypesLowLevelSettings();
        guardsProfile.setAllTypesLowLevelSettings(allTypesLowLevelSettings);
        ste.getSettings().add(allTypesLowLevelSettings);
        allTypesLowLevelSettings.setSettingType(ste);
        transaction.commit();
        return allTypesLowLevelSettings;
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    private void killProcessIfRunning() {
        try {
            String myPid = ManagementFactory.getRuntimeMXBean().getName();
            myPid = myPid.substring(0, myPid.indexOf("@"));
            log.info("my PID=" + myPid);
            Process p = Runtime.getRuntime().exec("tasklist");
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("java.exe") && !line.contains(myPid)) {
                    String javaPid = line.substring(8).trim().split(" ")[0]; //cut of description and trim and cut of everything after space
                    log.info("Killing pid " + javaPid);
                    Runtime.getRuntime().exec("taskkill /f /pid " + javaPid);
                }
            }
        } catch (Exception e) {
            log.error("Could not kill process", e);
        }
    }

    private void sendStopSignalToApplication() {
        ApplicationRiskGuardsMessage message = new ApplicationRiskGuardsMessage(runnerType, account, user, ApplicationRiskGuardsMessage.Action.Kill);
        log.info("About to send message: " + message);
        ApplicationRiskGuardsRabbitUtils.publishGuardsEvent(message);

    }

    {
        // GUI initializer generated by IntelliJ IDEA GUI Designer
        // >>> IMPORTANT!! <<<
        // DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 7, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        saveProfileBtn = new JButton();
        saveProfileBtn.setText("Save Profile");
        panel1.add(saveProfileBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        stopBtn = new JButton();
        stopBtn.setText("Stop");
        panel1.add(stopBtn, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        stopCB = new JCheckBox();
        stopCB.setText("");
        panel1.add(stopCB, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        killCB = new JCheckBox();
        killCB.setText("");
        panel1.add(killCB, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        killBtn = new JButton();
        killBtn.setText("Kill");
        panel1.add(killBtn, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        refreshBtn = new JButton();
        refreshBtn.setText("Refresh Profile");
        panel1.add(refreshBtn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        tabsPanel = new JPanel();
        tabsPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(tabsPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer2 = new Spacer();
        mainPanel.add(spacer2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
