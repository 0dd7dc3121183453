package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.OutStandingPosition;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.TFDocumentListener;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.bindings.BarakBeanProperty;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.guards.outstanding.FuturesOutStandingPositionGuard;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.table.TableColumnExt;

public class FuturesGuardUI implements GuardsUIIfc {
    private final int wideWidth = 200;
    private JTabbedPane tabbedPane1;
    private JPanel mainPanel;
    private PlatformTextField<Float> diffFromLastTF;
    protected PlatformTextField<Float> currFutOSLong;
    protected PlatformTextField<Float> currFutOSShort;
    private JButton resetOutstandingBtn;
    protected JComboBox baseAssetsCombo;
    private JButton addOutstandingRowBtn;
    private JXTable outStandingTable;
    private JComboBox baseAssetsCombo2;
    private JComboBox baseAssetsCombo3;

    private final FuturesLowLevelSettings settings;
    private final AutoBinding.UpdateStrategy updateStrategy;
    private final List<Object> entitiesToPersist;

    private ObservableCopyOnWriteArrayList<OutStandingPosition> outStandingPositionsForUI;

    private boolean editable;

    public FuturesGuardUI(FuturesLowLevelSettings settings,
                          AutoBinding.UpdateStrategy updateStrategy,
                          List<Object> entitiesToPersist) {
        this.settings = settings;
        this.updateStrategy = updateStrategy;
        this.entitiesToPersist = entitiesToPersist;
        $$$setupUI$$$();
        init();
        bind();

        if (updateStrategy.equals(AutoBinding.UpdateStrategy.READ)) {
            mainPanel.setEnabled(false);
        }

        resetOutstandingBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (SettingsLoader.getInstance() != null) {
                    FuturesOutStandingPositionGuard futuresOSPositionGuard = GuardManager
                            .getInstance().getFuturesOutStandingPositionGuard();

                    if (futuresOSPositionGuard != null) {
                        futuresOSPositionGuard.clear();
                    }
                }
            }
        });
    }

    private void init() {
        editable = true;
        if (updateStrategy.equals(AutoBinding.UpdateStrategy.READ)) {
            editable = false;
            diffFromLastTF.setEditable(editable);
            addOutstandingRowBtn.setVisible(false);
        }
        outStandingTable.setEditable(editable);

        PlatformUIUtils.applyFloatFormatter(new PlatformTextField[]{diffFromLastTF, currFutOSLong, currFutOSShort});
    }

    public void bind() {
        if (settings != null) {
            bindOutStandingPosition();
            diffFromLastTF.setValueIn(settings.getDiffFromLast());
            diffFromLastTF.getDocument().addDocumentListener(new TFDocumentListener() {
                @Override
                protected void userChangedTF() {
                    Float value = diffFromLastTF.getValue();
                    if (value != null) {
                        settings.setDiffFromLast(value);
                    }
                }
            });

            // add all baseAssetCombo
            final List<BaseAsset> allBaseAssets = new ArrayList<BaseAsset>(BaseAssetUtils.getAllBaseAssets());
            Collections.sort(allBaseAssets, new Comparator<BaseAsset>() {
                public int compare(BaseAsset o1, BaseAsset o2) {
                    return o1.toString().compareTo(o2.toString());
                }
            });

            // empty choice for the optional base assets
            baseAssetsCombo2.addItem(null);
            baseAssetsCombo3.addItem(null);
            for (final BaseAsset baseAsset : allBaseAssets) {
                if ((baseAsset.getExchange() != Exchange.NASDAQ) &&
                        baseAsset.getExchange() != Exchange.NYSE) {
                    baseAssetsCombo.addItem(baseAsset);
                    baseAssetsCombo2.addItem(baseAsset);
                    baseAssetsCombo3.addItem(baseAsset);
                }
            }
            baseAssetsCombo.setSelectedItem(TABaseAsset.TA25);
            baseAssetsCombo2.setSelectedItem(null);
            baseAssetsCombo3.setSelectedItem(null);

            addOutstandingRowBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final BaseAsset baseAsset = (BaseAsset) baseAssetsCombo.getSelectedItem();
                    final BaseAsset baseAsset2 = (BaseAsset) baseAssetsCombo2.getSelectedItem();
                    final BaseAsset baseAsset3 = (BaseAsset) baseAssetsCombo3.getSelectedItem();
                    boolean isMultipleGuard = baseAsset2 != null || baseAsset3 != null;
                    if (baseAsset != null) {
                        // check if outstanding position was already added
                        Collection<OutStandingPosition> osps = settings.getOutstandingPositions();
                        boolean found = false;
                        for (OutStandingPosition osp : osps) {
                            boolean multipleOutstandingPosition = osp.isMultipleOutstandingPosition();
                            if (osp.getBaseAssetInstance() == baseAsset &&
                                    isMultipleGuard == multipleOutstandingPosition) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            OutStandingPosition osp = new OutStandingPosition();
                            osp.setBaseAsset(baseAsset.getGuardId());
                            osp.setTradableType(TradableType.future.getSivronTradableType());
                            osps.add(osp);
                            osp.setFuturesSettings(settings);

                            if (baseAsset2 != null) {
                                osp.setAdditionalBaseAsset1(baseAsset2.getGuardId());
                            }
                            if (baseAsset3 != null) {
                                osp.setAdditionalBaseAsset2(baseAsset3.getGuardId());
                            }

                            // update the table
                            outStandingPositionsForUI.add(osp);
                            outStandingPositionsForUI.fireAllElementsPropertyChanged();
                        }
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void bindOutStandingPosition() {
        final Collection<OutStandingPosition> outStandingPositions = settings.getOutstandingPositions();
        outStandingPositionsForUI = new ObservableCopyOnWriteArrayList<OutStandingPosition>();
        outStandingPositionsForUI.addAll(outStandingPositions);

        JTableBinding<OutStandingPosition, List<OutStandingPosition>, JTable> tableBinding = SwingBindings.createJTableBinding(updateStrategy,
                outStandingPositionsForUI, outStandingTable);

        BarakBeanProperty baseAsset = BarakBeanProperty.create(OutStandingPosition.class, "baseAssetInstance", BaseAsset.class);
        BarakBeanProperty maxSingleOrder = BarakBeanProperty.create(OutStandingPosition.class, "maxSingleOrder", Integer.class);
        BarakBeanProperty maxOutstanding = BarakBeanProperty.create(OutStandingPosition.class, "max", Float.class);
        BarakBeanProperty maxLongPos = BarakBeanProperty.create(OutStandingPosition.class, "maxLongPos", Integer.class);
        BarakBeanProperty maxShortPos = BarakBeanProperty.create(OutStandingPosition.class, "maxShortPos", Integer.class);
        BarakBeanProperty diffFromLastInPrice = BarakBeanProperty.create(OutStandingPosition.class, "diffFromLastInPrice", Float.class);
        BarakBeanProperty diffFromFVSpreads = BarakBeanProperty.create(OutStandingPosition.class, "diffFromFVSpreads", Float.class);
        BarakBeanProperty maxNetPosition = BarakBeanProperty.create(OutStandingPosition.class, "maxNetPosition", Integer.class);
        BarakBeanProperty futMaxLongPosPerFuture = BarakBeanProperty.create(OutStandingPosition.class, "maxLongPosPerFuture", Integer.class);
        BarakBeanProperty futMaxShortPosPerFuture = BarakBeanProperty.create(OutStandingPosition.class, "maxShortPosPerFuture", Integer.class);
        BarakBeanProperty additionalBaseAsset1 = BarakBeanProperty.create(OutStandingPosition.class, "additionalBaseAsset1Instance", BaseAsset.class);
        BarakBeanProperty additionalBaseAsset2 = BarakBeanProperty.create(OutStandingPosition.class, "additionalBaseAsset2Instance", BaseAsset.class);

        tableBinding.addColumnBinding(baseAsset).
                setColumnName("BaseAsset").
                setColumnClass(BaseAsset.class);

        tableBinding.addColumnBinding(maxSingleOrder).
                setColumnName("Max Single Order").
                setColumnClass(Integer.class);
        tableBinding.addColumnBinding(maxOutstanding).
                setColumnName("Max Outstanding").
                setColumnClass(Float.class);
        tableBinding.addColumnBinding(maxLongPos).
                setColumnName("Max Long Pos").
                setColumnClass(Integer.class);
        tableBinding.addColumnBinding(maxShortPos).
                setColumnName("Max Short Pos").
                setColumnClass(Integer.class);
        tableBinding.addColumnBinding(diffFromLastInPrice).
                setColumnName("Diff from Last (Price)").
                setColumnClass(Float.class);
        tableBinding.addColumnBinding(diffFromFVSpreads).
                setColumnName("Diff from FV (Spreads)").
                setColumnClass(Float.class);
        tableBinding.addColumnBinding(maxNetPosition).
                setColumnName("Max Net Pos").
                setColumnClass(Integer.class);
        tableBinding.addColumnBinding(futMaxLongPosPerFuture).
                setColumnName("Max Long Pos Per Future").
                setColumnClass(Integer.class);
        tableBinding.addColumnBinding(futMaxShortPosPerFuture).
                setColumnName("Max Short Pos Per Future").
                setColumnClass(Integer.class);
        tableBinding.addColumnBinding(additionalBaseAsset1).
                setColumnName("BaseAsset 2").
                setColumnClass(BaseAsset.class);

        tableBinding.addColumnBinding(additionalBaseAsset2).
                setColumnName("BaseAsset 3").
                setColumnClass(BaseAsset.class);

        // add listener
        if (editable) {
            outStandingTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    openMenuOnRightClick(e);
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    openMenuOnRightClick(e);
                }

                private JPopupMenu menu = null;

                private void openMenuOnRightClick(MouseEvent e) {
                    if (menu != null) {
                        menu.setVisible(false);
                    }
                    if (e.getButton() == MouseEvent.BUTTON3 /*right mouse*/) {
                        final Point point = e.getPoint();
                        int row = outStandingTable.rowAtPoint(point);
                        if (row < 0) {
                            return;
                        }
                        row = outStandingTable.convertRowIndexToModel(row);

                        if (outStandingPositionsForUI.size() > row) {
                            final OutStandingPosition outStandingPosition =
                                    outStandingPositionsForUI.get(row);
                            menu = createPopUpMenu(outStandingPosition);
                            menu.setLocation(e.getLocationOnScreen());
                            menu.setVisible(true);
                        }
                    }
                }

                private JPopupMenu createPopUpMenu(final OutStandingPosition outStandingPosition) {
                    JPopupMenu menu = new JPopupMenu();
                    JMenuItem removeItem = new JMenuItem("Remove");
                    removeItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            menu.setVisible(false);
                            settings.getOutstandingPositions().remove(outStandingPosition);
                            outStandingPosition.setFuturesSettings(null);
                            entitiesToPersist.add(outStandingPosition);

                            outStandingPositionsForUI.remove(outStandingPosition);
                            outStandingPositionsForUI.fireAllElementsPropertyChanged();
                        }
                    });
                    menu.add(removeItem);
                    return menu;
                }
            });
        }
        tableBinding.bind();

        // highlight multiple guards
        outStandingTable.setHighlighters(new Highlighter[]{
                new ColorHighlighter(new HighlightMultipleGuardsPredicate(outStandingPositions),
                        Color.LIGHT_GRAY, null)
        });


        TableColumnExt columnExt = outStandingTable.getColumnExt(0);
        columnExt.setMinWidth(wideWidth);
        columnExt.setPreferredWidth(wideWidth);
        columnExt.setMaxWidth(wideWidth);

        (outStandingTable.getTableHeader()).setReorderingAllowed(false);
    }

    @Override
    public void updateUI() {
        try {
            FuturesOutStandingPositionGuard futuresOSPositionGuard = GuardManager
                    .getInstance().getFuturesOutStandingPositionGuard();

            if (futuresOSPositionGuard != null) {
                final BaseAsset baseAsset = (BaseAsset) baseAssetsCombo.getSelectedItem();
                if (baseAsset != null) {
                    float longPos = FuturesOutStandingPositionGuard.getTotalOutstandingPosition(true, baseAsset.getGuardsExt());
                    float shortPos = FuturesOutStandingPositionGuard.getTotalOutstandingPosition(false, baseAsset.getGuardsExt());
                    currFutOSLong.setValueIn(longPos);
                    currFutOSShort.setValueIn(shortPos);
                }
            }

        } catch (Exception e) {
            throw new PlatformException("GuardUI failed to refresh because of exception" + e.getMessage(),
                    ExceptionSeverity.error, e);
        }
    }

    public JPanel getMainPanel() {
        return mainPanel;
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
        mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane1 = new JTabbedPane();
        mainPanel.add(tabbedPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(6, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane1.addTab("Out standing", null, panel1, null);
        final JScrollPane scrollPane1 = new JScrollPane();
        panel1.add(scrollPane1, new GridConstraints(4, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        outStandingTable = new JXTable();
        outStandingTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        scrollPane1.setViewportView(outStandingTable);
        final JLabel label1 = new JLabel();
        label1.setText("Current Outstanding long");
        panel1.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label2 = new JLabel();
        label2.setText("Current Outstanding short");
        panel1.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        currFutOSLong = new PlatformTextField();
        currFutOSLong.setEditable(false);
        currFutOSLong.setText("");
        panel1.add(currFutOSLong, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20)));
        currFutOSShort = new PlatformTextField();
        currFutOSShort.setEditable(false);
        currFutOSShort.setText("");
        panel1.add(currFutOSShort, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20)));
        resetOutstandingBtn = new JButton();
        resetOutstandingBtn.setMargin(new Insets(0, 0, 0, 0));
        resetOutstandingBtn.setText("reset");
        panel1.add(resetOutstandingBtn, new GridConstraints(1, 5, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, 20), new Dimension(50, 20), new Dimension(50, 20)));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), 3, 3, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        diffFromLastTF = new PlatformTextField();
        panel2.add(diffFromLastTF, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, 20), new Dimension(50, 20), new Dimension(50, 20)));
        final Spacer spacer2 = new Spacer();
        panel2.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final JLabel label3 = new JLabel();
        label3.setText("diff from last (%)");
        panel2.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        addOutstandingRowBtn = new JButton();
        addOutstandingRowBtn.setMargin(new Insets(0, 0, 0, 0));
        addOutstandingRowBtn.setText("add");
        panel1.add(addOutstandingRowBtn, new GridConstraints(3, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, 20), new Dimension(50, 20), new Dimension(50, 20)));
        baseAssetsCombo = new JComboBox();
        baseAssetsCombo.setEditable(false);
        baseAssetsCombo.setEnabled(true);
        panel1.add(baseAssetsCombo, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(200, 20), new Dimension(200, 20), new Dimension(200, 20)));
        baseAssetsCombo2 = new JComboBox();
        baseAssetsCombo2.setEditable(false);
        baseAssetsCombo2.setEnabled(true);
        panel1.add(baseAssetsCombo2, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(200, 20), new Dimension(200, 20), new Dimension(200, 20)));
        baseAssetsCombo3 = new JComboBox();
        baseAssetsCombo3.setEditable(false);
        baseAssetsCombo3.setEnabled(true);
        panel1.add(baseAssetsCombo3, new GridConstraints(3, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(200, 20), new Dimension(200, 20), new Dimension(200, 20)));
        final JLabel label4 = new JLabel();
        label4.setText("BaseAsset #2");
        panel1.add(label4, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label5 = new JLabel();
        label5.setText("BaseAsset #3");
        panel1.add(label5, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
