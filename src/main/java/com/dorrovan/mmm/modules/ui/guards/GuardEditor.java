/*
 * Lays out a runner type combo box, a runner combo box and a Save button above a tabs panel. Each
 * control gets a listener that receives this editor. The package-visible fields are the state
 * those listeners share: the runner list, the current GuardUI, and the three settings fields that
 * getPropertiesFromRunner fills. saveRunner persists a runner in its own Hibernate session and
 * transaction.
 */
package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.PlatformSetting;
import com.dalrolio.capital.settings.RunnerEntity;
import com.dalrolio.capital.settings.RunnerTypeEntity;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * Guards editor by runner: pick a runner type and a runner to edit the guards settings of the
 * runner, and save the runner.
 */
public class GuardEditor {

    final JComboBox runnerTypes = new JComboBox();
    final JComboBox runners = new JComboBox();
    final JPanel tabsPanel = new JPanel(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
    final List<RunnerEntity> runnerEntities;
    GuardUI guardUI;
    StockOptionLowLevelSettings stockOptionLowLevelSettings;
    StockLowLevelSettings stockLowLevelSettings;
    FuturesLowLevelSettings futuresLowLevelSettings;

    private final JPanel mainPanel = new JPanel(new BorderLayout());
    private final JButton saveButton = new JButton("Save");
    private final SessionFactory sessionFactory;

    public GuardEditor(List<RunnerTypeEntity> runnerTypesList, List<RunnerEntity> runnerEntities, SessionFactory sessionFactory) {
        this.runnerEntities = runnerEntities;
        this.sessionFactory = sessionFactory;
        JPanel top = new JPanel();
        top.add(runnerTypes);
        top.add(runners);
        top.add(saveButton);
        mainPanel.add(top, BorderLayout.NORTH);
        mainPanel.add(tabsPanel, BorderLayout.CENTER);

        for (RunnerTypeEntity runnerType : runnerTypesList) {
            runnerTypes.addItem(runnerType);
        }
        // Listeners are added only after the items, so filling the combo box does not trigger
        // them.
        runnerTypes.addActionListener(new GuardEditorRunnerTypeListener(this));
        runners.addActionListener(new GuardEditorGuardUIRefreshListener(this));
        saveButton.addActionListener(new GuardEditorSaveRunnerListener(this));
        // Clears the selection that the first addItem made, so no runner type starts out chosen.
        runnerTypes.setSelectedItem(null);
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Takes the runner's guards settings of each type, or null where it has none.
     */
    void getPropertiesFromRunner(RunnerEntity runnerEntity) {
        // All three fields are reset first. Settings from a previously chosen runner cannot linger
        // when the new runner has none of that type.
        stockOptionLowLevelSettings = null;
        stockLowLevelSettings = null;
        futuresLowLevelSettings = null;
        for (PlatformSetting setting : runnerEntity.getSettings()) {
            // If a runner holds several settings of one type, the last one in iteration order is
            // kept.
            if (setting instanceof StockOptionLowLevelSettings) {
                stockOptionLowLevelSettings = (StockOptionLowLevelSettings) setting;
            } else if (setting instanceof StockLowLevelSettings) {
                stockLowLevelSettings = (StockLowLevelSettings) setting;
            } else if (setting instanceof FuturesLowLevelSettings) {
                futuresLowLevelSettings = (FuturesLowLevelSettings) setting;
            }
        }
    }

    void saveRunner(RunnerEntity runnerEntity) {
        Session session = sessionFactory.openSession();
        Transaction transaction = session.beginTransaction();
        try {
            // merge copies the runner's state onto an instance owned by this session and does not
            // attach the passed object to it.
            session.merge(runnerEntity);
            transaction.commit();
        } catch (Exception e) {
            // On any failure the transaction is rolled back and the error is rethrown as fatal.
            // The finally block closes the session on both paths.
            transaction.rollback();
            throw new PlatformException(e.getMessage(), ExceptionSeverity.fatal, e);
        } finally {
            session.close();
        }
    }
}
