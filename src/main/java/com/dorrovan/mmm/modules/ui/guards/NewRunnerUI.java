/*
 * Builds a two-column label/field form for a new runner. On Add it reads the selected runner type
 * and the text fields, and has SettingsLoader create the users and runner through the session
 * factory. It then appends the result to the caller's runner list and notifies every added
 * listener, in that order. Finally it disposes the window, but only if show opened one. Listeners
 * added after a press miss that runner.
 */
package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.settings.RunnerAddedListener;
import com.dalrolio.capital.settings.RunnerEntity;
import com.dalrolio.capital.settings.RunnerTypeEntity;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.hibernate.SessionFactory;

/**
 * Form for adding a runner: creates it with its users and account in the database, adds it to the
 * runners list and tells the listeners.
 */
public class NewRunnerUI {

    /**
     * Zero rows and two columns: each addRow fills one row with the label on the left and the
     * component on the right. The blank label pushes the button into the right column.
     */
    private final JPanel mainPanel = new JPanel(new GridLayout(0, 2, 5, 5));
    private final JComboBox runnerTypeCombo = new JComboBox();
    private final JTextField runnerNameField = new JTextField();
    private final JTextField userNameField = new JTextField();
    private final JTextField sivronUserNameField = new JTextField();
    private final JPasswordField sivronPasswordField = new JPasswordField();
    private final JTextField accountField = new JTextField();
    private final JButton addButton = new JButton("Add");
    /**
     * The copy-on-write list lets listeners be added while the button handler is iterating.
     */
    private final List<RunnerAddedListener> listeners = new CopyOnWriteArrayList<RunnerAddedListener>();
    /**
     * Set only by show. While it is null, Add leaves the form on screen.
     */
    private JFrame frame;

    public NewRunnerUI(List<RunnerTypeEntity> runnerTypes, final List<RunnerEntity> runnerEntities,
                       final SessionFactory sessionFactory) {
        for (RunnerTypeEntity runnerType : runnerTypes) {
            runnerTypeCombo.addItem(runnerType);
        }
        addRow("Runner type", runnerTypeCombo);
        addRow("Runner name", runnerNameField);
        addRow("User name", userNameField);
        addRow("Sivron user name", sivronUserNameField);
        addRow("Sivron password", sivronPasswordField);
        addRow("Account", accountField);
        mainPanel.add(new JLabel());
        mainPanel.add(addButton);

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Null when the combo was given no runner types; it is passed on unchanged.
                RunnerTypeEntity runnerType = (RunnerTypeEntity) runnerTypeCombo.getSelectedItem();
                // The password chars become a String here. No field is checked, so empty text
                // reaches createUsersAndRunner as empty strings.
                RunnerEntity runner = SettingsLoader.createUsersAndRunner(sessionFactory, runnerNameField.getText(),
                        userNameField.getText(), sivronUserNameField.getText(),
                        new String(sivronPasswordField.getPassword()), accountField.getText(), runnerType);
                // The list is the caller's own, so the new runner appears there before any
                // listener runs.
                runnerEntities.add(runner);
                for (RunnerAddedListener listener : listeners) {
                    listener.runnerAdded(runnerType, runner);
                }
                if (frame != null) {
                    frame.dispose();
                }
            }
        });
    }

    /**
     * The order of addRow calls fixes the order of rows in the grid.
     */
    private void addRow(String label, Component component) {
        mainPanel.add(new JLabel(label));
        mainPanel.add(component);
    }

    public void addListener(RunnerAddedListener listener) {
        listeners.add(listener);
    }

    public void setVisible(boolean visible) {
        mainPanel.setVisible(visible);
    }

    /**
     * Each call makes a new frame and moves the panel into it. Closing the window disposes it.
     */
    public void show(String title) {
        frame = new JFrame(title);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.add(mainPanel);
        frame.pack();
        frame.setVisible(true);
    }
}
