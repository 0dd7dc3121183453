/*
 * Builds a Swing form for editing strike ranges: a table bound to an observable list of
 * DerivativesSettings seeded from the shared DerivativesProperties, combos for base asset and
 * month, a year field, and Add and Save All buttons. Add appends a fresh row to the list only, and
 * strike cells edited in the table are written into the row objects through the binding. Save All
 * then copies each row's strikes into the DerivativesProperties store by key, which creates store
 * entries for rows added here. The constructor first runs $$$setupUI$$$, which creates the
 * components, then fills the combos, wires the buttons and binds the table.
 */
package com.dorrovan.mmm.properties.ui;

import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.properties.DerivativesProperties.DerivativesSettings;
import com.dorrovan.mmm.utils.bindings.BarakBeanProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;

public class DerivativesSettingsUI {
    private JPanel genericPanel;
    private JXTable table;
    private JComboBox baseAssetCombo;
    private JComboBox monthCombo;
    private JButton addBtn;
    private JButton saveBtn;
    private PlatformTextField<String> yearTF;


    private DerivativesProperties derivativesProperties;

    /**
     * Holds the rows shown in the table; the binding tracks this list, so adding to it adds a
     * table row.
     */
    private ObservableCopyOnWriteArrayList<DerivativesSettings> derivativesSettings;

    public DerivativesSettingsUI() {
        // This must run first, because it creates the table, combos, field and buttons, which stay
        // null until then.
        $$$setupUI$$$();

        derivativesProperties = DerivativesProperties.getInstance();
        derivativesSettings = new ObservableCopyOnWriteArrayList<>();
        // Seeded once, so the table starts with the entries loaded from the file and is not
        // refreshed from the store afterwards.
        derivativesSettings.addAll(derivativesProperties.getAllSettings());

        yearTF.setStringFormatter();

        for(BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
            baseAssetCombo.addItem(baseAsset);
        }
        // ALL is added first, so it becomes the month combo's initial selection; the other items
        // are month names from getName(), the same form getDerivativesSettings looks up.
        monthCombo.addItem(DerivativesProperties.ALL);
        for(Month month : Month.values()) {
            if(month != Month.NONE) {
                monthCombo.addItem(month.getName());
            }
        }

        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null asset, month or year blocks the add. Nothing checks for an existing row
                // with the same key, so duplicate rows can appear, and on Save All rows that share
                // a key write to the same store entry, with the last one winning.
                final BaseAsset baseAsset = (BaseAsset) baseAssetCombo.getSelectedItem();
                final String month = (String) monthCombo.getSelectedItem();
                final String year = yearTF.getValue();
                if(baseAsset != null && month != null && year != null) {
                    // A new row starts with both strikes null; the user fills them by editing the
                    // table.
                    derivativesSettings.add(new DerivativesSettings(baseAsset, month, year));
                }
            }
        });

        saveBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Writes each row, whether loaded or added, by its asset, month and year key, and
                // the store's setters create any missing entry. This changes only the in-memory
                // store; writing the file is done by DerivativesProperties.save.
                for(DerivativesSettings derivativesSetting : derivativesSettings) {
                    derivativesProperties.setFromStrike(derivativesSetting.baseAsset,
                            derivativesSetting.month, derivativesSetting.year, derivativesSetting.fromStrike);
                    derivativesProperties.setToStrike(derivativesSetting.baseAsset,
                            derivativesSetting.month, derivativesSetting.year, derivativesSetting.toStrike);
                }
            }
        });

        // Binding happens last, once the list holds its rows and the table exists.
        bindTable();
    }

    private void bindTable() {

        // READ_WRITE keeps the table and list in step: list additions show up as rows, and
        // committed cell edits are written back into the row's property.
        final JTableBinding<DerivativesProperties.DerivativesSettings, List<DerivativesProperties.DerivativesSettings>, JTable> tb = SwingBindings.createJTableBinding(
                AutoBinding.UpdateStrategy.READ_WRITE, derivativesSettings, table);

        // The key columns (asset, month, year) are read-only; the asset column shows the name that
        // getBaseAsset returns, which is why it is declared String.
        tb.addColumnBinding(BarakBeanProperty.property(DerivativesProperties.DerivativesSettings.class, "baseAsset", String.class))
                .setColumnName("Base Asset")
                .setColumnClass(String.class)
                .setEditable(false);

        tb.addColumnBinding(BarakBeanProperty.property(DerivativesProperties.DerivativesSettings.class, "month", String.class))
                .setColumnName("Month")
                .setColumnClass(String.class)
                .setEditable(false);

        tb.addColumnBinding(BarakBeanProperty.property(DerivativesProperties.DerivativesSettings.class, "year", String.class))
                .setColumnName("Year")
                .setColumnClass(String.class)
                .setEditable(false);


        // The column is declared Float to match the property, so the table renders and
        // edits it as a decimal value.
        tb.addColumnBinding(BarakBeanProperty.property(DerivativesProperties.DerivativesSettings.class, "fromStrike", Float.class))
                .setColumnName("From Strike")
                .setColumnClass(Float.class)
                .setEditable(true);

        tb.addColumnBinding(BarakBeanProperty.property(DerivativesProperties.DerivativesSettings.class, "toStrike", Float.class))
                .setColumnName("To Strike")
                .setColumnClass(Float.class)
                .setEditable(true);

        // Column bindings have to be added before this call, because a bound JTableBinding does
        // not accept new columns.
        tb.bind();

    }

    /**
     * Returns panel1, the inner panel, not rootPanel with its fixed 500 by 900 size; adding this
     * panel to another container takes it out of rootPanel.
     */
    public JPanel getGenericPanel() {
        return genericPanel;
    }

    /**
     * Builds the form; generated by IntelliJ IDEA GUI Designer.
     */
    private void $$$setupUI$$$() {
        // rootPanel holds panel1, a two-row grid with the content in the first row and a vertical
        // spacer in the second. panel2 places the table's scroll pane, the form panel and a
        // horizontal spacer side by side, and panel3 is the form grid.
        final JPanel rootPanel = new JPanel();
        rootPanel.setLayout(new BorderLayout(0, 0));
        rootPanel.setPreferredSize(new Dimension(500, 900));
        rootPanel.setMinimumSize(new Dimension(500, 900));
        final JPanel panel1 = new JPanel();
        genericPanel = panel1;
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.setPreferredSize(new Dimension(-1, -1));
        panel1.setMinimumSize(new Dimension(-1, -1));
        rootPanel.add(panel1, "Center");
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setEnabled(true);
        // 20 and 31 are Swing's VERTICAL_SCROLLBAR_AS_NEEDED and HORIZONTAL_SCROLLBAR_NEVER.
        scrollPane1.setVerticalScrollBarPolicy(20);
        scrollPane1.setHorizontalScrollBarPolicy(31);
        // The preferred and maximum sizes fix the scroll pane's height at 130 pixels, so at most a
        // few rows are visible before scrolling.
        panel2.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_SOUTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 130), new Dimension(-1, 130)));
        table = new JXTable();
        // With sorting off, view rows stay in the list's order.
        table.setSortable(false);
        table.setAutoStartEditOnKeyStroke(false);
        table.setColumnControlVisible(false);
        Font tableFont = table.getFont();
        table.setFont(new Font("Arial", tableFont.getStyle(), 11));
        table.setPreferredScrollableViewportSize(new Dimension(500, 80));
        table.setVisibleRowCount(3);
        table.setEnabled(true);
        table.setEditable(true);
        table.setGridColor(new Color(-1250856));
        table.setRowSelectionAllowed(false);
        // Typing a key does not start editing a cell; a cell is edited only after an explicit
        // start, such as a double click.
        table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        // Editing stops when the table loses focus, so a typed strike is committed before a click
        // on Save All reads the rows.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        scrollPane1.setViewportView(table);
        final Spacer spacer2 = new Spacer();
        panel2.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null));
        final JPanel panel3 = new JPanel();
        // Row 0 holds label and control pairs for asset (columns 0 and 1), month (2 and 3) and
        // year (4 and 5), then Add in column 6; row 1 holds Save All in column 0, and row 2 is a
        // spacer.
        panel3.setLayout(new GridLayoutManager(3, 7, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel2.add(panel3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        baseAssetCombo = new JComboBox();
        panel3.add(baseAssetCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel3.add(spacer3, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("BaseAsset");
        panel3.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, 0, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("month");
        panel3.add(label2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, 0, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        monthCombo = new JComboBox();
        panel3.add(monthCombo, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        addBtn = new JButton();
        addBtn.setText("Add");
        panel3.add(addBtn, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null));
        saveBtn = new JButton();
        saveBtn.setText("Save All");
        panel3.add(saveBtn, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Year");
        panel3.add(label3, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, 0, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        yearTF = new PlatformTextField();
        Font yearTFFont = yearTF.getFont();
        yearTF.setFont(new Font("Arial", yearTFFont.getStyle(), 10));
        // The year field is fixed at 30 by 18 pixels by its preferred and maximum sizes.
        panel3.add(yearTF, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_EAST, 0, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(30, 18), new Dimension(30, 18)));
    }

}
