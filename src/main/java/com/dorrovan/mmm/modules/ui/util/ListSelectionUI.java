package com.dorrovan.mmm.modules.ui.util;

import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.ui.IDisplayable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

public class ListSelectionUI {
    private JButton pickBtn;
    private JButton unPickBtn;
    private JButton pickAllBtn;
    private JButton unPickAllBtn;
    private JPanel mainPanel;
    private JList unselectedJList;
    private JList selectionsJList;
    private JPanel titlePanel;
    private JPanel buttonsPanel;
    private DefaultListModel unselectedListModel;
    private DefaultListModel selectedListModel;
    private Collection<? extends IDisplayable> unselectedList = null;
    private Collection<? extends IDisplayable> selectedList = null;

    private final int maxSelected;
    private ArrayList<ActionListener> elementsChangedListenersList;

    public ListSelectionUI(Collection<? extends IDisplayable> options, Collection<? extends IDisplayable> selections, String title, int maxSelected) {
        unselectedList = options;
        selectedList = selections;
        this.maxSelected = maxSelected;
        $$$setupUI$$$();
        setRenderers();

        setListener();
        TitledBorder titleBorder = BorderFactory.createTitledBorder(titlePanel.getBorder(), title);
        titlePanel.setBorder(titleBorder);

        setButtonAccess();
    }

    private void setRenderers() {
        StringValue sv = new StringValue() {
            public String getString(Object o) {
                if (o instanceof IDisplayable) {
                    return ((IDisplayable) o).getDisplayString();
                } else return o.toString();
            }
        };
        unselectedJList.setCellRenderer(new DefaultListRenderer(sv));
        selectionsJList.setCellRenderer(new DefaultListRenderer(sv));
    }

    private void setListener() {
        pickBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int[] selectedIndices = unselectedJList.getSelectedIndices();
                moveElements(unselectedListModel, selectedIndices, selectedListModel);
                setButtonAccess();
            }
        });

        unPickBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int[] selectedIndices = selectionsJList.getSelectedIndices();
                moveElements(selectedListModel, selectedIndices, unselectedListModel);
                setButtonAccess();
            }
        });

        pickAllBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveAllElements(unselectedListModel, selectedListModel);
                setButtonAccess();
            }
        });

        unPickAllBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveAllElements(selectedListModel, unselectedListModel);
                setButtonAccess();
            }
        });

        pickBtn.setMargin(new Insets(1, 1, 1, 1));
        unPickBtn.setMargin(new Insets(1, 1, 1, 1));
        pickAllBtn.setMargin(new Insets(1, 1, 1, 1));
        unPickAllBtn.setMargin(new Insets(1, 1, 1, 1));
    }

    private void setButtonAccess() {
        if (selectedListModel.size() > 0) {
            unPickBtn.setEnabled(true);
            unPickAllBtn.setEnabled(true);
        } else {
            unPickBtn.setEnabled(false);
            unPickAllBtn.setEnabled(false);
        }

        if (unselectedListModel.size() > 0) {
            pickBtn.setEnabled(true);
            pickAllBtn.setEnabled(true);
        } else {
            pickBtn.setEnabled(false);
            pickAllBtn.setEnabled(false);
        }
    }

    private void moveAllElements(DefaultListModel sourceListModel, DefaultListModel targetListModel) {
        int[] selectedIndices = new int[sourceListModel.size()];
        for (int i = 0; i < sourceListModel.size(); i++) {
            selectedIndices[i] = i;
        }
        moveElements(sourceListModel, selectedIndices, targetListModel);
    }

    private void moveElements(DefaultListModel sourceListModel, int[] selectedIndices, DefaultListModel targetListModel) {
        ArrayList<IDisplayable> targetList = new ArrayList<IDisplayable>();
        Object[] selectedListModelArray = targetListModel.toArray();
        for (Object object : selectedListModelArray) {
            targetList.add((IDisplayable) object);
        }

        // assumes selectedIndices is in increasing order
        for (int index = 0; index < selectedIndices.length; index++) {
            selectedIndices[index] -= index;  // correct for places already taken off
            Object chosenElement = sourceListModel.get(selectedIndices[index]);
            targetList.add((IDisplayable) chosenElement);
            sourceListModel.remove(selectedIndices[index]);
        }
        Collections.sort(targetList, IDisplayable.displayComparator);

        targetListModel.clear();
        for (IDisplayable iDisplayable : targetList) {
            targetListModel.addElement(iDisplayable);
        }

        notifyAllChosenElementsChangedListeners();
    }


    public static void main(String[] args) {
        List<IDisplayable> accountBeansOptionsList = new ArrayList<IDisplayable>();
        accountBeansOptionsList.add(new AccountBean("Account1"));
        accountBeansOptionsList.add(new AccountBean("Account2"));
        accountBeansOptionsList.add(new AccountBean("Account3"));
        accountBeansOptionsList.add(new AccountBean("Account4"));
        accountBeansOptionsList.add(new AccountBean("Account5"));
        accountBeansOptionsList.add(new AccountBean("Account6"));
        accountBeansOptionsList.add(new AccountBean("Account7"));
        accountBeansOptionsList.add(new AccountBean("Account8"));
        accountBeansOptionsList.add(new AccountBean("Account9"));
        accountBeansOptionsList.add(new AccountBean("Account10"));

        List<IDisplayable> accountBeansSelectionList = new ArrayList<IDisplayable>();
        accountBeansSelectionList.add(new AccountBean("Account11"));
        accountBeansSelectionList.add(new AccountBean("Account12"));

        JFrame frame = new JFrame("BTSSubscriptionManager");
        ListSelectionUI listSelectionUI = new ListSelectionUI(accountBeansOptionsList, accountBeansSelectionList, "My Selection", -1);
        frame.setContentPane(listSelectionUI.mainPanel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocation(1700, 300);
        frame.setVisible(true);
    }

    private void createUIComponents() {
        unselectedListModel = new DefaultListModel();
        for (IDisplayable iDisplayable : unselectedList) {
            unselectedListModel.addElement(iDisplayable);
        }
        unselectedJList = new JList(unselectedListModel);

        selectedListModel = new DefaultListModel();
        for (IDisplayable iDisplayable : selectedList) {
            selectedListModel.addElement(iDisplayable);
        }
        selectionsJList = new JList(selectedListModel);

        elementsChangedListenersList = new ArrayList<ActionListener>();
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public List<? extends IDisplayable> getUnselectedList() {
        ArrayList<IDisplayable> list = new ArrayList<IDisplayable>();
        Object[] unselectedListModelArray = unselectedListModel.toArray();
        for (Object object : unselectedListModelArray) {
            list.add((IDisplayable) object);
        }
        return list;
    }

    public List<? extends IDisplayable> getSelectedList() {
        ArrayList<IDisplayable> list = new ArrayList<IDisplayable>();
        Object[] selectedListModelArray = selectedListModel.toArray();
        for (Object object : selectedListModelArray) {
            list.add((IDisplayable) object);
        }
        return list;

    }

    public void setActive(boolean active) {
        selectionsJList.setEnabled(active);
        unselectedJList.setEnabled(active);
        setActive(active, getMainPanel());
        if (active) setButtonAccess();
    }

    private void setActive(boolean active, JPanel jpanel) {
        Component[] components = jpanel.getComponents();
        for (Component component : components) {
            component.setEnabled(active);
            if (component instanceof JPanel) {
                setActive(active, (JPanel) component);
            }
        }
    }

    public void addToUnselectedList(IDisplayable iDisplayable) {
        unselectedListModel.add(unselectedListModel.size(), iDisplayable);
    }


    public void addChosenElementsChangedListener(ActionListener listener) {
        elementsChangedListenersList.add(listener);
    }

    private void notifyAllChosenElementsChangedListeners() {
        for (ActionListener actionListener : elementsChangedListenersList) {
            actionListener.actionPerformed(null);
        }
    }

    public JButton getPickAllBtn() {
        return pickAllBtn;
    }

    public JButton getUnPickAllBtn() {
        return unPickAllBtn;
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
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        titlePanel = new JPanel();
        titlePanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(titlePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        titlePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(-16777216)));
        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        titlePanel.add(buttonsPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 1));
        unPickAllBtn = new JButton();
        unPickAllBtn.setText("<<");
        Font unPickAllBtnFont = unPickAllBtn.getFont();
        unPickAllBtn.setFont(new Font(unPickAllBtnFont.getName(), Font.BOLD, unPickAllBtnFont.getSize()));
        buttonsPanel.add(unPickAllBtn, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 25), new Dimension(25, 25), new Dimension(25, 25)));
        pickBtn = new JButton();
        pickBtn.setText(">");
        Font pickBtnFont = pickBtn.getFont();
        pickBtn.setFont(new Font(pickBtnFont.getName(), Font.BOLD, pickBtnFont.getSize()));
        buttonsPanel.add(pickBtn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 25), new Dimension(25, 25), new Dimension(25, 25)));
        pickAllBtn = new JButton();
        pickAllBtn.setText(">>");
        Font pickAllBtnFont = pickAllBtn.getFont();
        pickAllBtn.setFont(new Font(pickAllBtnFont.getName(), Font.BOLD, pickAllBtnFont.getSize()));
        buttonsPanel.add(pickAllBtn, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 25), new Dimension(25, 25), new Dimension(25, 25)));
        unPickBtn = new JButton();
        unPickBtn.setText("<");
        Font unPickBtnFont = unPickBtn.getFont();
        unPickBtn.setFont(new Font(unPickBtnFont.getName(), Font.BOLD, unPickBtnFont.getSize()));
        buttonsPanel.add(unPickBtn, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 25), new Dimension(25, 25), new Dimension(25, 25)));
        final JScrollPane scrollPane1 = new JScrollPane();
        titlePanel.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(150, 150), new Dimension(150, 150), new Dimension(150, 150)));
        scrollPane1.setViewportView(unselectedJList);
        final JScrollPane scrollPane2 = new JScrollPane();
        titlePanel.add(scrollPane2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(150, 150), new Dimension(150, 150), new Dimension(150, 150)));
        scrollPane2.setViewportView(selectionsJList);
        final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
