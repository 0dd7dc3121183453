/*
 * Builds a Swing panel with an editable table of ETF NAV settings, one row per ETF, bound to a
 * list of row models. The constructor first creates the components. It then fills the list from
 * the saved ETFNAVSettings and adds rows for ETFs that appear in the global mappings but have no
 * saved settings. Only after that does it bind the buttons and the table, because the binding
 * needs both the components and the filled list. Cell edits write into the row models, ReCalc
 * copies each index's base price into its row, and Save copies every row back into ETFNAVSettings
 * and writes the file.
 */
package com.dorrovan.mmm.model.etf.utils;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.bindings.BarakBeanProperty;
import com.dorrovan.mmm.utils.ui.listeners.SBBtnActionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;

public class ETFNAVSettingsUI {
    /**
     * These maps are read from GlobalProperties once, when the class is initialized, and all
     * instances share them.
     */
    private static final Map<String, String> etfToIndex = GlobalProperties.getInstance().getETFtoIndex();
    private static final Map<BaseAsset, String[]> etfIDs = GlobalProperties.getInstance().getEtfIDs();
    private static final Map<BaseAsset, String> etfBaseAssetMap = GlobalProperties.getInstance().getETFtoBaseAsset();

    /**
     * Backing list of the table binding; rows appear in the order the constructor adds them.
     */
    private ObservableCopyOnWriteArrayList<NavSettingsUIModel> settingsList;
    private JPanel genericPanel;
    private JCheckBox sbCB;
    private JXTable navSettingsTable;
    private JButton reCalcBtn;
    private JButton saveBtn;

    public ETFNAVSettingsUI(StockMarket stockMarket) {
        // init gui
        $$$setupUI$$$();

        // init the data
        settingsList = new ObservableCopyOnWriteArrayList<>();
        for (NavSettings navSettings : ETFNAVSettings.getInstance().getSettings()) {
            Stock stock = stockMarket.getById(navSettings.etfID);
            // The index stock is found through the ETF-to-index map and is kept in the row for
            // ReCalc and the FV column.
            String indexId = etfToIndex.get(navSettings.etfID);
            Stock indexStock = stockMarket.getById(indexId);
            // Rows for saved ETFs start with the saved NAV and base price.
            settingsList.add(new NavSettingsUIModel(stock, indexStock, navSettings.getNav(), navSettings.getBasePrice()));
        }

        // Add new NAV definitions for etfs that don't have settings yet.
        // These may be etfs with etfToIndex mapping, or etfs with baseAsset mapping
        for (String stockId : etfToIndex.keySet()) {
            addNewNAVDefinitionForStock(stockMarket, stockId);
        }
        // An id listed in several mappings is checked against saved settings and against rows
        // already added, so it appears as one row only.
        for (String[] idArr : etfIDs.values()) {
            for (String stockId : idArr) {
                addNewNAVDefinitionForStock(stockMarket, stockId);
            }
        }
        for (String etf : etfBaseAssetMap.values()) {
            addNewNAVDefinitionForStock(stockMarket, etf);
        }

        // Bind on buttons and the data
        bind();
    }

    /**
     * A new row starts with NAV 0 and the ETF stock's own base price, not the index's; ReCalc can
     * later replace that base price with the index's.
     */
    private void addNewNAVDefinitionForStock(StockMarket stockMarket, String stockId) {
        if (!ETFNAVSettings.getInstance().hasSettings(stockId)) {
            for (NavSettingsUIModel existing : settingsList) {
                if (stockId.equals(existing.getStockID())) {
                    return;
                }
            }
            Stock stock = stockMarket.getById(stockId);

            String indexId = etfToIndex.get(stockId);
            Stock indexStock = stockMarket.getById(indexId);
            settingsList.add(new NavSettingsUIModel(stock, indexStock, 0f, stock.getBasePrice()));
        }
    }

    public void bind() {
        sbCB.addActionListener(new SBBtnActionListener(sbCB, reCalcBtn).enableDisableComponents()
        );
        reCalcBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Rows without an index stock keep their current base price.
                for (NavSettingsUIModel uiModel : settingsList) {
                    if (uiModel.indexStock != null) {
                        uiModel.setBasePrice(uiModel.indexStock.getBasePrice());
                    }
                }
                // The row models send no change events of their own, so the list announces every
                // row as changed to make the table show the new Base and FV values.
                settingsList.fireAllElementsPropertyChanged();
                // toggle the sb cb
                sbCB.doClick();
            }
        });

        saveBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A row whose id already has settings updates that entry in place, and
                // NavSettings.setNav notifies the view listeners when the NAV differs; any other
                // row becomes a new entry.
                for (NavSettingsUIModel uiModel : settingsList) {
                    if (ETFNAVSettings.getInstance().hasSettings(uiModel.getStockID())) {
                        // hasSettings was true just above, so this returns the existing entry and
                        // creates nothing.
                        NavSettings navSettings = ETFNAVSettings.getInstance().getOrCreateSettings(uiModel.getStockID());
                        navSettings.setNav(uiModel.nav);
                        navSettings.setBasePrice(uiModel.basePrice);
                    } else {
                        ETFNAVSettings.getInstance().addSettings(new NavSettings(uiModel.getStockID(), uiModel.nav, uiModel.basePrice));
                    }
                }
                // Only this call writes the file; without it the changes above stay in memory
                // only.
                ETFNAVSettings.getInstance().saveSettings();
            }
        });

        bindTable();
    }

    private void bindTable() {
        // READ_WRITE lets edits in the editable columns pass through the row setters into the
        // models.
        JTableBinding<NavSettingsUIModel, List<NavSettingsUIModel>, JTable> tb = SwingBindings.createJTableBinding(
                AutoBinding.UpdateStrategy.READ_WRITE, settingsList, navSettingsTable);

        // Columns are bound in this order, and the fixed widths below are applied to them in the
        // same order.
        tb.addColumnBinding(BarakBeanProperty.property(NavSettingsUIModel.class, "stockID", String.class))
                .setColumnName("ETF").
                setColumnClass(String.class).setEditable(false);
        tb.addColumnBinding(BarakBeanProperty.property(NavSettingsUIModel.class, "nav", Float.class))
                .setColumnName("NAV").
                setColumnClass(Float.class).setEditable(true);
        tb.addColumnBinding(BarakBeanProperty.property(NavSettingsUIModel.class, "basePrice", Float.class))
                .setColumnName("Base").
                setColumnClass(Float.class).setEditable(true);
        // FV has only a getter in the row model, so this column is read-only.
        tb.addColumnBinding(BarakBeanProperty.property(NavSettingsUIModel.class, "FV", float.class))
                .setColumnName("FV").
                setColumnClass(float.class).setEditable(false);

        tb.bind();

        navSettingsTable.getTableHeader().setReorderingAllowed(false);
        navSettingsTable.getTableHeader().setResizingAllowed(false);
        navSettingsTable.setAlignmentX(Component.RIGHT_ALIGNMENT);
        // The header uses the table's font at size 10; $$$setupUI$$$ has already set the table
        // font before this runs.
        navSettingsTable.getTableHeader().setFont(navSettingsTable.getFont().deriveFont((float) 10));
        navSettingsTable.setRowHeightEnabled(true);
        navSettingsTable.setRowHeight(15);

        // Widths in pixels for ETF, NAV, Base and FV; giving each column the same minimum and
        // maximum fixes its width.
        int[] columnFixedSizes = {80, 50, 50, 60};
        for (int index = 0; index < columnFixedSizes.length; index++) {
            navSettingsTable.getColumnExt(index).setMinWidth(columnFixedSizes[index]);
            navSettingsTable.getColumnExt(index).setMaxWidth(columnFixedSizes[index]);
        }
    }

    /**
     * Row model of the table; the public nav and basePrice fields hold the edited values, and Save
     * reads those fields directly.
     */
    public static class NavSettingsUIModel {
        private final Stock stock;
        @Nullable
        private final Stock indexStock;

        public float nav;
        public float basePrice;

        public NavSettingsUIModel(Stock stock, Stock indexStock, float nav, float basePrice) {
            this.stock = stock;
            this.indexStock = indexStock;
            this.nav = nav;
            this.basePrice = basePrice;
        }

        public Float getNav() {
            return nav;
        }

        /**
         * A null from the editor is ignored, so the previous NAV is kept.
         */
        public void setNav(Float nav) {

            if (nav != null) {
                this.nav = nav;
            }
        }

        public Float getBasePrice() {
            return basePrice;
        }

        /**
         * A cleared cell yields null, and the previous base price is kept in that case.
         */
        public void setBasePrice(Float basePrice) {
            if (basePrice != null) {
                this.basePrice = basePrice;
            }
        }

        /**
         * The ETF column shows the stock's string id, which is also the key used in
         * ETFNAVSettings.
         */
        public String getStockID() {
            return stock.getStringID();
        }


        /**
         * FV is basePrice × index mid ÷ NAV, or 0 when the base price is 0 or there is no index
         * stock; for example, base 100, index mid 110 and NAV 50 give 100 × 110 / 50 = 220.
         */
        public float getFV() {


            return basePrice != 0 && indexStock != null
                    ?
                    basePrice * indexStock.getMid() / nav
                    :
                    0;
        }
    }

    /**
     * Returns the inner panel that holds the controls and the table, not the outer panel that
     * $$$setupUI$$$ builds around it.
     */
    public JPanel getGenericPanel() {
        return genericPanel;
    }

    /**
     * Builds the form's components and layout.
     */
    private void $$$setupUI$$$() {
        // The outer panel only hosts genericPanel at its center.
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(0, 0));
        panel1.setPreferredSize(new Dimension(600, 900));
        panel1.setMinimumSize(new Dimension(600, 900));
        genericPanel = new JPanel();
        // Two columns: the control area on the left and a vertical spacer on the right.
        genericPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        genericPanel.setPreferredSize(new Dimension(-1, -1));
        genericPanel.setMinimumSize(new Dimension(-1, -1));
        panel1.add(genericPanel, BorderLayout.CENTER);
        final Spacer spacer1 = new Spacer();
        genericPanel.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JPanel panel2 = new JPanel();
        // Three-by-three grid: row 0 holds the control bar and a spacer, row 1 holds the table's
        // scroll pane across two columns and a spacer, and row 2 holds a vertical spacer.
        panel2.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        genericPanel.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, 0, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel2.add(spacer2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JPanel panel3 = new JPanel();
        // Control bar with the checkbox, ReCalc and Save in one row and no gaps between them.
        panel3.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel2.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, 0, null, null, null));
        sbCB = new JCheckBox();
        sbCB.setText("");
        panel3.add(sbCB, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, 0, 3, 0, null, null, null));
        reCalcBtn = new JButton();
        reCalcBtn.setText("ReCalc");
        // ReCalc and Save are both fixed at a height of 18.
        panel3.add(reCalcBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, 0, new Dimension(-1, 18), new Dimension(-1, 18), new Dimension(-1, 18)));
        saveBtn = new JButton();
        saveBtn.setText("Save");
        panel3.add(saveBtn, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, 0, new Dimension(-1, 18), new Dimension(-1, 18), new Dimension(-1, 18)));
        final Spacer spacer3 = new Spacer();
        panel2.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setEnabled(true);
        scrollPane1.setHorizontalScrollBarPolicy(31);
        scrollPane1.setVerticalScrollBarPolicy(21);
        // The scroll pane is fixed at a height of 80, matching the table's preferred viewport
        // height.
        panel2.add(scrollPane1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, new Dimension(-1, 80), new Dimension(-1, 80), new Dimension(-1, 80)));
        // Built in a local variable and then assigned to the field, so that bindTable later works
        // on this same table.
        final JXTable navSettingsTable_$$_ = new JXTable();
        this.navSettingsTable = navSettingsTable_$$_;
        navSettingsTable_$$_.setAutoStartEditOnKeyStroke(false);
        navSettingsTable_$$_.setVisibleRowCount(3);
        navSettingsTable_$$_.setEnabled(true);
        navSettingsTable_$$_.setRowSelectionAllowed(false);
        navSettingsTable_$$_.setSortable(false);
        navSettingsTable_$$_.setGridColor(new Color(-1250856));
        navSettingsTable_$$_.setPreferredScrollableViewportSize(new Dimension(240, 80));
        Font navSettingsTableFont = navSettingsTable_$$_.getFont();
        navSettingsTable_$$_.setFont(new Font("Arial", navSettingsTableFont.getStyle(), 11));
        navSettingsTable_$$_.setEditable(true);
        navSettingsTable_$$_.setColumnControlVisible(false);
        // Typing on a cell does not start an edit, and editing stops when focus leaves the table,
        // so clicking Save or ReCalc commits a pending edit before the handler reads the rows.
        navSettingsTable_$$_.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        navSettingsTable_$$_.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        scrollPane1.setViewportView(navSettingsTable_$$_);
        final Spacer spacer4 = new Spacer();
        panel2.add(spacer4, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null));
    }

}
