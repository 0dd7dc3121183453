package com.dorrovan.mmm.modules.ui;

import com.dalrolio.capital.model.entity.refactor.OtcPosition;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.settings.RunnerTypeEntity;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.Pair;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.google.common.collect.Lists;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.connectionmonitor.ui.FeedMonitorUI;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.month.MonthDefinitionUIActionListener;
import com.dorrovan.mmm.model.otc.BTSOtcHelper;
import com.dorrovan.mmm.model.otc.BTSOtcRegistry;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.api.ActivationListener;
import com.dorrovan.mmm.modules.api.context.NewAbstractModuleContext;
import com.dorrovan.mmm.modules.basket.SimpleBasketTrader;
import com.dorrovan.mmm.modules.ui.cheklist.ui.CheckListUI;
import com.dorrovan.mmm.modules.ui.components.ClockLabel;
import com.dorrovan.mmm.modules.ui.util.ApplicationBackgroundColorSelector;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.modules.utils.MayDayManager;
import com.dorrovan.mmm.modules.utils.MessageLogger;
import com.dorrovan.mmm.modules.utils.NewSolveManager;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.bindings.BarakBeanProperty;
import com.dorrovan.mmm.utils.currency.BTSCurrencySpotUIModel;
import com.dorrovan.mmm.utils.currency.CurrencySpots;
import com.dorrovan.mmm.utils.guardian.ApplicationGuardian;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.mail.MailSender;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.dorrovan.mmm.utils.sounds.SoundUtil;
import com.rabbitmq.client.QueueingConsumer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;

public class ModuleUI implements UICreationListener {
    private static final Logger log = Logger.getLogger(ModuleUI.class);
    private ScheduledTask highlightNewSolveTask;

    private JPanel mainPanel;
    private JCheckBox moduleCheckBox;
    private JTabbedPane genericTabbedPanel;

    private JLabel applicationName;
    private MessageLogger errorMessageLogger;
    private JPanel messageLogPanel;
    private JButton clearErrorMessageButton;

    private JPanel settingsTab;
    private JTabbedPane settingsTabbedPane;

    private JButton rstGuardsGWButton;
    private JButton guardsOnOffBtn;
    private JButton updateOtcBtn;
    private JButton updateSkewSolveButton;
    private JButton guardianOnOffBtn;
    private JLabel guardianLabel;
    private JButton updateMonthDefinitionsBtn;
    private ClockLabel timeComponent;
    private JCheckBox leaveOpenOrdersOnGWClosedCheckBox;
    private JPanel feedMonitorPanel;
    private FeedMonitorUI feedMonitorUI;
    private JButton maydayButton;
    private JCheckBox mayDayCheckBox;
    private MessageLogger infoMessageLogger;
    private JButton clearInfoMessageButton;
    private JComboBox currency1Combo;
    private JButton addCurrenciesBtn;
    private JButton saveCurrencySpotsBtn;
    private JComboBox currency2Combo;
    private JPanel currencyPanel;
    private JXTable currencySpotsTable;
    private JLabel simulationLabel;

    private JFrame jFrame;
    private java.awt.Rectangle mainFrameBounds;

    private final Collection<Module> modules = Lists.newArrayList();
    private ObservableCopyOnWriteArrayList<BTSCurrencySpotUIModel> spotsModels;


    public static final Color updateSkewColor = new Color(112, 219, 255);

    public ModuleUI(Map<String, Module> modules, boolean simLight) {
        this(modules, simLight, false);
    }

    public ModuleUI(Map<String, Module> modules, boolean simLight, boolean showUpdateOtcBtn) {
        this(modules, simLight, showUpdateOtcBtn, true);
    }

    public ModuleUI(Map<String, Module> modules, boolean simLight, boolean showUpdateOtcBtn, boolean addCheckList) {
        $$$setupUI$$$();
        this.modules.addAll(modules.values());

        errorMessageLogger.setTabRef(genericTabbedPanel);
        PlatformEnvironment.getInstance().registerMessageListener(errorMessageLogger);
        infoMessageLogger.setTabRef(genericTabbedPanel);
        PlatformEnvironment.getInstance().registerMessageListener(infoMessageLogger);
        errorMessageLogger.setAppendOnlyFatal(true);

        refreshModuleUIBackground();

        moduleCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleEnableCHKBX();
            }
        });

        for (Module module : this.modules) {
            module.registerUIActivationListener(new ActivationListener() {
                public void activationChanged(boolean active) {
                    moduleCheckBox.setSelected(active);
                    refreshModuleUIBackground();
                    guardsOnOffBtn.setEnabled(!active);
                }
            });
        }

        this.applicationName.setText(GlobalProperties.getInstance().getApplicationName());

        clearErrorMessageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                errorMessageLogger.clear();
                infoMessageLogger.clear();
                if (GlobalProperties.getInstance().getClearSlaveMessages()) {
                    PlatformEnvironment.getInstance().clear();
                }
            }
        });
        clearInfoMessageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                infoMessageLogger.clear();
            }
        });

        updateOtcBtn.setVisible(showUpdateOtcBtn);
        if (GlobalProperties.getInstance().enableOtcSupport() && !modules.values().isEmpty()) {
            Module module = modules.values().iterator().next();
            NewAbstractModuleContext moduleContext = module.getModuleContext() instanceof NewAbstractModuleContext
                    ? (NewAbstractModuleContext) module.getModuleContext() : null;
            if (moduleContext != null) {
                Header<OMS> omsList = moduleContext.getOmsList();
                updateOtcBtn.addActionListener(new UpdateOtcActionListener(updateOtcBtn, mainPanel, omsList, showUpdateOtcBtn));
            }
        }

        boolean subscribe = GlobalProperties.getInstance().subscribeToMonthDefinitionChanges();
        updateMonthDefinitionsBtn.setVisible(subscribe);
        if (subscribe && !modules.values().isEmpty()) {
            Module module = modules.values().iterator().next();
            NewAbstractModuleContext moduleContext = module.getModuleContext() instanceof NewAbstractModuleContext
                    ? (NewAbstractModuleContext) module.getModuleContext() : null;
            if (moduleContext != null) {
                Header<FeedHandler> feedHandlers = moduleContext.getFeedHandlers();
                updateMonthDefinitionsBtn.addActionListener(
                        new MonthDefinitionUIActionListener(updateMonthDefinitionsBtn, feedHandlers)
                );
            }
        }

        leaveOpenOrdersOnGWClosedCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean selected = leaveOpenOrdersOnGWClosedCheckBox.isSelected();
                PlatformEnvironment.getInstance().setDeleteAllOpenOrdersOnRecover(!selected);
                leaveOpenOrdersOnGWClosedCheckBox.setBackground(selected ? Color.yellow : new Color(214, 214, 214));
            }
        });
        PlatformEnvironment.getInstance().addDeleteAllOpenOrdersOnRecoverListener(new ValueChangeListener<Boolean>() {
            public void valueChanged(Boolean delete) {
                leaveOpenOrdersOnGWClosedCheckBox.setSelected(!delete);
                leaveOpenOrdersOnGWClosedCheckBox.setBackground(!delete ? Color.yellow : new Color(214, 214, 214));
            }
        });

        maydayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (mayDayCheckBox.isSelected()) {
                    MayDayManager.getInstance().notifyMayDayListeners();
                    mayDayCheckBox.setSelected(false);
                }
            }
        });

        updateSkewSolveButton.setVisible(false);

        if (addCheckList) {
          addPanelToNewTab(CheckListUI.getInstance().getMainPanel(), "CheckList");
        }
        initNewSolveParamsFunction();
        ctrlPlusKeyInit();
    }

    private void sendGuardsOffMail() {
        if (GlobalProperties.getInstance().sendMailOnGuardsOff()) {
            String accounts = "";
            TheOnlyTradingConnection tradingConnection = null;
            for (Module module : modules) {
                if (module.getModuleContext() instanceof NewAbstractModuleContext) {
                    NewAbstractModuleContext moduleContext = (NewAbstractModuleContext) module.getModuleContext();
                    tradingConnection = moduleContext.getTradingConnection();
                    break;
                }
            }
            if (tradingConnection != null) {
                Node<OMS> node = tradingConnection.getOmsList().next();
                while (node.isNotHeader()) {
                    if (!node.value.isSim()) {
                        for (Iterator iterator = node.value.getAccounts().iterator(); iterator.hasNext(); ) {
                            OMSAccount omsAccount = (OMSAccount) iterator.next();
                            accounts += omsAccount.getAccount().getAccountNumber() + " ";
                        }
                    }
                    node = node.next();
                }
            }
            if (!accounts.isEmpty()) {
                final String subject = "Accounts " + accounts + " turned guards OFF at "
                        + DateUtils.dateToString(MarketTimeManager.instance.getMarketDateTime().toDate(), DateUtils.hourTimeFormat, TimeZone.getTimeZone("Asia/Jerusalem"));
                GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                    public void onTimer() {
                        MailSender.sendMailFromPegasus(new String[]{
                                "recipient.one@mail.example","recipient.two@mail.example"}, new String[]{}, new String[]{"recipient.three@mail.example"},
                                "", subject);
                    }
                }, 0);
            }
        }
    }

    private void initNewSolveParamsFunction() {
        updateSkewSolveButton.setMargin(new Insets(0, 0, 0, 0));
        int[] baseAssets = GlobalProperties.getInstance().getBaseAssets();
        final List<BaseAsset> baseAssetList = new ArrayList<BaseAsset>();
        for (int baseAssetSivronNumber : baseAssets) {
            BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetSivronNumber);
            baseAssetList.add(baseAsset);
        }

        highlightNewSolveTask = new ScheduledTask() {
            boolean toggle = false;

            @Override
            public void onTimer() {
                updateSkewSolveButton.setBackground(toggle ? updateSkewColor : mainPanel.getBackground());
                toggle = !toggle;
            }
        };

        updateSkewSolveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (BaseAsset baseAsset : baseAssetList) {
                    NewSolveManager.getInstance(baseAsset).notifyNewSolveApproveListeners();
                    updateSkewSolveButton.setBackground(mainPanel.getBackground());
                    updateSkewSolveButton.setVisible(false);
                }
            }
        });

        for (BaseAsset baseAsset : baseAssetList) {
            NewSolveManager.getInstance(baseAsset).addNewSolveArrivedListeners(new ValueChangeListener() {
                @Override
                public void valueChanged(final Object value) {
                    flickerNewSolveButton();
                    if (value instanceof String) {
                        log.info("New skew publish available " + value + "!");
                    }
                }
            });
        }
    }

    private void flickerNewSolveButton() {
        updateSkewSolveButton.setVisible(true);
        if (!(GlobalTimer.getInstance().isAlive(highlightNewSolveTask))) {
            GlobalTimer.getInstance().scheduleTask(highlightNewSolveTask, 0, 1000);
        }
    }

    private void ctrlPlusKeyInit() {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.addKeyEventDispatcher(new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED && e.isControlDown() && e.getKeyCode() == KeyEvent.VK_TAB) {
                    int nextTabIndex = genericTabbedPanel.getSelectedIndex() + 1;
                    String title = genericTabbedPanel.getTitleAt(0);
                    if (nextTabIndex >= genericTabbedPanel.getComponentCount() || title.equals("")) {
                        nextTabIndex = 0;
                    }
                    genericTabbedPanel.setSelectedIndex(nextTabIndex);
                    return true;
                }
                return false;
            }
        });
    }

    public void toggleEnableCHKBX() {
        if (moduleCheckBox.isSelected() == true) {
            for (Module module : modules) {
                if (!module.turnOnAndNotifyIfSucceeded()) {
                    break;
                }
            }
            log.info("ModuleUI.moduleCheckBox.actionListener - Trader Checkbox is set to on");
        }
        else {
            try {
                SoundUtil.play(SoundUtil.TRADE_STOP);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            log.info("ModuleUI.moduleCheckBox.actionListener - Trader Checkbox is set to off");
            for (Module module : modules) {
                module.off("module on/of button");
            }
            log.info("ModuleUI.moduleCheckBox.actionListener - trader off - closed all modules");
        }
        refreshModuleUIBackground();
    }

    public void registerModule(Module module) {
        modules.add(module);
        module.registerUIActivationListener(new ActivationListener() {
            public void activationChanged(boolean active) {
                moduleCheckBox.setSelected(active);
                refreshModuleUIBackground();
            }
        });
    }

    public void unRegisterModule(Module module) {
        modules.remove(module);
    }

    public void setMainFrameBounds(int x, int y, int width, int height) {
        mainFrameBounds = new Rectangle(x, y, width, height);
        jFrame.setBounds(mainFrameBounds);
    }

    private static boolean expandFullScreen = false;


    public static boolean isExpandFullScreen() {
        return expandFullScreen;
    }

    public static void setExpandFullScreen(boolean expandFullScreen) {
        ModuleUI.expandFullScreen = expandFullScreen;
    }

    public static ModuleUI  createControlFrame(Map<String, Module> modules, String title, boolean simLight, boolean isSlaveModule) {
        return createControlFrame(modules, title, simLight, isSlaveModule, true);
    }

    public static ModuleUI createControlFrame(Map<String, Module> modules, String title, boolean simLight, boolean isSlaveModule, boolean showUpdateOtcBtn) {
        return createControlFrame(modules, title, simLight, isSlaveModule, showUpdateOtcBtn, true);
    }

    public static ModuleUI createControlFrame(Map<String, Module> modules, String title, boolean simLight, boolean isSlaveModule,
                                                  boolean showUpdateOtcBtn, boolean addCheckList) {
        ModuleUI moduleUi = new ModuleUI(modules, simLight, showUpdateOtcBtn, addCheckList);
        String displayTitle = title + " | " + com.dalrolio.capital.model.constants.Settings.generateModeLabel(simLight);
        JFrame jFrame = moduleUi.jFrame = new JFrame(displayTitle);
        jFrame.setContentPane(moduleUi.getMainPanel());
        jFrame.pack();

        if (isExpandFullScreen()) {
            jFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }

        if (!isSlaveModule) {
            jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            jFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    log.error("Received window closing event");
                    PlatformEnvironment.getInstance().prepareToClose(jFrame);
                }
            });
        } else {
            jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        }

        return moduleUi;
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public JPanel getMessageLogPanel() {
        return messageLogPanel;
    }

    private void createUIComponents() {
        moduleCheckBox = new JCheckBox();
        feedMonitorUI = new FeedMonitorUI();
    }

    public JFrame getJFrame() {
        return jFrame;
    }

    @Override
    public void create() {
        jFrame.setVisible(true);

        guardsOnOffBtn.setVisible(!GlobalProperties.getInstance().areThereSlaveModules());
        guardsOnOffBtn.setBackground(Color.GREEN);
        final ApplicationGuardian guardian;
        if (modules.isEmpty()) {
            guardian = null;
        } else {
            Module module = modules.iterator().next();
            guardian = module.getModuleManager().guardian;
        }
        if (guardian == null) {
            guardianLabel.setVisible(false);
            guardianOnOffBtn.setVisible(false);
        } else {
            guardianLabel.setOpaque(true);
            guardianOnOffBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    guardian.setEnabled(!guardian.isEnabled());
                    refreshGuardianUI(guardian);
                    if (guardian.isEnabled()) {
                        guardianOnOffBtn.setText("disable");
                    } else {
                        guardianOnOffBtn.setText("enable");
                    }
                }
            });
        }

        guardsOnOffBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (SettingsLoader.getInstance() != null) {
                    GuardManager gm = GuardManager.getInstance();
                    if (gm != null) {
                        gm.setActive(!gm.isActive());
                        refreshGuardsOnControls(gm);
                        refreshModuleUIBackground();
                        if (!gm.isActive()) {
                            sendGuardsOffMail();
                        }
                    }
                }
            }
        });

        rstGuardsGWButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (SettingsLoader.getInstance() != null) {
                    GuardManager gm = GuardManager.getInstance();
                    if (gm != null) {
                        if (gm.isGwOpen()) {
                          gm.closeGW();
                        }
                        else {
                          gm.openGW();
                          if (PositionsServerClientState.getInstance().isPositionServerAttach() &&
                              GlobalProperties.getInstance().shouldReportOnPositionLoad()) {
                            if (PositionsServerClientState.getInstance().subscriptionManagerUI != null) {
                              PositionsServerClientState.getInstance().subscriptionManagerUI.startReporting();
                            }
                          }
                        }
                        refreshGWOpenControls(gm);
                        refreshModuleUIBackground();
                    }
                }
            }
        });

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                if (SettingsLoader.getInstance() != null) {
                    GuardManager gm = GuardManager.getInstance();
                    if (gm != null) {
                        refreshGuardsOnControls(gm);
                        refreshGWOpenControls(gm);
                        refreshModuleUIBackground();
                    }
                    refreshGuardianUI(guardian);
                }
            }
        }, 1000, 1000);
        CurrencySpots currencySpots = CurrencySpots.getInstance();
        for (Currency currency : Currency.values()) {
            currency1Combo.addItem(currency);
            currency2Combo.addItem(currency);
        }
        spotsModels = new ObservableCopyOnWriteArrayList<BTSCurrencySpotUIModel>();
        for (Pair<Currency, Currency> currencyPair : currencySpots.getDefinedCurrencyPairs()) {
            spotsModels.add(new BTSCurrencySpotUIModel(currencyPair));
        }
        addCurrenciesBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Currency currency1 = (Currency) currency1Combo.getSelectedItem();
                Currency currency2 = (Currency) currency2Combo.getSelectedItem();
                if (currency1 != null && currency2 != null && currency1 != currency2) {
                    spotsModels.add(new BTSCurrencySpotUIModel(currency1, currency2));
                }
            }
        });

        saveCurrencySpotsBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                currencySpots.save();
            }
        });
        bindCurrencySpotsTable();
        if (!isSim()) {
            simulationLabel.setVisible(false);
        }
        for (Module module : modules) {
            if (module.getName().equals(
                    "com.dorrovan.mmm.modules.basket.BasketHedgeReactor")) {
                try {
                    basketTrader = (SimpleBasketTrader) module.getClass().getMethod("getBasketTrader").invoke(module);
                } catch (Exception e) {
                    log.info("Could not receive basket trader from module in reflection", e);
                }
            }

        }
    }

    @SuppressWarnings("unchecked")
    private void bindCurrencySpotsTable() {
        JTableBinding<BTSCurrencySpotUIModel, List<BTSCurrencySpotUIModel>, JTable> tb = SwingBindings.createJTableBinding(
                AutoBinding.UpdateStrategy.READ_WRITE, spotsModels, currencySpotsTable);
        tb.addColumnBinding(BarakBeanProperty.property(BTSCurrencySpotUIModel.class, "currency1Name", String.class)).setColumnName("Currency 1").setColumnClass(String.class).setEditable(false);
        tb.addColumnBinding(BarakBeanProperty.property(BTSCurrencySpotUIModel.class, "currency2Name", String.class)).setColumnName("Currency 2").setColumnClass(String.class).setEditable(false);
        tb.addColumnBinding(BarakBeanProperty.property(BTSCurrencySpotUIModel.class, "spot", Float.class)).setColumnName("Spot").setColumnClass(Float.class).setEditable(true);
        tb.bind();
    }

    private SimpleBasketTrader basketTrader = null;

    private void refreshGuardianUI(ApplicationGuardian guardian) {
        if (guardian != null) {
            if (!guardian.isEnabled()) {
                guardianLabel.setForeground(Color.BLACK);
                guardianLabel.setBackground(Color.MAGENTA);
            } else if (guardian.isValid()) {
                guardianLabel.setForeground(Color.BLACK);
                guardianLabel.setBackground(Color.GREEN);
            } else {
                guardianLabel.setForeground(Color.WHITE);
                guardianLabel.setBackground(Color.ORANGE);
            }
            if (guardian.isValid()) {
                moduleCheckBox.setEnabled(true);
            } else {
                moduleCheckBox.setEnabled(!guardian.isEnabled());
            }
        }
    }

    private void refreshGuardsOnControls(GuardManager gm) {
        if (gm.isActive()) {
            guardsOnOffBtn.setText("Guards on");
            guardsOnOffBtn.setBackground(Color.GREEN);
        } else {
            guardsOnOffBtn.setText("Guards Off!");
            guardsOnOffBtn.setBackground(Color.ORANGE);
        }
    }

    private void refreshGWOpenControls(GuardManager gm) {
        rstGuardsGWButton.setText(gm.isGwOpen() ? "GW-Open" : "GW-Closed");
        rstGuardsGWButton.setForeground(gm.isGwOpen() ? Color.BLACK : Color.WHITE);
        rstGuardsGWButton.setBackground(gm.isGwOpen() ? Color.GREEN : Color.ORANGE);
    }


    private void refreshModuleUIBackground() {
        ApplicationBackgroundColorSelector.BackgroundType backgroundType =
            ApplicationBackgroundColorSelector.getBackgroundColor(
                isSim(), true, moduleCheckBox.isSelected(), true, basketTrader);
        mainPanel.setBackground(backgroundType.color);
        timeComponent.setForeground(backgroundType.clockColor);
    }

    private boolean isSim() {
        boolean isSkewMaker = GlobalProperties.getInstance().getRunnerName().equals(RunnerTypeEntity.SO_SKEW_MAKER_RUNNER.getClazz()) ;
        boolean foundProdOMS = isSkewMaker  ;
        if (!isSkewMaker){
            for (Module module : modules) {
                ModuleContext moduleContext = module.getModuleContext();
                if (moduleContext instanceof NewAbstractModuleContext) {
                    Node<OMS> node = ((NewAbstractModuleContext) moduleContext).getTradingConnection().getOmsList().next();
                    while (node.isNotHeader()) {
                        if (!node.value.isSim()) {
                            foundProdOMS = true; // found production oms. Therefore this platform is not in sim
                        }
                        node = node.next();
                    }
                    break;
                } else if (moduleContext != null) {
                    foundProdOMS = !moduleContext.getOMS().isSim();
                    break;
                }
            }
        }
        return !foundProdOMS;
    }

    public void addPanelToNewTab(JPanel panel, String tabName) {
        genericTabbedPanel.add(tabName, panel);
    }

    public void addPanelToNewTab(JPanel panel, String tabName, int index) {
        panel.setName(tabName);
        genericTabbedPanel.add(panel,index);
    }

    public JTabbedPane getGenericTabbedPanel() {
        return genericTabbedPanel;
    }

    public JTabbedPane getSettingsTabbedPane() {
        return settingsTabbedPane;
    }

    public static class UpdateOtcActionListener implements ActionListener {
        private final JButton btn;
        private final JPanel mainPanel;
        private final Header<OMS> omsList;
        private final boolean showUpdateOtcBtn;
        final ScheduledTask highlightTask;

        public UpdateOtcActionListener(final JButton btn, final JPanel mainPanel, final Header<OMS> omsList) {
            this(btn, mainPanel, omsList, false);
        }

        public UpdateOtcActionListener(final JButton btn, final JPanel mainPanel, final Header<OMS> omsList, final boolean showUpdateOtcBtn) {
            this.btn = btn;
            this.mainPanel = mainPanel;
            this.omsList = omsList;
            this.showUpdateOtcBtn = showUpdateOtcBtn;
            highlightTask = new ScheduledTask() {
                boolean toggle = false;
                @Override
                public void onTimer() {
                    btn.setBackground(toggle ? Color.yellow : mainPanel.getBackground());
                    toggle = !toggle;
                }
            };
            BTSOtcHelper.subscribeToOtcPositionsChanged(new Subscriber<QueueingConsumer.Delivery>() {
                @Override
                public void onMessage(QueueingConsumer.Delivery delivery) {
                    try {
                        GlobalTimer.getInstance().releaseTask(highlightTask);
                    } catch (Exception e) {
                        // ignore
                    }
                    btn.setVisible(true);
                    try {
                        GlobalTimer.getInstance().scheduleTask(highlightTask, 0, 500);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            Node<OMS> node = omsList.next();
            while (node.isNotHeader()) {
                OMS<?> oms = node.value;
                for (OMSAccount omsAccount : oms.getAccounts()) {
                    Collection<OtcPosition> otcFromDb = BTSOtcHelper.fetchOtcPositionsFromDb(omsAccount.getAccount(), oms.getMarketsManager());
                    BTSOtcHelper.mergeOtcPositionsIntoPlatform(otcFromDb, oms, omsAccount, true);
                }
                node = node.next();
            }
            BTSOtcRegistry.getInstance().notifyDealsChanged();
            btn.setVisible(showUpdateOtcBtn);
            btn.setBackground(mainPanel.getBackground());
            GlobalTimer.getInstance().releaseIfTaskExist(highlightTask);
        }
    }

    public void setModuleCheckBoxVisible(boolean visible){
       moduleCheckBox.setVisible(visible);
    }
    public void setGWBtnVisible(boolean visible){
        rstGuardsGWButton.setVisible(visible);
    }

    public JCheckBox getModuleCheckBox() {
        return moduleCheckBox;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        final JPanel panel1 = new JPanel();
        mainPanel = panel1;
        panel1.setLayout(new GridLayoutManager(3, 16, new Insets(5, 5, 5, 5), 5, 5, false, false));
        panel1.setPreferredSize(new Dimension(900, 600));
        panel1.setVerifyInputWhenFocusTarget(false);
        panel1.setMaximumSize(new Dimension(900, 600));
        panel1.setMinimumSize(new Dimension(900, 600));
        final JCheckBox checkBox1 = moduleCheckBox;
        checkBox1.setText("trader");
        checkBox1.setEnabled(true);
        checkBox1.setForeground(new Color(-1));
        checkBox1.setBackground(new Color(-12566464));
        panel1.add(checkBox1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, 15), null));
        final JTabbedPane tabbedPane1 = new JTabbedPane();
        genericTabbedPanel = tabbedPane1;
        panel1.add(tabbedPane1, new GridConstraints(1, 0, 1, 16, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null));
        final JPanel panel2 = new JPanel();
        messageLogPanel = panel2;
        panel2.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane1.addTab("ERROR", null, panel2, null);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel3.add(panel4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JButton button1 = new JButton();
        clearErrorMessageButton = button1;
        button1.setText("Clear");
        panel4.add(button1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final Spacer spacer1 = new Spacer();
        panel4.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Errors ");
        panel4.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final Spacer spacer2 = new Spacer();
        panel3.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel3.add(spacer3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel3.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(1270, 300), null));
        final MessageLogger messageLogger1 = new MessageLogger();
        errorMessageLogger = messageLogger1;
        messageLogger1.setText("");
        scrollPane1.setViewportView(messageLogger1);
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(panel5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(panel6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel7 = new JPanel();
        panel7.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel6.add(panel7, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane2 = new JScrollPane();
        scrollPane2.setHorizontalScrollBarPolicy(30);
        scrollPane2.setVerticalScrollBarPolicy(20);
        panel7.add(scrollPane2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(1270, 530), null));
        final MessageLogger messageLogger2 = new MessageLogger();
        infoMessageLogger = messageLogger2;
        messageLogger2.setText("");
        scrollPane2.setViewportView(messageLogger2);
        final JPanel panel8 = new JPanel();
        panel8.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel7.add(panel8, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JButton button2 = new JButton();
        clearInfoMessageButton = button2;
        button2.setText("Clear");
        panel8.add(button2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final Spacer spacer4 = new Spacer();
        panel8.add(spacer4, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Info ");
        panel8.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JPanel panel9 = new JPanel();
        feedMonitorPanel = panel9;
        panel9.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel8.add(panel9, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel9.add(feedMonitorUI.$$$getRootComponent$$$(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer5 = new Spacer();
        panel6.add(spacer5, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer6 = new Spacer();
        panel6.add(spacer6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer7 = new Spacer();
        panel2.add(spacer7, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JPanel panel10 = new JPanel();
        settingsTab = panel10;
        panel10.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane1.addTab("Settings", null, panel10, null);
        final JTabbedPane tabbedPane2 = new JTabbedPane();
        settingsTabbedPane = tabbedPane2;
        panel10.add(tabbedPane2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null));
        final JPanel panel11 = new JPanel();
        panel11.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane2.addTab("Untitled", null, panel11, null);
        final JPanel panel12 = new JPanel();
        currencyPanel = panel12;
        panel12.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel11.add(panel12, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label3 = new JLabel();
        final Font label3Font = label3.getFont();
        label3.setFont(new Font(label3Font.getName(), Font.BOLD, 12));
        label3.setText("Currency Spots");
        panel12.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer8 = new Spacer();
        panel12.add(spacer8, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer9 = new Spacer();
        panel12.add(spacer9, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel13 = new JPanel();
        panel13.setLayout(new GridLayoutManager(3, 5, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel12.add(panel13, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JComboBox comboBox1 = new JComboBox();
        currency1Combo = comboBox1;
        panel13.add(comboBox1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(60, -1), new Dimension(60, -1), new Dimension(60, -1)));
        final JLabel label4 = new JLabel();
        label4.setText("Currency");
        panel13.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton button3 = new JButton();
        addCurrenciesBtn = button3;
        button3.setText("Add");
        panel13.add(button3, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton button4 = new JButton();
        saveCurrencySpotsBtn = button4;
        button4.setText("Save All");
        panel13.add(button4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer10 = new Spacer();
        panel13.add(spacer10, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JComboBox comboBox2 = new JComboBox();
        currency2Combo = comboBox2;
        panel13.add(comboBox2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(60, -1), new Dimension(60, -1), new Dimension(60, -1)));
        final Spacer spacer11 = new Spacer();
        panel13.add(spacer11, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JScrollPane scrollPane3 = new JScrollPane();
        scrollPane3.setHorizontalScrollBarPolicy(31);
        scrollPane3.setEnabled(true);
        scrollPane3.setVerticalScrollBarPolicy(20);
        panel12.add(scrollPane3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 130), new Dimension(-1, 130)));
        final JXTable xTable1 = new JXTable();
        currencySpotsTable = xTable1;
        xTable1.setVisibleRowCount(3);
        xTable1.setEditable(true);
        final Font xTable1Font = xTable1.getFont();
        xTable1.setFont(new Font("Arial", xTable1Font.getStyle(), 11));
        xTable1.setRowSelectionAllowed(false);
        xTable1.setAutoStartEditOnKeyStroke(false);
        xTable1.setEnabled(true);
        xTable1.setColumnControlVisible(false);
        xTable1.setPreferredScrollableViewportSize(new Dimension(500, 80));
        xTable1.setGridColor(new Color(-1250856));
        xTable1.setSortable(false);
        xTable1.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        xTable1.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        scrollPane3.setViewportView(xTable1);
        final Spacer spacer12 = new Spacer();
        panel11.add(spacer12, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer13 = new Spacer();
        panel11.add(spacer13, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer14 = new Spacer();
        panel1.add(spacer14, new GridConstraints(2, 11, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer15 = new Spacer();
        panel1.add(spacer15, new GridConstraints(0, 15, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null, null));
        final JButton button5 = new JButton();
        rstGuardsGWButton = button5;
        button5.setActionCommand("close");
        button5.setMargin(new Insets(3, 3, 3, 3));
        button5.setLabel("close");
        button5.setText("close");
        panel1.add(button5, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(70, -1), new Dimension(70, -1), new Dimension(70, -1)));
        final JButton button6 = new JButton();
        updateOtcBtn = button6;
        button6.setActionCommand("close");
        button6.setMargin(new Insets(3, 3, 3, 3));
        button6.setLabel("update OTC");
        button6.setText("update OTC");
        button6.setVisible(true);
        panel1.add(button6, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(70, -1), new Dimension(70, -1), new Dimension(70, -1)));
        final JButton button7 = new JButton();
        updateSkewSolveButton = button7;
        button7.setActionCommand("close");
        button7.setMargin(new Insets(3, 3, 3, 3));
        button7.setLabel("update Skew");
        button7.setText("update Skew");
        button7.setVisible(true);
        panel1.add(button7, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(90, -1), new Dimension(90, -1), new Dimension(90, -1)));
        final JButton button8 = new JButton();
        updateMonthDefinitionsBtn = button8;
        button8.setActionCommand("close");
        button8.setMargin(new Insets(3, 3, 3, 3));
        button8.setLabel("M");
        button8.setText("M");
        button8.setVisible(true);
        panel1.add(button8, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final JButton button9 = new JButton();
        guardianOnOffBtn = button9;
        button9.setActionCommand("close");
        button9.setMargin(new Insets(3, 3, 3, 3));
        button9.setLabel("disable");
        button9.setText("disable");
        panel1.add(button9, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final JLabel label5 = new JLabel();
        guardianLabel = label5;
        label5.setForeground(new Color(-16777216));
        final Font label5Font = label5.getFont();
        label5.setFont(new Font(label5Font.getName(), Font.BOLD, label5Font.getSize()));
        label5.setHorizontalAlignment(0);
        label5.setText("Guardian");
        panel1.add(label5, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JCheckBox checkBox2 = new JCheckBox();
        leaveOpenOrdersOnGWClosedCheckBox = checkBox2;
        checkBox2.setText("<html>Dont<br/>Cancel<html>");
        final Font checkBox2Font = checkBox2.getFont();
        checkBox2.setFont(new Font(checkBox2Font.getName(), checkBox2Font.getStyle(), 8));
        panel1.add(checkBox2, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        applicationName = label6;
        label6.setForeground(new Color(-1));
        label6.setFont(new Font("Tahoma", Font.BOLD, 20));
        label6.setHorizontalAlignment(0);
        label6.setText("Application Name");
        panel1.add(label6, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label7 = new JLabel();
        simulationLabel = label7;
        label7.setForeground(new Color(-16777216));
        final Font label7Font = label7.getFont();
        label7.setFont(new Font(label7Font.getName(), Font.BOLD, label7Font.getSize()));
        label7.setHorizontalAlignment(0);
        label7.setText("SIMULATION");
        panel1.add(label7, new GridConstraints(0, 9, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final ClockLabel clockLabel1 = new ClockLabel();
        timeComponent = clockLabel1;
        panel1.add(clockLabel1, new GridConstraints(0, 10, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final Spacer spacer16 = new Spacer();
        panel1.add(spacer16, new GridConstraints(0, 11, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, 1, null, new Dimension(30, -1), null));
        final JButton button10 = new JButton();
        guardsOnOffBtn = button10;
        button10.setActionCommand("close");
        button10.setMargin(new Insets(3, 3, 3, 3));
        button10.setLabel("off");
        button10.setText("off");
        panel1.add(button10, new GridConstraints(0, 12, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(70, -1), new Dimension(70, -1), new Dimension(70, -1)));
        final JPanel panel14 = new JPanel();
        panel14.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), 0, -1, false, false));
        panel1.add(panel14, new GridConstraints(0, 13, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JCheckBox checkBox3 = new JCheckBox();
        mayDayCheckBox = checkBox3;
        checkBox3.setText("");
        panel14.add(checkBox3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton button11 = new JButton();
        maydayButton = button11;
        button11.setBackground(new Color(-205));
        button11.setActionCommand("close");
        button11.setMargin(new Insets(3, 3, 3, 3));
        button11.setLabel("MD");
        button11.setText("MD");
        panel14.add(button11, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
