package com.dorrovan.mmm.modules.ui.cheklist.ui;

import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.modules.ui.cheklist.module.CheckListData;
import com.dorrovan.mmm.modules.ui.cheklist.module.CheckListItemModel;
import com.dorrovan.mmm.utils.bindings.BarakBeanProperty;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;

public class CheckListUI {

    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton addRowButton;
    private JButton deleteRowButton;
    private JButton saveButton;
    private JXTable checkListTable;
    private CheckListData checkListData;
    private JPanel mainPanel;
    private static CheckListUI instance = new CheckListUI();


    public static CheckListUI getInstance() {
        return instance;
    }

    private CheckListUI() {
        $$$setupUI$$$();
        checkListData = CheckListData.getInstance();
        initListeners();
        bindTable();
    }

    private void initListeners() {
        moveUpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int selectedRow = checkListTable.getSelectedRow();
                if (selectedRow > 0) {
                    CheckListItemModel removedElement = checkListData.getCheckItemList().remove(selectedRow);
                    checkListData.getCheckItemList().add(--selectedRow, removedElement);
                    checkListTable.changeSelection(selectedRow, 0, false, false);
                    checkListData.getCheckItemList().fireAllElementsPropertyChanged();
                }
            }
        });
        moveDownButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int selectedRow = checkListTable.getSelectedRow();
                if (selectedRow >= 0 && selectedRow < checkListTable.getRowCount() - 1) {
                    CheckListItemModel removedElement = checkListData.getCheckItemList().remove(selectedRow);
                    checkListData.getCheckItemList().add(++selectedRow, removedElement);
                    checkListTable.changeSelection(selectedRow, 0, false, false);
                    checkListData.getCheckItemList().fireAllElementsPropertyChanged();
                }
            }
        });
        addRowButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkListData.getCheckItemList().add(new CheckListItemModel());
            }
        });
        deleteRowButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int selectedRow = checkListTable.getSelectedRow();
                if (selectedRow >= 0 && selectedRow < checkListTable.getRowCount()) {
                    checkListData.getCheckItemList().remove(selectedRow);
                    checkListData.getCheckItemList().fireAllElementsPropertyChanged();
                }
            }
        });
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveData();
            }
        });
    }

    private void bindTable() {
        ObservableCopyOnWriteArrayList<CheckListItemModel> checkItemList = checkListData.getCheckItemList();
        JTableBinding<CheckListItemModel, List<CheckListItemModel>, JTable> tb = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, checkItemList, checkListTable);

        tb.addColumnBinding(BarakBeanProperty.property(CheckListItemModel.class, "active", Boolean.class)).setColumnName("On").setColumnClass(Boolean.class).setEditable(true);
        tb.addColumnBinding(BarakBeanProperty.property(CheckListItemModel.class, "text", String.class)).setColumnName("Text").setColumnClass(String.class).setEditable(true);

        tb.bind();

        checkListTable.getColumnExt(0).setMaxWidth(40);
        checkListTable.setAlignmentX(1.0F);
        checkListTable.getTableHeader().setReorderingAllowed(false);
        checkListTable.getTableHeader().setResizingAllowed(false);  //block width change for all columns
        checkListTable.setSortable(false);
    }

    private void saveData() {
        checkListData.saveData();
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public static void main(String[] args) {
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
        mainPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "CheckList", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        moveUpButton = new JButton();
        moveUpButton.setHorizontalTextPosition(0);
        moveUpButton.setIcon(new ImageIcon(getClass().getResource("/images/arrow-up.png")));
        moveUpButton.setText("Button");
        moveUpButton.setToolTipText("move up");
        panel2.add(moveUpButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, -1), new Dimension(25, -1), new Dimension(25, -1)));
        final Spacer spacer1 = new Spacer();
        panel2.add(spacer1, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        moveDownButton = new JButton();
        moveDownButton.setHorizontalTextPosition(0);
        moveDownButton.setIcon(new ImageIcon(getClass().getResource("/images/arrow-down.png")));
        moveDownButton.setText("Button");
        moveDownButton.setToolTipText("move down");
        panel2.add(moveDownButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, -1), new Dimension(25, -1), new Dimension(25, -1)));
        addRowButton = new JButton();
        addRowButton.setHorizontalTextPosition(0);
        addRowButton.setIcon(new ImageIcon(getClass().getResource("/images/plus.png")));
        addRowButton.setText("");
        addRowButton.setToolTipText("");
        panel2.add(addRowButton, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, -1), new Dimension(25, -1), new Dimension(25, -1)));
        deleteRowButton = new JButton();
        deleteRowButton.setHorizontalTextPosition(0);
        deleteRowButton.setIcon(new ImageIcon(getClass().getResource("/images/delete.png")));
        deleteRowButton.setText("Button");
        deleteRowButton.setToolTipText("delete");
        panel2.add(deleteRowButton, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, -1), new Dimension(25, -1), new Dimension(25, -1)));
        saveButton = new JButton();
        saveButton.setHorizontalTextPosition(0);
        saveButton.setIcon(new ImageIcon(getClass().getResource("/images/disk.png")));
        saveButton.setText("");
        saveButton.setToolTipText("");
        panel2.add(saveButton, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, -1), new Dimension(25, -1), new Dimension(25, -1)));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setVerticalScrollBarPolicy(22);
        panel3.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, 0, null, new Dimension(700, 400), null));
        checkListTable = new JXTable();
        checkListTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        scrollPane1.setViewportView(checkListTable);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel3.add(panel4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel4.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer4 = new Spacer();
        panel4.add(spacer4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer5 = new Spacer();
        mainPanel.add(spacer5, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer6 = new Spacer();
        mainPanel.add(spacer6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
