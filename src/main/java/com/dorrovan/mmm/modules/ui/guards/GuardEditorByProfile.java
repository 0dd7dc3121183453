/*
 * Swing editor for guard profiles and the runners that use them, backed by a Hibernate settings
 * database. The constructor builds the layout, opens a session factory and fills the combo boxes
 * in a fixed order: runner types, then runners, then profiles. Listeners keep the runner and
 * user/account boxes in step, and make the profile box show the chosen runner's profile. Picking a
 * profile in the edit box rebuilds a GuardUI panel for its four settings groups; edits made there
 * collect in a shared list until Save Profile writes them. A class-level flag set at load decides
 * whether the write buttons are wired or disabled, and each database operation opens and closes
 * its own short session.
 */
package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.settings.AccountEntity;
import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.GuardsProfile;
import com.dalrolio.capital.settings.OrderRhythm;
import com.dalrolio.capital.settings.OutStandingPosition;
import com.dalrolio.capital.settings.PlatformSetting;
import com.dalrolio.capital.settings.RunnerAddedListener;
import com.dalrolio.capital.settings.RunnerEntity;
import com.dalrolio.capital.settings.RunnerTypeEntity;
import com.dalrolio.capital.settings.SettingTypeEntity;
import com.dalrolio.capital.settings.SivronUser;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dalrolio.capital.util.popup.SwingClientMessageHandler;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.mail.MailSender;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.jdesktop.beansbinding.AutoBinding;

/**
 * Listens for runners created in the New Runner window, so it can put the new runner into its own
 * combo boxes.
 */
public class GuardEditorByProfile implements RunnerAddedListener {
    private JPanel mainPanel;
    private JComboBox runnerTypeCombo;
    private JComboBox runnerCombo;
    private JComboBox userAccountCombo;
    private JComboBox profileCombo;
    private JButton saveButton;
    private JComboBox profileForEditCombo;
    private JButton addNewProfileBtn;
    private JButton saveProfileBtn;
    private JButton deleteProfileBtn;
    private JPanel tabsPanel;
    private JButton newRunnerBtn;
    private GuardUI guardUI;
    /**
     * Every runner loaded at start-up, sorted. The runner-type filter rebuilds the two runner
     * boxes from this list, and the delete check scans it. The same list object is handed to
     * NewRunnerUI.
     */
    private final List<RunnerEntity> runnerEntities;
    /**
     * Profiles keyed by their exact name. It is used only to reject duplicate names when a profile
     * is created, and is kept in step on add and delete.
     */
    private final Map<String, GuardsProfile> profiles;
    /**
     * Settings entities waiting to be saved. The same list object is passed to each GuardUI, which
     * can add to it, and saveOrUpdateProfileToDB writes its contents before the profile and clears
     * it after a commit.
     */
    private List<Object> entitiesToPersist;
    private List<RunnerTypeEntity> runnerTypesList;
    private final SessionFactory sessionFactory;
    /**
     * Evaluated once, when the class loads, as a plain substring test on the configured database
     * URL.
     */
    private static boolean isDBTest = GlobalProperties.getInstance().getSql_Db_Url().contains("10.11.44.246");
    /**
     * Read once at class load. It decides whether the buttons get listeners or are disabled, and
     * whether GuardUI binds READ_WRITE or READ.
     */
    private static boolean isEditable = GlobalProperties.getInstance().isGuardsEditable();

    public GuardEditorByProfile() {
        // Must run first: the init methods below add items and listeners to combo boxes that only
        // exist once the layout has been built.
        $$$setupUI$$$();
        entitiesToPersist = new ArrayList<Object>();

        try {
            // The session factory has to exist before the loaders run, because each of them opens
            // a session from it.
            sessionFactory = createSessionFactory();
            // Runner types are loaded before the runners. Their filter listener reads
            // runnerEntities, and it is registered only after the type items are added, so nothing
            // calls it while that field is still unassigned.
            initRunnerType();
            runnerEntities = initRunners();
            profiles = initProfiles();
        } catch (Throwable ex) {
            // Any failure during loading, including the PlatformException thrown by the query
            // methods, reaches the caller as this Error. Throwing here also lets the final fields
            // count as definitely assigned.
            throw new ExceptionInInitializerError(ex);
        }
        // In read-only mode none of these listeners is installed, so the buttons below are only
        // greyed out.
        if(isEditable) {
            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // Either box can be empty, in which case getSelectedItem returns null and
                    // nothing is saved.
                    RunnerEntity runnerEntity = (RunnerEntity) runnerCombo.getSelectedItem();
                    GuardsProfile guardsProfile = (GuardsProfile) profileCombo.getSelectedItem();
                    if (runnerEntity != null && guardsProfile != null) {
                        // The profile is set on the runner object held in memory before it is
                        // merged, so the boxes show the new assignment even though merge writes
                        // from a copy.
                        runnerEntity.setGuardsProfile(guardsProfile);
                        saveRunner(runnerEntity);
                    }
                }
            });

            final SwingClientMessageHandler swingClientMessageHandler = new SwingClientMessageHandler();
            addNewProfileBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The dialog returns null when cancelled, and that case shows no message at
                    // all.
                    String newProfileName = JOptionPane.showInputDialog(addNewProfileBtn.getParent(), "Choose a profile name", "New Profile", JOptionPane.PLAIN_MESSAGE);

                    // Trimming applies only to this emptiness test. For example, "  " is rejected,
                    // but " abc" is kept with its spaces and is a different key from "abc".
                    if (newProfileName != null && newProfileName.trim().length() != 0) {
                        // Duplicate detection is exact and case-sensitive, against the names
                        // loaded at start-up plus those added here.
                        if (profiles.containsKey(newProfileName)) {

                            swingClientMessageHandler.showMessageToClient("Profile already exists", mainPanel);
                        } else {
                            GuardsProfile guardsProfile = new GuardsProfile(newProfileName);
                            // The database write comes before the in-memory updates, so if it
                            // throws, the map and both boxes are left unchanged.
                            saveOrUpdateProfileToDB(guardsProfile);
                            profiles.put(guardsProfile.getName(), guardsProfile);
                            profileCombo.addItem(guardsProfile);
                            profileForEditCombo.addItem(guardsProfile);
                            // Selecting the new profile fires the edit box listener, which loads
                            // the profile and creates its empty settings groups.
                            profileForEditCombo.setSelectedItem(guardsProfile);
                        }
                    } else if (newProfileName != null) {
                        swingClientMessageHandler.showMessageToClient("Empty profile name not supported");
                    }
                }
            });

            deleteProfileBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    GuardsProfile profileToDelete = (GuardsProfile) profileForEditCombo.getSelectedItem();
                    if (profileToDelete != null) {
                        // Only runners loaded here (and any later added to this list) are checked;
                        // equality decides whether a runner uses the profile.
                        for (RunnerEntity runnerEntity : runnerEntities) {
                            if (profileToDelete.equals(runnerEntity.getGuardsProfile())) {
                                swingClientMessageHandler.showMessageToClient("Can't delete profile, it is attached to an existing runner: " + runnerEntity.getName(), mainPanel);
                                return;
                            }
                        }
                        // Nothing is deleted unless the user confirms.
                        if (swingClientMessageHandler.askPermition("Are you sure you want to delete profile " + profileToDelete.getName() + "?", mainPanel)) {
                            // deleteProfile touches the database only when the profile has an id.
                            // The profile is removed from the map and both boxes either way.
                            deleteProfile(profileToDelete);
                            profiles.remove(profileToDelete.getName());
                            profileCombo.removeItem(profileToDelete);
                            profileForEditCombo.removeItem(profileToDelete);
                        }
                    }

                }
            });

            saveProfileBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    GuardsProfile profile = (GuardsProfile) profileForEditCombo.getSelectedItem();
                    if (profile != null) {
                        // Saves the pending settings edits together with the profile. Without a
                        // selection, nothing is written.
                        saveOrUpdateProfileToDB(profile);
                    }
                }
            });

            newRunnerBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // New Runner Window
                    openNewRunnerWindow();

                }
            });
        }else{
            // Only the five write buttons are disabled; the combo boxes still work for browsing.
            saveButton.setEnabled(false);
            addNewProfileBtn.setEnabled(false);
            deleteProfileBtn.setEnabled(false);
            saveProfileBtn.setEnabled(false);
            newRunnerBtn.setEnabled(false);
        }
    }

    private void openNewRunnerWindow() {
        // The window gets the shared type and runner lists and the same session factory; it
        // reports back through runnerAdded.
        NewRunnerUI newRunnerUI = new NewRunnerUI(runnerTypesList, runnerEntities, sessionFactory);
        newRunnerUI.addListener(this);
        newRunnerUI.setVisible(true);
        newRunnerUI.show("Add New Runner");
    }

    @Override
    public void runnerAdded(RunnerTypeEntity rte, RunnerEntity re) {
        // Selecting the type first fires the type filter, which rebuilds both runner boxes from
        // runnerEntities. The new runner is then appended to both and selected.
        runnerTypeCombo.setSelectedItem(rte);
        runnerCombo.addItem(re);
        userAccountCombo.addItem(re);
        // This selection fires runnerCombo's listener, which also moves the profile box to the new
        // runner's profile.
        runnerCombo.setSelectedItem(re);
        userAccountCombo.setSelectedItem(re);

    }

    private Map<String, GuardsProfile> initProfiles() {
        // Profiles are loaded last, so the runner listeners set up earlier have a filled profile
        // box to select from once the user acts.
        final List<GuardsProfile> allProfiles = getAllProfiles();
        Map<String, GuardsProfile> profilesByName = new HashMap<String, GuardsProfile>();
        // Sorting relies on GuardsProfile's natural ordering, so both boxes list the profiles in
        // that order.
        Collections.sort(allProfiles);
        for (GuardsProfile profile : allProfiles) {
            profileCombo.addItem(profile);
            profileForEditCombo.addItem(profile);
            profilesByName.put(profile.getName(), profile);
        }
        profileCombo.setMaximumRowCount(40);
        profileForEditCombo.setMaximumRowCount(40);
        // This listener is registered before the initial selection below, so that selection
        // already loads the first profile's settings panel.
        profileForEditCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Load the chosen profile's settings later on the event dispatch thread
                final GuardsProfile profileForEdit = (GuardsProfile) profileForEditCombo.getSelectedItem();
                // The selection is null when the box is empty, for example after its last profile
                // has been deleted.
                if (profileForEdit != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            GuardEditorByProfile.this.setSelectedProfile(profileForEdit);
                        }
                    });
                }
            }
        });
        // Swing fires the action event even when index 0 is already selected, so the first profile
        // is always loaded if one exists.
        if (!allProfiles.isEmpty()) {
            profileCombo.setSelectedIndex(0);
            profileForEditCombo.setSelectedIndex(0);
        }
        return profilesByName;
    }

    private List<RunnerEntity> initRunners() {
        // The runners are sorted once, by RunnerEntity's natural ordering, and this order is kept
        // whenever the type filter rebuilds the boxes.
        final List<RunnerEntity> allRunners = getAllRunners();
        Collections.sort(allRunners);
        // Both boxes hold the same RunnerEntity objects. This renderer only changes how the
        // user/account box displays them.
        userAccountCombo.setRenderer(new ListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                final RunnerEntity runnerEntity = (RunnerEntity) value;
                if (runnerEntity == null) {
                    return runnerCombo.getRenderer().getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
                }
                // Only the first user and first account are shown, with " *** " for an empty
                // collection. For example, a runner with user u1 and no accounts shows "Usr: u1 /
                // Acc:  *** ".
                final String userAccountString = "Usr: " + (!runnerEntity.getSivronUsers().isEmpty() ? runnerEntity.getSivronUsers().iterator().next().getSivronUserName() : " *** ") + " / Acc: " + (!runnerEntity.getAccounts().isEmpty() ? runnerEntity.getAccounts().iterator().next().getAccount() : " *** ");
                return runnerCombo.getRenderer().getListCellRendererComponent(list, userAccountString, index, isSelected, cellHasFocus);
            }
        });
        for (RunnerEntity runnerEntity : allRunners) {
            runnerCombo.addItem(runnerEntity);
            userAccountCombo.addItem(runnerEntity);
        }
        // Each box is wired to the other, so a pick in either one selects the same runner in its
        // partner. Swing does not fire again on a box that is already firing, which stops the echo
        // after one round.
        setRunnerComboListeners(runnerCombo, userAccountCombo);
        setRunnerComboListeners(userAccountCombo, runnerCombo);
        return allRunners;
    }

    /**
     * Applied to both runner boxes. Each selection updates the profile box and the partner box.
     */
    private void setRunnerComboListeners(final JComboBox selected, final JComboBox affected) {
        selected.setMaximumRowCount(40);
        // The first runner is selected before the listener is attached, so this selection causes
        // no profile lookup.
        if (selected.getItemCount() > 0) {
            selected.setSelectedIndex(0);
        }
        selected.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                RunnerEntity runnerEntity = (RunnerEntity) selected.getSelectedItem();
                if (runnerEntity != null) {
                    // If the runner's profile is not among the box items, Swing leaves the
                    // selection unchanged.
                    profileCombo.setSelectedItem(runnerEntity.getGuardsProfile());
                    // This keeps the runner box and the user/account box pointing at the same
                    // runner.
                    affected.setSelectedItem(runnerEntity);
                }
            }
        });
    }

    private void initRunnerType() {
        runnerTypesList = getAllRunnerTypes();
        Collections.sort(runnerTypesList);
        for (RunnerTypeEntity runnerTypeEntity : runnerTypesList) {
            runnerTypeCombo.addItem(runnerTypeEntity);
        }
        // A null type would add every runner, but the type box is never emptied here.
        runnerTypeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                RunnerTypeEntity selectedRTE = (RunnerTypeEntity) runnerTypeCombo.getSelectedItem();
                // Emptying the boxes can fire their listeners with no selection; the null check in
                // those listeners skips that case.
                runnerCombo.removeAllItems();
                userAccountCombo.removeAllItems();
                for (RunnerEntity runnerEntity : runnerEntities) {
                    // Filtering goes by equality with the selected type, and runners keep their
                    // sorted order.
                    if (selectedRTE == null || (runnerEntity.getRunnerType().equals(selectedRTE))) {
                        runnerCombo.addItem(runnerEntity);
                        userAccountCombo.addItem(runnerEntity);
                    }
                }
            }
        });
    }

    private SessionFactory createSessionFactory() {
        // The mappings and other settings come from the named XML resource; only the connection
        // URL is overridden below.
        Configuration config = new AnnotationConfiguration().configure("hibernateSettings.cfg.xml");
        // Every "schemaName" in the configured URL is replaced by "settings". For example, a URL
        // ending in /schemaName ends in /settings. A URL without that text is used unchanged.
        String dbUrl = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", "settings");
        config.setProperty("hibernate.connection.url", dbUrl);

        // One factory serves every session this editor opens, including those opened by
        // NewRunnerUI.
        return config.buildSessionFactory();
    }

    private void saveRunner(RunnerEntity runnerEntity) {
        Session session = getSession();
        org.hibernate.Transaction transaction = session.beginTransaction();
        try {
            // merge copies the detached runner's state onto a persistent instance and leaves the
            // passed object detached.
            session.merge(runnerEntity);
            transaction.commit();
        } catch (Exception e) {
            transaction.rollback();
            throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
        } finally {
            // The close sits in finally, so it runs even after merge or commit fails and the
            // failure has been wrapped in a PlatformException.
            session.close();
        }
    }

    public Session getSession() throws HibernateException {
        // Each call opens a new session, and the caller must close it; every method here does so
        // in a finally block.
        return sessionFactory.openSession();
    }


    public void show(String frameName) {
        final JFrame frame = new JFrame();
        frame.setName(frameName);
        // Position and size in pixels: x 100, y 100, width 800, height 500.
        frame.setBounds(100, 100, 800, 500);
        frame.add(mainPanel);
        // Closing this frame ends the application.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle("Guard Editor");
        frame.addWindowListener(new WindowListener() {
            @Override
            public void windowOpened(WindowEvent e) {
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Swing dispatches windowClosing to listeners before the frame's default close
                // action runs, so this runs before the exit.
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

    public List<RunnerEntity> getAllRunners() {
        final Session session = getSession();
        try {
            // An unfiltered query, so every runner row is returned.
            final Query query = session.createQuery(" from " + RunnerEntity.class.getName());
            final List<RunnerEntity> runnersList = query.list();
            // These collections are walked while the session is still open. If they are lazily
            // mapped, this loads them, and the renderer and later code can read users and accounts
            // after the session closes.
            for (RunnerEntity runnerEntity : runnersList) {
                for (PlatformSetting setting : runnerEntity.getSettings()) {
                }
                for (AccountEntity entity : runnerEntity.getAccounts()) {
                }
                for (SivronUser user : runnerEntity.getSivronUsers()) {
                }
            }
            return runnersList;
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
        } finally {
            session.close();
        }
    }

    public List<GuardsProfile> getAllProfiles() {
        final Session session = getSession();
        try {
            // Returns every profile. The settings groups are loaded later, per profile, when it is
            // chosen for editing.
            final Query query = session.createQuery(" from " + GuardsProfile.class.getName());
            return query.list();
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
        } finally {
            session.close();
        }
    }

    public List<RunnerTypeEntity> getAllRunnerTypes() {
        final Session session = getSession();
        try {
            // Every runner type is returned; the caller sorts them.
            final Query query = session.createQuery(" from " + RunnerTypeEntity.class.getName());
            List<RunnerTypeEntity> runnerTypesList = (List<RunnerTypeEntity>) query.list();
            for (RunnerTypeEntity entity : runnerTypesList) {
            }
            return runnerTypesList;
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
        } finally {
            session.close();
        }
    }

    private void saveOrUpdateProfileToDB(GuardsProfile guardsProfile) {
        Session session = null;
        try {
            session = getSession();
            session.beginTransaction();
            // Pending settings entities are written before the profile, then flushed, so that
            // their rows are stored before the profile's own save.
            for (Object entity : entitiesToPersist) {
                session.saveOrUpdate(entity);
            }
            // Flushing here sends the settings statements to the database before the profile's
            // saveOrUpdate is issued.
            session.flush();
            session.saveOrUpdate(guardsProfile);
            session.getTransaction().commit();
            // The list is cleared only after a commit. When any step fails, the pending edits stay
            // queued for the next attempt.
            entitiesToPersist.clear();
            // No mail is sent when the settings URL contains the test database host.
            // A profile whose settings groups are not all loaded yet is not mailed.
            if(!isDBTest && guardsProfile.getStockOptionLowLevelSettings() != null
                    && guardsProfile.getFuturesLowLevelSettings() != null
                    && guardsProfile.getStockLowLevelSettings() != null
                    && guardsProfile.getAllTypesLowLevelSettings() != null) {
                emailOnGuardUpdate(guardsProfile);
            }
        } catch (Exception e) {
            if (session != null) {
                // The rollback is guarded on session only. If getSession itself throws, no
                // transaction was begun and nothing is rolled back. A committed transaction is
                // not rolled back either.
                if (session.getTransaction().isActive()) {
                    session.getTransaction().rollback();
                }
            }
            throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    private void emailOnGuardUpdate(GuardsProfile guardsProfile) {
        // For example, a profile named P1 gives the subject "Guard profile P1 update". The caller
        // has already checked that all four settings groups are non-null.
        String subject = "Guard profile " + guardsProfile.getName() + " update";
        String text = "OPTIONS\n" +
                guardsProfile.getStockOptionLowLevelSettings().toString() + "\n" +
                "FUTURES\n" +
                guardsProfile.getFuturesLowLevelSettings().toString() + "\n" +
                "Stock Max Sum value on Normal: " + guardsProfile.getStockLowLevelSettings().getMaxSumValueOnNormal() + "\n" +
                "Throttle: " + guardsProfile.getAllTypesLowLevelSettings().getMaxOrdersPerSecNormal();

        final String[] recipients = new String[]{"guards@mail.example"};
        final String[] managmentRecipients = new String[]{"management@mail.example"};
        final String[] devRecipients = new String[]{"dev@mail.example"};
        // The same text and subject go to three fixed recipient groups; any failure in sending
        // reaches the caller.
        MailSender.sendMailFromPegasus(recipients, managmentRecipients, devRecipients, text,
                subject);
    }

    private void setSelectedProfile(GuardsProfile guardsProfile) {
        Session session = getSession();
        try {
            // Re-reads the profile from the database, so values saved elsewhere since start-up are
            // shown and unsaved changes on this object are overwritten.
            session.refresh(guardsProfile);
            StockLowLevelSettings stockLowLevelSettings = getStockLowLevelSettings(guardsProfile, session);
            StockOptionLowLevelSettings stockOptionLowLevelSettings = getOptionsLowLevelSettings(guardsProfile, session);
            FuturesLowLevelSettings futuresLowLevelSettings = getFuturesLowLevelSettings(guardsProfile, session);
            AllTypesLowLevelSettings allTypesLowLevelSettings = getAllTypesLowLevelSettings(guardsProfile, session);
            // Only one settings panel is shown at a time; the previous one is removed before its
            // replacement is added.
            if (guardUI != null) {
                tabsPanel.remove(guardUI.getMainPanel());
            }
            // Switching profiles drops any edits still queued from the previous panel, so Save
            // Profile only writes edits made to the profile now shown.
            entitiesToPersist.clear();
            // The new GuardUI gets the shared pending list itself, not a copy. In read-only mode
            // it binds with READ, so the fields show values without writing back.
            guardUI = new GuardUI(stockOptionLowLevelSettings, stockLowLevelSettings, futuresLowLevelSettings, allTypesLowLevelSettings,
                    isEditable ? AutoBinding.UpdateStrategy.READ_WRITE : AutoBinding.UpdateStrategy.READ, entitiesToPersist);
            JPanel panel = guardUI.getMainPanel();
            // Cell 0,0 of the one-cell tabs grid, filling both ways with a preferred size of 200
            // by 400.
            tabsPanel.add(panel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 400), null, 0, false));
            tabsPanel.revalidate();
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
        } finally {
            session.close();
        }
    }

    private StockLowLevelSettings getStockLowLevelSettings(GuardsProfile guardsProfile, Session session) {
        // A group that already exists is returned as is; the next three methods follow the same
        // rule for their groups.
        if (guardsProfile.getStockLowLevelSettings() != null) {
            return guardsProfile.getStockLowLevelSettings();
        }
        // The new group is built inside a transaction on the caller's session and committed before
        // returning.
        Transaction transaction = session.beginTransaction();
        // If no setting type exists for this key, get returns null and the next dereference
        // throws, which setSelectedProfile wraps as fatal.
        SettingTypeEntity ste = (SettingTypeEntity) session.get(SettingTypeEntity.class, SettingTypeEntity.STOCK_LOW_LEVEL_SETTINGS.getType());
        StockLowLevelSettings stockLowLevelSettings = new StockLowLevelSettings();
        SettingsLoader.addRhythms(stockLowLevelSettings);
        SettingsLoader.addOutStandingPositions(stockLowLevelSettings);
        guardsProfile.setStockLowLevelSettings(stockLowLevelSettings);
        // The link is set on both sides, in the setting type's list and in the settings object, so
        // each side is consistent in memory.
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
        // Starts with an empty general-settings list.
        stockOptionLowLevelSettings.setGeneralStockOptionSettings(new ArrayList<>());
        // A fresh object may return null for these lists; each is replaced by an empty list.
        if (stockOptionLowLevelSettings.getDeltaRithm() == null || stockOptionLowLevelSettings.getDeltaRithm().isEmpty()) {
            List<OrderRhythm> list = new ArrayList<OrderRhythm>();
            stockOptionLowLevelSettings.setDeltaRithm(list);
        }
        final Collection<OutStandingPosition> outStandingPositions = stockOptionLowLevelSettings.getMaxOptionOutStandingPositions();
        if (outStandingPositions == null || outStandingPositions.isEmpty()) {
            List<OutStandingPosition> list = new ArrayList<OutStandingPosition>();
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
        // Unlike the stock group, futures get only an empty outstanding-positions list, with no
        // defaults from SettingsLoader.
        List<OutStandingPosition> outStandingPositions = new ArrayList<OutStandingPosition>();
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

    private void deleteProfile(GuardsProfile profile) {
        // A profile with no id has no database row, so no session is opened for it.
        if (profile.getProfileId() != null) {
            Session session = null;
            try {
                session = getSession();
                session.beginTransaction();
                // Deletion runs in its own transaction; any failure is rethrown as a fatal
                // PlatformException after the rollback.
                session.delete(profile);
                session.getTransaction().commit();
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
    }

    /**
     * Returns the root panel so callers can embed the editor instead of calling show.
     */
    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        JPanel rootPanel;
        rootPanel = new JPanel();
        mainPanel = rootPanel;
        // Five rows from top to bottom: runners panel, separator, edit-profile panel, settings
        // tabs panel, and a vertical spacer.
        rootPanel.setLayout(new GridLayoutManager(5, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        final JPanel runnersPanel;
        runnersPanel = new JPanel();
        // Four rows by six columns: type, runner and profile on the left, the New Runner,
        // user/account and Save controls to the right, and a spacer in the last row.
        runnersPanel.setLayout(new GridLayoutManager(4, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(runnersPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        runnersPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Runners", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel runnerTypeLabel;
        runnerTypeLabel = new JLabel();
        runnerTypeLabel.setText("Runner Type");
        runnersPanel.add(runnerTypeLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer runnersBottomSpacer;
        runnersBottomSpacer = new com.intellij.uiDesigner.core.Spacer();
        runnersPanel.add(runnersBottomSpacer, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel runnersLabel;
        runnersLabel = new JLabel();
        runnersLabel.setText("Runners");
        runnersPanel.add(runnersLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel profilesLabel;
        profilesLabel = new JLabel();
        profilesLabel.setText("Profiles");
        runnersPanel.add(profilesLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JComboBox runnerTypeBox;
        runnerTypeBox = new JComboBox();
        runnerTypeCombo = runnerTypeBox;
        runnerTypeBox.setMaximumRowCount(30);
        runnerTypeBox.setForeground(new Color(-16777216));
        runnersPanel.add(runnerTypeBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(200, 20), new Dimension(203, 20), new Dimension(300, 20)));
        final JComboBox profileBox;
        profileBox = new JComboBox();
        profileCombo = profileBox;
        profileBox.setMaximumRowCount(30);
        profileBox.setForeground(new Color(-16777216));
        runnersPanel.add(profileBox, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(200, 20), new Dimension(203, 20), new Dimension(300, 20)));
        final JLabel userAccountLabel;
        userAccountLabel = new JLabel();
        userAccountLabel.setText("User / Account");
        runnersPanel.add(userAccountLabel, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton newRunnerButton;
        newRunnerButton = new JButton();
        newRunnerButton.setHorizontalAlignment(0);
        newRunnerButton.setText("New Runner");
        newRunnerBtn = newRunnerButton;
        runnersPanel.add(newRunnerButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(125, 20), new Dimension(125, 20), new Dimension(125, 20)));
        final JComboBox userAccountBox;
        userAccountBox = new JComboBox();
        userAccountCombo = userAccountBox;
        userAccountBox.setMaximumRowCount(30);
        userAccountBox.setForeground(new Color(-16777216));
        runnersPanel.add(userAccountBox, new GridConstraints(1, 3, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(300, 20), new Dimension(300, 20), new Dimension(300, 20)));
        final JButton saveRunnerButton;
        saveRunnerButton = new JButton();
        saveRunnerButton.setText("Save");
        saveButton = saveRunnerButton;
        runnersPanel.add(saveRunnerButton, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(125, 20), new Dimension(125, 20), new Dimension(125, 20)));
        final com.intellij.uiDesigner.core.Spacer runnersRightSpacer;
        runnersRightSpacer = new com.intellij.uiDesigner.core.Spacer();
        runnersPanel.add(runnersRightSpacer, new GridConstraints(1, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JComboBox runnerBox;
        runnerBox = new JComboBox();
        runnerCombo = runnerBox;
        runnerBox.setMaximumRowCount(30);
        runnerBox.setForeground(new Color(-16777216));
        runnersPanel.add(runnerBox, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(200, 20), new Dimension(203, 20), new Dimension(300, 20)));
        final JSeparator separator;
        separator = new JSeparator();
        rootPanel.add(separator, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final JPanel editProfilePanel;
        editProfilePanel = new JPanel();
        // One row of eight cells that alternates controls and spacers: the edit box, Save Profile,
        // Create New Profile, Delete Profile, then a closing spacer.
        editProfilePanel.setLayout(new GridLayoutManager(1, 8, new Insets(0, 0, 0, 0), 0, 0, false, false));
        rootPanel.add(editProfilePanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        editProfilePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Edit Profile", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final com.intellij.uiDesigner.core.Spacer editRightSpacer;
        editRightSpacer = new com.intellij.uiDesigner.core.Spacer();
        editProfilePanel.add(editRightSpacer, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JComboBox profileForEditBox;
        profileForEditBox = new JComboBox();
        profileForEditCombo = profileForEditBox;
        profileForEditBox.setMaximumRowCount(30);
        profileForEditBox.setModel(new DefaultComboBoxModel());
        editProfilePanel.add(profileForEditBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(200, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final JButton deleteProfileButton;
        deleteProfileButton = new JButton();
        deleteProfileButton.setText("Delete Profile");
        deleteProfileBtn = deleteProfileButton;
        editProfilePanel.add(deleteProfileButton, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(125, 20), new Dimension(-1, 20)));
        final JButton addNewProfileButton;
        addNewProfileButton = new JButton();
        addNewProfileButton.setHorizontalAlignment(0);
        addNewProfileButton.setText("Create New Profile");
        addNewProfileBtn = addNewProfileButton;
        editProfilePanel.add(addNewProfileButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(125, 20), new Dimension(-1, 20)));
        final com.intellij.uiDesigner.core.Spacer afterAddSpacer;
        afterAddSpacer = new com.intellij.uiDesigner.core.Spacer();
        editProfilePanel.add(afterAddSpacer, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JButton saveProfileButton;
        saveProfileButton = new JButton();
        saveProfileButton.setText("Save Profile");
        saveProfileBtn = saveProfileButton;
        editProfilePanel.add(saveProfileButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(125, 20), new Dimension(-1, 20), 6));
        final com.intellij.uiDesigner.core.Spacer afterSaveSpacer;
        afterSaveSpacer = new com.intellij.uiDesigner.core.Spacer();
        editProfilePanel.add(afterSaveSpacer, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final com.intellij.uiDesigner.core.Spacer afterComboSpacer;
        afterComboSpacer = new com.intellij.uiDesigner.core.Spacer();
        editProfilePanel.add(afterComboSpacer, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel guardTabsPanel;
        guardTabsPanel = new JPanel();
        // A single cell, the slot where setSelectedProfile puts the current GuardUI panel.
        guardTabsPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabsPanel = guardTabsPanel;
        rootPanel.add(guardTabsPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final com.intellij.uiDesigner.core.Spacer rootBottomSpacer;
        rootBottomSpacer = new com.intellij.uiDesigner.core.Spacer();
        rootPanel.add(rootBottomSpacer, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel as getMainPanel.
        return mainPanel;
    }

}
