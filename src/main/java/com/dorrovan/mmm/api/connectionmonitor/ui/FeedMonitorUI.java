/*
 * Shows one flag icon per monitored feed beside a checkbox that switches monitoring on and off.
 * The constructor builds the form and registers for new feeds before adding icons for the feeds
 * already known, so every feed ends up with a label in feedIDToIcon. It then subscribes to the
 * every-tick status callback to recolor those labels. Icons start red and are green only while a
 * feed reports valid.
 */
package com.dorrovan.mmm.api.connectionmonitor.ui;

import com.dalrolio.capital.util.header.Node;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedStatusListener;
import com.dorrovan.mmm.api.connectionmonitor.util.NewFeedCreatedListener;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FeedMonitorUI {

    private ImageIcon redIconImage;
    private ImageIcon greenIconImage;
    /**
     * Keyed by feed ID; the status callback looks labels up here.
     */
    private HashMap<String, JLabel> feedIDToIcon;
    private JPanel feedMonitorPanel;
    private JPanel mainPanel;
    private JCheckBox enableFeedMonitoringCheckBox;

    public FeedMonitorUI() {
        $$$setupUI$$$();
        feedIDToIcon = new HashMap<String, JLabel>();
        // Replacing the designer's grid layout with a horizontal BoxLayout keeps the checkbox and
        // spacer already added; the glue goes in at index 0 ahead of them, and feed icons are
        // appended after.
        feedMonitorPanel.setLayout(new BoxLayout(feedMonitorPanel, BoxLayout.X_AXIS));
        feedMonitorPanel.add(Box.createVerticalGlue(), 0);
        greenIconImage = PlatformUIUtils.loadImageIcon("/images/Flag-green-icon.png");
        redIconImage = PlatformUIUtils.loadImageIcon("/images/Flag-red-icon.png");

        ConnectionMonitor.getInstance().addNewFeedCreatedListeners(new NewFeedCreatedListener() {
            @Override
            public void newFeedCreated(ConnectionMonitorableFeed feed) {
                addFeedStatusIcon(feed);
            }
        });

        for (Node<ConnectionMonitorableFeed> node = ConnectionMonitor.getInstance().getFeeds().next(); node.isNotHeader(); node=node.next()) {
            addFeedStatusIcon(node.value);
        }

        ConnectionMonitor.getInstance().addFeedStatusListenersListeners(new FeedStatusListener() {
            @Override
            public void feedStatus(ConnectionMonitorableFeed feed, ConnectionStatus newStatus) {
                final JLabel jLabel = feedIDToIcon.get(feed.getID());
                // Only valid shows green; delay and long_delay both show red. The tooltip is reset
                // to the feed ID on every tick.
                jLabel.setIcon(newStatus == ConnectionStatus.valid ? greenIconImage : redIconImage);
                jLabel.setToolTipText(feed.getID());
            }
        });

        initListeners();
    }

    private void initListeners() {
        // Overrides the unchecked state set during setup with the monitor's current flag, so the
        // box matches the properties-based default.
        enableFeedMonitoringCheckBox.setSelected(ConnectionMonitor.getInstance().isActive());
        enableFeedMonitoringCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only toggles polling; icons keep their last color while monitoring is off, since
                // no status callbacks arrive.
                ConnectionMonitor.getInstance().setActive(enableFeedMonitoringCheckBox.isSelected());
            }
        });
    }

    private void addFeedStatusIcon(ConnectionMonitorableFeed feed) {
        // Stays red until the first status callback; a second feed with the same ID replaces the
        // map entry, so only the newest label is updated.
        final JLabel newLabel = new JLabel(redIconImage);
        feedIDToIcon.put(feed.getID(), newLabel);
        feedMonitorPanel.add(newLabel);
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // Builds the form in code: mainPanel is a two-by-two grid holding feedMonitorPanel at row
        // 0, column 0, with spacers in the other cells.
        mainPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));

        feedMonitorPanel = new JPanel();
        feedMonitorPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(feedMonitorPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        enableFeedMonitoringCheckBox = new JCheckBox();
        enableFeedMonitoringCheckBox.setText("");
        enableFeedMonitoringCheckBox.setSelected(false);
        feedMonitorPanel.add(enableFeedMonitoringCheckBox, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        feedMonitorPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));

        mainPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        mainPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
