/*
 * Assembles a panel with a general data area above a tab pane. Only the option and futures
 * settings get tabs, one for each that is non-null. Each tab is a GuardsUIIfc kept in a list. A
 * Swing timer calls updateUI on every entry of that list, and an ancestor listener starts the
 * timer when the panel becomes shown and stops it when it stops being shown.
 */
package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jdesktop.beansbinding.AutoBinding;

/**
 * The guards settings of a runner or profile: a tab for the option guards and one for the futures
 * guards, each bound with the given strategy, refreshed every second while on screen.
 */
public class GuardUI {

    private static final int REFRESH_MILLIS = 1000;

    private final JPanel mainPanel = new JPanel(new BorderLayout());
    public final JPanel generalDataPanel = new JPanel();
    /**
     * Holds only the tabs actually created, so the timer refreshes just those.
     */
    private final List<GuardsUIIfc> guardsUIs = new ArrayList<GuardsUIIfc>();

    public GuardUI(StockOptionLowLevelSettings stockOptionLowLevelSettings, StockLowLevelSettings stockLowLevelSettings,
                   FuturesLowLevelSettings futuresLowLevelSettings, AllTypesLowLevelSettings allTypesLowLevelSettings,
                   AutoBinding.UpdateStrategy updateStrategy, List<Object> entitiesToPersist) {
        JTabbedPane tabs = new JTabbedPane();
        // A null settings object means no tab of that kind. With both null the tab pane is empty
        // and the timer has nothing to refresh.
        if (stockOptionLowLevelSettings != null) {
            addTab(tabs, "Options", new OptionGuardUI(stockOptionLowLevelSettings, updateStrategy, entitiesToPersist));
        }
        if (futuresLowLevelSettings != null) {
            addTab(tabs, "Futures", new FuturesGuardUI(futuresLowLevelSettings, updateStrategy, entitiesToPersist));
        }
        mainPanel.add(generalDataPanel, BorderLayout.NORTH);
        mainPanel.add(tabs, BorderLayout.CENTER);

        // A javax.swing.Timer fires on the event dispatch thread, so updateUI can touch components
        // directly.
        final Timer refreshTimer = new Timer(REFRESH_MILLIS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (GuardsUIIfc guardsUI : guardsUIs) {
                    guardsUI.updateUI();
                }
            }
        });
        // ancestorAdded fires when the panel becomes visible in a shown hierarchy, and
        // ancestorRemoved when it stops being so. The timer therefore runs only while the panel is
        // displayed.
        mainPanel.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                refreshTimer.start();
            }

            public void ancestorRemoved(AncestorEvent event) {
                refreshTimer.stop();
            }

            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    private void addTab(JTabbedPane tabs, String title, GuardsUIIfc guardsUI) {
        // The view is registered for refresh and added as a tab in one step, so the list and the
        // tabs stay in step.
        guardsUIs.add(guardsUI);
        tabs.addTab(title, guardsUI.getMainPanel());
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }
}
