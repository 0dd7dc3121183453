package com.dorrovan.mmm.management.station.ui;

import com.dalrolio.capital.model.enums.Currency;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.dorrovan.mmm.modules.ui.UICreationListener;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.Highlighter;

public class MSBusinessUI implements UICreationListener {
    public MSBusinessUI() {
        $$$setupUI$$$();
    }

    public static final Color positiveColor = new Color(00, 210, 00);
    public static final Color negativeColor = new Color(210, 00, 51);
    public static final Color totalRowColor = new Color(255, 255, 200);
    public static final Color activityRowColor = new Color(255, 255, 215);
    public static final Color appRowColor = new Color(255, 255, 230);
    public static final Color baRowColor = new Color(255, 255, 245);

    public static final Color ignoreColor = Color.lightGray;

    private final static int defaultExpandDepth = 2;
    private JPanel mainPanel;
    private JXTreeTable dataTree;
    private MSBusinessTreeTableModel dataTreeModel;

    private void updateUI() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!dataTree.isEditing()) {
                    dataTree.updateUI();
                    dataTreeModel.updateOnOff();
                }
            }
        });
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    @Override
    public void create() {
        bindTable();
        createRefreshTask();
    }

    public MSBusinessTreeTableModel getDataTreeModel() {
        return dataTreeModel;
    }

    private void bindTable() {
        // create the model and bind it to the tree table
        dataTreeModel = MSBusinessTreeTableModel.create();
        dataTree.setTreeTableModel(dataTreeModel);
        dataTree.setFont(new Font(dataTree.getFont().getName(), Font.PLAIN, 14));
        dataTree.addMouseListener(new MSRightClickMenuListener(dataTree, dataTreeModel));

        // set the label'd column size
        dataTree.getColumnExt(MSBusinessTreeTableNode.columnNames.indexOf("Label")).setMinWidth(300);
        dataTree.getColumnExt(MSBusinessTreeTableNode.columnNames.indexOf("Label")).setMaxWidth(500);
        // set the currency'd column size
        dataTree.getColumnExt(MSBusinessTreeTableNode.columnNames.indexOf("Currency")).setMinWidth(80);
        dataTree.getColumnExt(MSBusinessTreeTableNode.columnNames.indexOf("Currency")).setMaxWidth(80);

        // disable column re-ordering
        dataTree.getTableHeader().setReorderingAllowed(false);

        // disable row selection
        dataTree.setSelectionModel(new NullSelectionModel());

        // set combobox editor for currency column
        JComboBox currencyComboBox = new JComboBox(Currency.values());
        dataTree.getColumnModel().getColumn(MSBusinessTreeTableNode.columnNames.indexOf("Currency")).
                setCellEditor(new DefaultCellEditor(currencyComboBox));

        dataTree.getColumnModel().getColumn(MSBusinessTreeTableNode.columnNames.indexOf("Currency")).setCellRenderer(
                new ComboBoxCellRenderer()
        );

        // set highlighters
        dataTree.setHighlighters(new Highlighter[]{
                new ColorHighlighter(new MSDepthPredicate(0), totalRowColor, null),
                new ColorHighlighter(new MSDepthPredicate(1), activityRowColor, null),
                new ColorHighlighter(new MSDepthPredicate(2), appRowColor, null),
                new ColorHighlighter(new MSDepthPredicate(3), baRowColor, null),

                new ColorHighlighter(new MSHighlightOnOffPredicate(true, 1), null, positiveColor),
                new ColorHighlighter(new MSHighlightOnOffPredicate(false, 1), null, negativeColor),

                new ColorHighlighter(new MSHighlightPositiveNegativePredicate(true, 2, 3), null, positiveColor),
                new ColorHighlighter(new MSHighlightPositiveNegativePredicate(false, 2, 3), null, negativeColor),

                new ColorHighlighter(new MSHighlightIgnorePredicate(dataTree), null, ignoreColor)
        });

        // expand rows after 8 sec
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                expandPath(dataTree, new TreePath(dataTreeModel.getRoot()), defaultExpandDepth, 0);
            }
        }, 8 * 1000L);
    }

    protected static void expandPath(JXTreeTable tree, TreePath treePath, int level, int currentLevel) {
        if (level <= currentLevel && level > 0)
            return;
        TreeNode treeNode = (TreeNode) treePath.getLastPathComponent();

        TreeModel treeModel = tree.getTreeTableModel();

        if (treeModel.getChildCount(treeNode) >= 0) {
            for (int i = 0; i < treeModel.getChildCount(treeNode); i++) {
                TreeNode n = (TreeNode) treeModel.getChild(treeNode, i);
                TreePath path = treePath.pathByAddingChild(n);
                expandPath(tree, path, level, currentLevel + 1);
            }
        }
        tree.expandPath(treePath);
    }

    private void createRefreshTask() {
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                updateUI();
            }
        }, 100L, 500L);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel1 = new JPanel();
        mainPanel = panel1;
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel1.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dataTree = new JXTreeTable();
        dataTree.setShowHorizontalLines(false);
        dataTree.setShowVerticalLines(false);
        dataTree.setRootVisible(true);
        Font dataTreeFont = dataTree.getFont();
        dataTree.setFont(new Font(dataTreeFont.getName(), dataTreeFont.getStyle(), 12));
        dataTree.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        scrollPane1.setViewportView(dataTree);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private static class ComboBoxCellRenderer extends JComboBox implements TableCellRenderer {
        public ComboBoxCellRenderer() {
            super();
            for (final Currency currency : Currency.values()) {
                addItem(currency);
            }
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setSelectedItem(value);
            return this;
        }
    }
}
