/*
 * Drives the step-strategy edit screen to save a constant strategy, then reads the result back
 * with plain JDBC from the constantstepstrategy table. Each test puts a constant strategy of step
 * 0.25 into the strategy map, opens the screen with it selected, writes a new name into the
 * private name field and clicks save on the event thread. The class setup points the global
 * properties and the connection pool at the local baseasset schema before any test builds a
 * screen. After each test the old name is taken out of the map and every row whose name starts
 * with the test prefix is deleted.
 */
package com.dorrovan.mmm.model.baseasset.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.steps.ConstantStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The strategies are saved to the baseasset schema of the local settings database
 * (settings/database/mmm.sql); the rows the test writes are deleted afterwards.
 */
public class BaseAssetStepEditUITest {

    /**
     * The pool setup, the direct reads and the deletes all use this URL and the same credentials,
     * so they all see the same rows.
     */
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/baseasset";
    /**
     * Both names begin with "BaseAssetStepEditUITest ", the prefix the LIKE pattern in
     * deleteTheRows matches.
     */
    private static final String OLD_NAME = "BaseAssetStepEditUITest old";
    private static final String NEW_NAME = "BaseAssetStepEditUITest new";

    @BeforeClass
    public static void useTheLocalDatabase() throws Exception {
        GlobalProperties.getInstance().setProperty("sql_db_url", "jdbc:mysql://127.0.0.1:3306/schemaName");
        // Asks the pool for a connection to the baseasset schema with the test URL and credentials
        // and closes it at once, so this runs before any test builds the screen.
        PlatformConnectionPool.getInst().getDBConnection("baseasset", URL, "mmm", "mmm").close();
    }

    @After
    public void deleteTheRows() throws Exception {
        // showExisting adds the old strategy to the map this call returns, so it is removed here;
        // the null check covers the constant type having no inner map.
        Map<String, StepStrategy> constants = BaseAssetUtils.getAllStepStrategiesMap().get(StepStrategy.StepStrategyType.constant);
        if (constants != null) {
            constants.remove(OLD_NAME);
        }
        try (Connection connection = DriverManager.getConnection(URL, "mmm", "mmm");
             PreparedStatement statement = connection.prepareStatement("DELETE FROM constantstepstrategy WHERE name LIKE ?")) {
            // The trailing % lets one delete remove rows saved under either test name.
            statement.setString(1, "BaseAssetStepEditUITest %");
            statement.executeUpdate();
        }
    }

    @Test
    public void aRenamedConstantStrategyIsSavedUnderItsNewName() throws Exception {
        BaseAssetStepEditUI ui = showExisting();
        // the name typed over the old one, as committed when the field loses focus to the button
        ((PlatformTextField<String>) field(ui, "constNameTF")).setValueIn(NEW_NAME);
        click(ui.saveConstBtn);
        // The saved step must be the 0.25 of the selected strategy.
        assertEquals(Double.valueOf(0.25), savedStep(NEW_NAME));
        // savedStep returns null when no row has the name, so this checks that nothing was saved
        // under the old name.
        assertNull(savedStep(OLD_NAME));
    }

    @Test
    public void aNewConstantStrategyTakesTheStepOnScreen() throws Exception {
        BaseAssetStepEditUI ui = showExisting();
        // The new button is clicked before the name is set; the later assertion then requires a
        // new strategy to take the step still shown on screen.
        click((JButton) field(ui, "newConstBtn"));
        ((PlatformTextField<String>) field(ui, "constNameTF")).setValueIn(NEW_NAME);
        click(ui.saveConstBtn);
        assertEquals(Double.valueOf(0.25), savedStep(NEW_NAME));
    }

    /**
     * Opens the screen with a constant strategy of step 0.25 selected.
     */
    private static BaseAssetStepEditUI showExisting() throws Exception {
        ConstantStepStrategy existing = new ConstantStepStrategy(OLD_NAME, 0.25);
        Map<StepStrategy.StepStrategyType, Map<String, StepStrategy>> map = BaseAssetUtils.getAllStepStrategiesMap();
        // The constant type may not have an inner map yet, so an empty one is created before the
        // strategy is added to it.
        if (!map.containsKey(StepStrategy.StepStrategyType.constant)) {
            map.put(StepStrategy.StepStrategyType.constant, new HashMap<String, StepStrategy>());
        }
        map.get(StepStrategy.StepStrategyType.constant).put(OLD_NAME, existing);
        BaseAssetStepEditUI ui = new BaseAssetStepEditUI(null, true, Collections.singletonList(new JComboBox()));
        ((JComboBox) field(ui, "constStepStrategyCombo")).setSelectedItem(existing);
        return ui;
    }

    private static Object field(BaseAssetStepEditUI ui, String name) throws Exception {
        // getDeclaredField finds only fields declared in BaseAssetStepEditUI itself; setAccessible
        // lets the test read the private ones.
        Field field = BaseAssetStepEditUI.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(ui);
    }

    /**
     * Clicks on the event thread. The message dialog that follows the save is closed at once, or
     * without a display cannot open at all.
     */
    private static void click(final JButton button) throws Exception {
        // A Swing timer runs its action on the event thread, which invokeAndWait keeps busy with
        // doClick; a modal dialog opened by the click pumps events itself, so every 100 ms the
        // timer can dispose the dialog and let doClick return.
        Timer closer = new Timer(100, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        window.dispose();
                    }
                }
            }
        });
        closer.start();
        try {
            // invokeAndWait blocks the test until doClick returns, so the database read that
            // follows sees what the save wrote.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        button.doClick();
                    } catch (HeadlessException e) {
                        // no display: the dialog after the save can't open
                    }
                }
            });
        } finally {
            // Stopping in finally keeps the timer from running into later tests even when the
            // click throws.
            closer.stop();
        }
    }

    private static Double savedStep(String name) throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "mmm", "mmm");
             PreparedStatement statement = connection.prepareStatement("SELECT step FROM constantstepstrategy WHERE name = ?")) {
            statement.setString(1, name);
            try (ResultSet resultSet = statement.executeQuery()) {
                // getDouble would give 0 for a SQL NULL step; the null returned here means only
                // that no row has the name.
                return resultSet.next() ? resultSet.getDouble(1) : null;
            }
        }
    }
}
