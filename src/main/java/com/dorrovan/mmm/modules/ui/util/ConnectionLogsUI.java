/*
 * Opens a small frame with one disabled check box for each feed handler and each OMS, and ticks a
 * box when that handler's connection listener fires. The constructor builds the panels, shows the
 * frame, then fills the panels by walking the two header-based linked lists. When the trading
 * connection reports a connection, disposal of the frame is scheduled on the global timer.
 */
package com.dorrovan.mmm.modules.ui.util;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.utils.GlobalTimer;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConnectionLogsUI {
    private JPanel feedPanel;
    private JPanel omsPanel;
    private JPanel GeneralPanel;
    private JFrame ctFrame;

    public ConnectionLogsUI(TheOnlyTradingConnection theOnlyTradingConnection, Header<FeedHandler> feedHandlers, Header<OMS> omsList) {
        // Must run first, because it creates GeneralPanel, omsPanel and feedPanel, which every
        // later line uses.
        $$$setupUI$$$();
        ctFrame = new JFrame("ConnectionLogs");
        ctFrame.setContentPane(getMainPanel());
        ctFrame.setContentPane(getMainPanel());
        ctFrame.pack();
        // This explicit size replaces the packed size.
        ctFrame.setSize(300, 500);

        ctFrame.setVisible(true);

        // Swaps the grid layout from the setup method for a vertical BoxLayout so the check boxes
        // stack. The glue at index 0 stays above every box added later.
        feedPanel.setLayout(new BoxLayout(feedPanel, BoxLayout.Y_AXIS));
        feedPanel.add(Box.createVerticalGlue(), 0);
        omsPanel.setLayout(new BoxLayout(omsPanel, BoxLayout.Y_AXIS));
        omsPanel.add(Box.createVerticalGlue(), 0);
        // Walks from the node after the header until a node reports it is the header, so an empty
        // list adds no boxes.
        for (Node<FeedHandler> node = feedHandlers.next(); node.isNotHeader(); node = node.next()) {
            FeedHandler feedHandler = node.value;
            JCheckBox checkBox = new JCheckBox(feedHandler.getFeedHandlerType().name());
            // Disabled so only the listener changes its state.
            checkBox.setEnabled(false);
            feedPanel.add(checkBox);
            // The listener only ever selects the box and never clears it.
            feedHandler.registerConnectionListener(() -> checkBox.setSelected(true));
        }
        for (Node<OMS> node = omsList.next(); node.isNotHeader(); node = node.next()) {
            OMS<?> oms = node.value;
            JCheckBox checkBox = new JCheckBox(oms.getOMSType().name());
            checkBox.setEnabled(false);
            omsPanel.add(checkBox);
            oms.registerConnectionListener(() -> checkBox.setSelected(true));
        }
        // Lays out again because children were added after the frame was already visible.
        GeneralPanel.revalidate();
        GeneralPanel.repaint();
        // After the trading connection connects, the frame's dispose is scheduled with a delay of
        // 9000 passed to GlobalTimer.
        theOnlyTradingConnection.registerConnectionListener(() -> GlobalTimer.getInstance().scheduleTask(ctFrame::dispose, 9000L));

    }

    public JPanel getMainPanel() {
        return GeneralPanel;
    }

    private void $$$setupUI$$$() {
        // A 2-by-1 grid with the OMS panel in row 0 and the feed panel in row 1.
        GeneralPanel = new JPanel();
        GeneralPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        omsPanel = new JPanel();
        omsPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        GeneralPanel.add(omsPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        omsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(-15658735)), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        feedPanel = new JPanel();
        feedPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        GeneralPanel.add(feedPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        feedPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return GeneralPanel;
    }
}
