/*
 * Builds a Swing panel for viewing the deals of one portfolio and moving individual deals to
 * another portfolio. The constructor lays out the components, fills the portfolio and base-asset
 * combo boxes, wires the Display and Send buttons, and binds the deals table to dealsList. Display
 * replaces the list's contents with wrappers around the deals fetched for the selected portfolio.
 * Editing a row's last column stores a new portfolio name in its wrapper. Send pushes each changed
 * name to PositionsServerServices. The same dealsList instance feeds both the table binding and
 * the row highlighter's predicate.
 */
package com.dorrovan.mmm.api.gen.positions.ui;

import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.ui.IDisplayable;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.api.gen.positions.client.PositionsServerServices;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.bindings.BarakBeanProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

public class PositionServerManagerUI {
    private JComboBox portfoliosCBX;
    private JButton displayButton;
    private JButton sendButton;
    private JXTable dealsTable;
    private JPanel mainPanel;
    private JComboBox baseAssetCBX;
    /**
     * Background for rows matched by PSDealsManagerPredicates, drawn with black text by the
     * highlighter set in the constructor.
     */
    public static final Color highlightBecauseOfADealBackground = new Color(247, 255, 166);
    /**
     * Shared by the table binding, the highlighter predicate and both button handlers. Being
     * copy-on-write, Send's loop walks a snapshot even if Display refills the list meanwhile.
     */
    public ObservableCopyOnWriteArrayList<DealBeanUIManager> dealsList;
    private DefaultComboBoxModel portfoliosModel;
    /**
     * Display strings of the subscribed portfolios, added in the same order as the combo model
     * entries. They are copied into the choices of the portfolio cell editor.
     */
    private List <String> portfoliosList;

    /**
     * Order matters here. $$$setupUI$$$ creates the components every later call touches.
     * portfoliosList must exist before initSearchFields fills it. initSearchFields must run before
     * bindTable, because bindTable builds the cell editor from portfoliosList.
     */
    public PositionServerManagerUI() {
        $$$setupUI$$$();
        dealsList = new ObservableCopyOnWriteArrayList<DealBeanUIManager>();
	portfoliosList = new ArrayList<String>();
        initSearchFields();
        initListeners();
        bindTable();
        dealsTable.setHighlighters(new ColorHighlighter(new PSDealsManagerPredicates(dealsList),
                highlightBecauseOfADealBackground, Color.BLACK));
    }

    /**
     * Binds the five columns READ_WRITE to DealBeanUIManager properties. Only the portfolio-name
     * column is editable, so a user edit writes back only newPortfolioName. It then pins the
     * column widths and installs the combo editor. Display calls this again on every click.
     */
    private void bindTable() {
        JTableBinding<DealBeanUIManager,List<DealBeanUIManager>,JTable> tableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, dealsList, dealsTable);
        tableBinding.addColumnBinding(BarakBeanProperty.property(DealBeanUIManager.class,"tradableId",String.class)).
                setColumnName("tradable").setColumnClass(String.class).setEditable(false);
        tableBinding.addColumnBinding(BarakBeanProperty.property(DealBeanUIManager.class,"date",String.class)).
                setColumnName("date").setColumnClass(Date.class).setEditable(false);
        tableBinding.addColumnBinding(BarakBeanProperty.property(DealBeanUIManager.class,"amount",Integer.class)).
                setColumnName("Amount").setColumnClass(Integer.class).setEditable(false);
        tableBinding.addColumnBinding(BarakBeanProperty.property(DealBeanUIManager.class,"price",Float.class)).
                setColumnName("Price").setColumnClass(Float.class).setEditable(false);

        tableBinding.addColumnBinding(BarakBeanProperty.property(DealBeanUIManager.class,"newPortfolioName",String.class)).
                setColumnName("portfolio Name").setColumnClass(String.class).setEditable(true);
        tableBinding.bind();
        // Pixel widths for columns 0 to 4 in binding order. Setting min and max to the same value
        // fixes each width; for example, the portfolio column stays at 210.
        int[] columnFixedSizes = new int[] { 100, 60, 50, 65, 210 };
        for(int i=0; i < columnFixedSizes.length; ++i){
            dealsTable.getColumnExt(i).setMinWidth(columnFixedSizes[i]);
            dealsTable.getColumnExt(i).setMaxWidth(columnFixedSizes[i]);
        }

        // Index 4 is the "portfolio Name" column, the one editable column.
        addComboBoxSupport(dealsTable, 4);

    }
    private void initSearchFields() {
        setPortfoliosComboBox();
        setBaseAssetsComboBox();
    }
    /**
     * The renderer is installed first. Each portfolio object goes into the model, which is why
     * Display can cast the selection to PortfolioBean. Its display string goes into portfoliosList
     * at the same index.
     */
    private void setPortfoliosComboBox() {
        setRenderers();
        portfoliosModel = new DefaultComboBoxModel();
        List<IDisplayable> PSPortfolios = new ArrayList<IDisplayable>(PositionsServerSubscriptionManager.getInstance().getAllPortfolios());
        for (IDisplayable cur : PSPortfolios) {
            portfoliosModel.addElement(cur);
	    portfoliosList.add(cur.getDisplayString());
        }
        portfoliosCBX.setModel(portfoliosModel);
    }

    /**
     * Maps each configured base-asset id through BaseAssetUtils. A new model is built on every
     * call, so calling it from Display resets the selection.
     */
    private void setBaseAssetsComboBox() {

        int[] baseAssets = GlobalProperties.getInstance().getBaseAssets();
        DefaultComboBoxModel baseAssetsModel = new DefaultComboBoxModel();

        for (int baseAssetInt : baseAssets) {
            BaseAsset taBaseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetInt);
            baseAssetsModel.addElement(taBaseAsset);
        }
        baseAssetCBX.setModel(baseAssetsModel);

    }

    private void initListeners() {

        displayButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Rebuilds the binding and the base-asset combo before reloading the rows.
                bindTable();
                setBaseAssetsComboBox();
                dealsList.clear();
                // getSelectedItem gives null when nothing is selected, and that null is passed
                // straight to getDealsForPortfolio.
                PortfolioBean selectedPortfolio = (PortfolioBean) portfoliosCBX.getSelectedItem();
                List<DealBean> dealsForPortfolio = PositionsServerServices.getInstance().getDealsForPortfolio(selectedPortfolio);

                // A null result leaves the table empty, because the list was already cleared.
                if (dealsForPortfolio != null) {
                    for (DealBean dealBean : dealsForPortfolio) {
                        dealsList.add(new DealBeanUIManager(dealBean));
                    }
                }
                dealsList.fireAllElementsPropertyChanged();
            }
        });

        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (DealBeanUIManager deal : dealsList) {
                    // Example: portfolio "A" with new name "B" is sent. A null new name (never
                    // edited) or "A" is skipped. getPortfolioName must not be null once a new name
                    // is set.
                    boolean changed = deal.getNewPortfolioName() != null && (deal.getPortfolioName().equals(deal.getNewPortfolioName()) == false);
                    if (changed) {
                        boolean successful = PositionsServerServices.getInstance().updateDealPortfolio(deal.getDeal(),deal.getNewPortfolioName());
                        // The local deal's portfolio is replaced only after the server reports
                        // success. On failure the row keeps its new name, and the next Send tries
                        // it again.
                        if (successful)
                            deal.getDeal().setPortfolio(new PortfolioBean(deal.getNewPortfolioName()));
                    }
                }
            }
        });
    }

    /**
     * Makes the portfolio combo show IDisplayable items by their display string instead of
     * toString.
     */
    private void setRenderers() {
        DefaultListRenderer r = null;

        StringValue sVal = new StringValue() {
            @Override
            public String getString(Object o) {
                // IDisplayable items show their display string and anything else uses toString. A
                // null item shows as empty text.
                if (o instanceof IDisplayable)
                    return ((IDisplayable) o).getDisplayString();
                else
                    return o == null ? "" : o.toString();
            }
        };

        r = new DefaultListRenderer(sVal);
        portfoliosCBX.setRenderer(r);
    }
    public JPanel getMainPanel() {
        return mainPanel;
    }
    /**
     * The editor's choices are a copy of portfoliosList at call time, so portfolios added later do
     * not appear. A chosen display string becomes the row's newPortfolioName.
     */
    private void addComboBoxSupport(JXTable table, int columnNumber) {
	JComboBox portfolioCM = new JComboBox(portfoliosList.toArray());
	table.getColumnModel().getColumn(columnNumber).setCellEditor(new DefaultCellEditor(portfolioCM));
    }

    /**
     * Lays out mainPanel as a 3x2 grid. Row 0 holds the search bar above the table, row 1 holds
     * Send pushed right by a spacer, and row 2 is a vertical spacer. A spacer in column 1 absorbs
     * extra width.
     */
    private void $$$setupUI$$$() {
	mainPanel = new JPanel();
	mainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
	final JPanel panel1 = new JPanel();
	panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
	mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
		GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
	final JScrollPane scrollPane1 = new JScrollPane();
	// No horizontal scroll bar is shown; the column widths are fixed in bindTable.
	scrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	// Minimum, preferred and maximum heights are all 750, which pins the table area's height.
	panel1.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW
		| GridConstraints.SIZEPOLICY_WANT_GROW,
		GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW
		| GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 750), new Dimension(-1, 750),
		new Dimension(-1, 750)));
	dealsTable = new JXTable();
	dealsTable.setPreferredScrollableViewportSize(new Dimension(-1, -1));
	// A cell still being edited is ended when focus leaves the table, for example when Send is
	// clicked.
	dealsTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	scrollPane1.setViewportView(dealsTable);
	final JPanel panel2 = new JPanel();
	// One row of six cells: label, portfolio combo, label, base-asset combo, Display, and a spacer
	// in cell 5 that takes the extra width.
	panel2.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), -1, -1));
	panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
		GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
	portfoliosCBX = new JComboBox();
	panel2.add(portfoliosCBX, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
		GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW,
		GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, -1),
		null, null));
	final Spacer spacer1 = new Spacer();
	panel2.add(spacer1, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW
		| GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
	final JLabel label1 = new JLabel();
	label1.setText("Portfolio Name ");
	panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
		GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
		null, null, null));
	final JLabel label2 = new JLabel();
	label2.setText("Base Asset");
	panel2.add(label2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST,
		GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
		null, null, null));
	displayButton = new JButton();
	displayButton.setText("Display");
	panel2.add(displayButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
		GridConstraints.SIZEPOLICY_FIXED, null, null, null));
	baseAssetCBX = new JComboBox();
	panel2.add(baseAssetCBX, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST,
		GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW,
		GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, -1),
		null, null));
	final Spacer spacer2 = new Spacer();
	mainPanel.add(spacer2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
		GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
	final JPanel panel3 = new JPanel();
	panel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
	mainPanel.add(panel3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
		GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
	final Spacer spacer3 = new Spacer();
	panel3.add(spacer3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW
		| GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
	sendButton = new JButton();
	sendButton.setText("Send");
	panel3.add(sendButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
		GridConstraints.SIZEPOLICY_FIXED, null, null, null));
	final Spacer spacer4 = new Spacer();
	mainPanel.add(spacer4, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
		GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW
		| GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    }
    /**
     * Returns the same panel as getMainPanel.
     */
    public JComponent $$$getRootComponent$$$() {
	return mainPanel;
    }
}
