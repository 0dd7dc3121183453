/*
 * Shows every base asset in an editable table filtered by four combo boxes, lets the user tick
 * assets and set option months and the weekly flag, and writes those choices into the shared
 * BaseAssetProperties instance. The constructor builds the components, fills the combos, loads the
 * filtered list, and only then binds the table and attaches listeners, so no filter event fires
 * during setup. Each combo change rebuilds the observable list behind the table. "Change Base
 * Asset Selection" compares the ticked rows with the stored selection, writes the result back and
 * then tells every BaseAssetListener what was removed and added, while double-clicking a row or
 * pressing New opens a single tracked edit window.
 */
package com.dorrovan.mmm.model.baseasset.ui;

import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetListener;
import com.dorrovan.mmm.model.baseasset.BaseAssetProperties;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.dynamic.DynamicBaseAsset;
import com.dorrovan.mmm.model.baseasset.ui.model.BaseAssetUIWrapper;
import com.dorrovan.mmm.modules.ui.util.BarakWindowListener;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.bindings.BarakBeanProperty;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.JTableBinding.ColumnBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;

/**
 * Built for a host frame: the caller places the panel from getMainPanel() and closes the window
 * through onClose().
 */
public class AllBaseAssetsUI {
	private static final Logger log = Logger.getLogger(AllBaseAssetsUI.class);
	private JPanel mainPanel;
	private JComboBox baseAssetTypeCombo;
	private JComboBox exerciseTypeCombo;
	private JComboBox exchangeCombo;
	private JComboBox currencyCombo;
	public JButton newBaseAssetBtn;
	private JXTable baseAssetsTable;
	private JButton changeBaseAssetSelectionBtn;
	private JButton saveBaseAssetConfiguration;

	/**
	 * Host window, used as the parent of the save dialogs and disposed by onClose.
	 */
	private final JFrame frame;
	/**
	 * Kept as passed in, not copied; every entry is told about removed and added assets after a
	 * selection change.
	 */
	private final Collection<BaseAssetListener> listeners;
	/**
	 * Rows of the table: only assets passing the current filter, in exchange-then-name order,
	 * replaced wholesale on each filter change.
	 */
	private final ObservableCopyOnWriteArrayList<BaseAssetUIWrapper> baseAssets = new ObservableCopyOnWriteArrayList<BaseAssetUIWrapper>();
	/**
	 * The last edit window opened; opening another hides this one before replacing it.
	 */
	private JFrame baseAssetEditWindow = null;

	public AllBaseAssetsUI(JFrame frame, Collection<BaseAssetListener> listeners) {
		// Must run first, because it creates the combos, table and buttons that every later step
		// reads.
		$$$setupUI$$$();
		this.frame = frame;
		this.listeners = listeners;

		// The combos get their items and initial selections before the first load, since
		// getFilteredAndSortedBaseAssets reads their selected items; no listeners are attached
		// yet, so the setSelectedItem calls inside trigger no refilter.
		initCombos();
		baseAssets.addAll(getFilteredAndSortedBaseAssets());

		// Binding comes after the list is filled, so the table starts with the filtered rows.
		bindTable();
		addActions();
	}

	private void bindTable() {
		// READ_WRITE lets ticks and cell edits flow back into the wrapper objects, which
		// changeBaseAssetSelection later reads.
		JTableBinding<BaseAssetUIWrapper, List<BaseAssetUIWrapper>, JTable> tb = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, baseAssets, baseAssetsTable);
		ColumnBinding columnBinding;

		columnBinding = tb.addColumnBinding(BarakBeanProperty.property(BaseAssetUIWrapper.class, "selected", Boolean.class));
		columnBinding.setColumnName("Selected");
		columnBinding.setColumnClass(Boolean.class);
		// Selected, Months and Weekly are marked editable; edits stay in the wrappers until Change
		// Base Asset Selection is pressed.
		columnBinding.setEditable(true);

		columnBinding = tb.addColumnBinding(BarakBeanProperty.property(BaseAssetUIWrapper.class, "pegasusId", int.class));
		columnBinding.setColumnName("Id");
		columnBinding.setColumnClass(int.class);

		columnBinding = tb.addColumnBinding(BarakBeanProperty.property(BaseAssetUIWrapper.class, "name", String.class));
		columnBinding.setColumnName("Name");
		columnBinding.setColumnClass(String.class);

		columnBinding = tb.addColumnBinding(BarakBeanProperty.property(BaseAssetUIWrapper.class, "baseAssetType", BaseAssetType.class));
		columnBinding.setColumnName("Type");
		columnBinding.setColumnClass(BaseAssetType.class);

		columnBinding = tb.addColumnBinding(BarakBeanProperty.property(BaseAssetUIWrapper.class, "exchange", Exchange.class));
		columnBinding.setColumnName("Exchange");
		columnBinding.setColumnClass(Exchange.class);

		columnBinding = tb.addColumnBinding(BarakBeanProperty.property(BaseAssetUIWrapper.class, "selectedMonthStr", String.class));
		columnBinding.setColumnName("Months");
		columnBinding.setColumnClass(String.class);
		columnBinding.setEditable(true);

		columnBinding = tb.addColumnBinding(BarakBeanProperty.property(BaseAssetUIWrapper.class, "useWeeklyOptions", Boolean.class));
		columnBinding.setColumnName("Weekly");
		columnBinding.setColumnClass(Boolean.class);
		columnBinding.setEditable(true);

		baseAssetsTable.setAlignmentX(1.0f);

		tb.bind();
		// Header dragging and resizing are off, so columns keep the order and widths bound above.
		baseAssetsTable.getTableHeader().setReorderingAllowed(false);
		baseAssetsTable.getTableHeader().setResizingAllowed(false);


		baseAssetsTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int clickCount = e.getClickCount();
				if (clickCount == 2) {
					// rowAtPoint returns -1 for a click below the last row, which the check below
					// ignores. The index goes straight into baseAssets because sorting is turned
					// off on the table, so view rows match list positions.
					int selectedRow = baseAssetsTable.rowAtPoint(e.getPoint());
					if (selectedRow < 0) {
						return;
					}
					BaseAssetUIWrapper selectedBaseAsset = baseAssets.get(selectedRow);
					// Opened with isNew false; showBaseAssetFrame decides editability from the
					// asset's class.
					showBaseAssetFrame(selectedBaseAsset.getBaseAsset(), false);
				}

			}
		});
	}

	private void addActions() {
		// All four combos trigger the same full rebuild of the list; nothing is filtered
		// incrementally.
		baseAssetTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterBaseAssetList();
			}
		});
		exerciseTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterBaseAssetList();
			}
		});
		exchangeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterBaseAssetList();
			}
		});
		currencyCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterBaseAssetList();
			}
		});
		newBaseAssetBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new asset with id 0 and defaults Stock, NASDAQ, USD and American exercise,
				// opened as new in the edit window; it is not added to the table here.
				DynamicBaseAsset baseAsset = new DynamicBaseAsset(0, "", "", BaseAssetType.Stock, null, Exchange.NASDAQ, Currency.USD,
						1,100,100,"","","","",OptionExerciseType.American,null, null, null);
				showBaseAssetFrame(baseAsset,true);
			}
		});

		changeBaseAssetSelectionBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Applies the ticks and edits of the visible rows to the properties in memory;
				// nothing reaches disk until the save button is used.
				changeBaseAssetSelection();
			}
		});

		saveBaseAssetConfiguration.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveBaseAssetConfiguration();
			}
		});
	}

	/**
	 * Compares the selection stored in the properties with the ticked rows and works out which
	 * assets were added or removed. Only rows visible under the current filter are seen, so a
	 * stored asset hidden by the filter stays selected.
	 */
	private void changeBaseAssetSelection() {
		// The stored selection is held as ids in the properties and mapped back to asset objects
		// for comparison; an id that maps to null ends up in the remove set below.
		Set<BaseAsset> curSelectedBaseAssets = new HashSet<BaseAsset>();
		BaseAssetProperties baseAssetProperties = BaseAssetProperties.getInstance();
		for (int baseAssetPegasusId : baseAssetProperties.getBaseAssets()) {
			curSelectedBaseAssets.add(BaseAssetUtils.getBaseAssetByPegasusId(baseAssetPegasusId));
		}

		// Maps each asset of the new selection to its visible row, or to null when it is kept only
		// because the filter hides it. Example: stored {A, B, C}, visible rows A, B, D with A and
		// D ticked: A maps to its row, D goes to the add set, B goes to the remove set, and C is
		// kept with a null row.
		Map<BaseAsset, BaseAssetUIWrapper> newSelectedBaseAssets = new HashMap<BaseAsset, BaseAssetUIWrapper>();
		final Set<BaseAsset> baseAssetsToAdd = new HashSet<BaseAsset>();
		final Set<BaseAsset> baseAssetsToRemove = new HashSet<BaseAsset>();
		Set<BaseAsset> visibleBaseAssets = new HashSet<BaseAsset>();
		for (BaseAssetUIWrapper wrapper : baseAssets) {
			visibleBaseAssets.add(wrapper.getBaseAsset());
			if (wrapper.isSelected()) {
				BaseAsset baseAsset = wrapper.getBaseAsset();
				newSelectedBaseAssets.put(baseAsset, wrapper);
				if (!curSelectedBaseAssets.contains(baseAsset)) {
					baseAssetsToAdd.add(baseAsset);
				}
			}
		}
		// A stored asset whose visible row is not ticked goes to the remove set; one hidden by
		// the filter stays selected.
		for (BaseAsset baseAsset : curSelectedBaseAssets) {
			if (!newSelectedBaseAssets.containsKey(baseAsset)) {
				// A null asset is never kept as hidden, so it always lands in the remove set and
				// drops out of the stored selection.
				if (baseAsset == null || visibleBaseAssets.contains(baseAsset)) {
					baseAssetsToRemove.add(baseAsset);
				} else {
					newSelectedBaseAssets.put(baseAsset, null);
				}
			}
		}

		// Update Base Asset Selection Properties
		baseAssetProperties.setBaseAssets(newSelectedBaseAssets.keySet());

		// Update Base Asset Options Selected Month
		Map<BaseAsset,String> optionsMonthMap = new HashMap<BaseAsset, String>();
		// Months are collected for every visible row, ticked or not; the weekly map gets an entry
		// only where the flag is true.
		Map<BaseAsset,Boolean> weeklyOptionsMap = new HashMap<BaseAsset, Boolean>();
		for (BaseAssetUIWrapper wrapper : baseAssets) {
			optionsMonthMap.put(wrapper.getBaseAsset(), wrapper.getSelectedMonthStr());
			if (wrapper.getUseWeeklyOptions()) {
				weeklyOptionsMap.put(wrapper.getBaseAsset(), wrapper.getUseWeeklyOptions());
			}
		}
		// A selected asset hidden by the filter keeps its stored months and weekly flag.
		Map<BaseAsset,String> storedOptionMonths = baseAssetProperties.getOptionMonthsAsStr();
		// In the example above, C has a null row, so its stored months string and a stored true
		// weekly flag are copied over as they were.
		Map<BaseAsset,Boolean> storedWeeklyOptions = baseAssetProperties.useWeeklyOptions();
		for (Map.Entry<BaseAsset, BaseAssetUIWrapper> entry : newSelectedBaseAssets.entrySet()) {
			if (entry.getValue() == null) {
				if (storedOptionMonths.containsKey(entry.getKey())) {
					optionsMonthMap.put(entry.getKey(), storedOptionMonths.get(entry.getKey()));
				}
				// Boolean.TRUE.equals treats a missing or null stored flag as false.
				if (Boolean.TRUE.equals(storedWeeklyOptions.get(entry.getKey()))) {
					weeklyOptionsMap.put(entry.getKey(), true);
				}
			}
		}

		baseAssetProperties.setOptionMonthsAsStr(optionsMonthMap);
		baseAssetProperties.setUseWeeklyOptions(weeklyOptionsMap);

		// Listeners are called from a GlobalTimer task with zero delay instead of inside this
		// button handler. The two sets are final so the task can capture them, removals are sent
		// before additions, and an empty set sends nothing.
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				if (baseAssetsToRemove.size() > 0) {
					for (BaseAssetListener listener : listeners) {
						listener.removeBaseAssets(baseAssetsToRemove);
					}
				}
				if (baseAssetsToAdd.size() > 0) {
					for (BaseAssetListener listener : listeners) {
						listener.addBaseAssets(baseAssetsToAdd);
					}
				}
			}
		},0L);
	}

	private void saveBaseAssetConfiguration() {
		try {
			// Any exception from saving is caught and shown as an error dialog; it is not rethrown
			// to the button handler.
			BaseAssetProperties.getInstance().saveProperties();
			JOptionPane.showMessageDialog(frame, "Save base asset properties succeeded",
					"Save process succeeded", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Could not save base asset properties, check log for error",
					"Save process failed", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void filterBaseAssetList() {
		// The new list is built first and handed to invokeLater, so clearing and refilling the
		// bound list happen together on the Swing event thread.
		final Collection<BaseAssetUIWrapper> filteredBaseAssets = getFilteredAndSortedBaseAssets();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				baseAssets.clear();
				baseAssets.addAll(filteredBaseAssets);
				// After the swap, every element is announced as changed through the observable
				// list.
				baseAssets.fireAllElementsPropertyChanged();
			}
		});
	}

	private Collection<BaseAssetUIWrapper> getFilteredAndSortedBaseAssets() {
		Collection<BaseAsset> allBaseAssets = BaseAssetUtils.getAllBaseAssets();
		// A null selection in a combo means no filter on that attribute; exchange and currency
		// start out null after initCombos.
		BaseAssetType baseAssetType = (BaseAssetType)baseAssetTypeCombo.getSelectedItem();
		OptionExerciseType exerciseType = (OptionExerciseType)exerciseTypeCombo.getSelectedItem();
		Exchange exchange = (Exchange)exchangeCombo.getSelectedItem();
		Currency currency = (Currency)currencyCombo.getSelectedItem();

		List<BaseAssetUIWrapper> filteredBaseAssets = new ArrayList<BaseAssetUIWrapper>();
		Set<BaseAsset> selectedBaseAssets = new HashSet<BaseAsset>();
		BaseAssetProperties baseAssetProperties = BaseAssetProperties.getInstance();
		Map<BaseAsset,String> optionMonths = baseAssetProperties.getOptionMonthsAsStr();
		Map<BaseAsset,Boolean> useWeeklyOptionsMap= baseAssetProperties.useWeeklyOptions();

		// Stored ids become asset objects so that each row's ticked state is a set lookup.
		for (int baseAssetPegasusId : baseAssetProperties.getBaseAssets()) {
			selectedBaseAssets.add(BaseAssetUtils.getBaseAssetByPegasusId(baseAssetPegasusId));
		}

		int i = 0;
		for (BaseAsset baseAsset : allBaseAssets) {
			++i;
			// An asset must match every filter that is set. Example with type Stock, exercise
			// American and no exchange or currency chosen: an American-exercise stock on any
			// exchange and in any currency passes, while an Index is left out.
			if ((baseAssetType == null || baseAssetType.equals(baseAsset.getBaseAssetType())) &&
					(exerciseType == null || exerciseType.equals(baseAsset.getExerciseType())) &&
					(exchange == null || exchange.equals(baseAsset.getExchange())) &&
					(currency == null || currency.equals(baseAsset.getCurrency()))) {
				boolean selected = selectedBaseAssets.contains(baseAsset);
				// An asset with no stored months gets "0-2"; one with no stored weekly flag gets
				// false.
				String monthsStr = optionMonths.containsKey(baseAsset) ? optionMonths.get(baseAsset) : "0-2";
				boolean useWeeklyOptions = useWeeklyOptionsMap.containsKey(baseAsset) ? useWeeklyOptionsMap.get(baseAsset) : false;
				filteredBaseAssets.add(new BaseAssetUIWrapper(baseAsset,selected,useWeeklyOptions,monthsStr));
			}
		}

		// Orders rows by the exchange enum's name as a string, not its ordinal, then by asset
		// name, so the rows of one exchange sit together in name order.
		Collections.sort(filteredBaseAssets, new Comparator<BaseAssetUIWrapper>() {
			@Override
			public int compare(BaseAssetUIWrapper o1, BaseAssetUIWrapper o2) {
				int exchangeComp = o1.getExchange().name().compareTo(o2.getExchange().name());
				if (exchangeComp != 0) {
					return exchangeComp;
				}
				return o1.getName().compareTo(o2.getName());
			}
		});
		return filteredBaseAssets;
	}

	private void initCombos() {
		// All four combos are laid out right-to-left.
		baseAssetTypeCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		exerciseTypeCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		exchangeCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		currencyCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		// Only three asset types are offered here, while the exercise type, exchange and currency
		// combos list every enum value.
		baseAssetTypeCombo.addItem(BaseAssetType.Stock);
		baseAssetTypeCombo.addItem(BaseAssetType.Index);
		baseAssetTypeCombo.addItem(BaseAssetType.forex);
		// The starting filter is type Stock and exercise American; exchange and currency start
		// with nothing selected, so they don't filter.
		baseAssetTypeCombo.setSelectedItem(BaseAssetType.Stock);

		for (OptionExerciseType optionExerciseType : OptionExerciseType.values()) {
			exerciseTypeCombo.addItem(optionExerciseType);
		}
		exerciseTypeCombo.setSelectedItem(OptionExerciseType.American);

		for (Exchange exchange : Exchange.values()) {
			exchangeCombo.addItem(exchange);
		}
		// With nothing selected, getFilteredAndSortedBaseAssets applies no exchange filter.
		exchangeCombo.setSelectedItem(null);

		for (Currency currency : Currency.values()) {
			currencyCombo.addItem(currency);
		}
		currencyCombo.setSelectedItem(null);
	}

	public void onClose() {
		// Disposes the host frame given to the constructor.
		frame.dispose();
	}

	public JPanel getMainPanel() {
		// Returns the panel with the filters, table and buttons; the outer wrapper panel built
		// during setup is not kept.
		return mainPanel;
	}

	private void showBaseAssetFrame(BaseAsset baseAsset, boolean isNew) {
		// The previous editor is only hidden, not disposed, before the field is cleared and a new
		// one is built.
		if (baseAssetEditWindow != null) {
			baseAssetEditWindow.setVisible(false);
		}
		baseAssetEditWindow = null;
		final JFrame frame = new JFrame("BaseAssetEdit");
		frame.setName("BaseAssetEdit");
		// Only DynamicBaseAsset instances open with isEditable true; any other asset is passed
		// with false.
		boolean isEditable = baseAsset instanceof DynamicBaseAsset;
		final BaseAssetEditUI baseAssetEditUI = new BaseAssetEditUI(frame, baseAsset, isEditable, isNew);

		frame.setContentPane(baseAssetEditUI.getMainPanel());
		// pack sizes the frame from its content, but setBounds below replaces that with a fixed
		// 780 by 200 window at (100, 50).
		frame.pack();

		Dimension dimension = new Dimension(780, 200);
		Point location = new Point(100, 50);
		Rectangle rect = new Rectangle(location, dimension);
		frame.setBounds(rect);
		// The maximum size equals the starting size, while the window stays resizable.
		frame.setMaximumSize(dimension);
		frame.setResizable(true);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Closing the window calls the edit form's onClose; DISPOSE_ON_CLOSE then releases the
		// frame.
		frame.addWindowListener(new BarakWindowListener() {
			@Override
			public void windowClosing(WindowEvent e) {
				baseAssetEditUI.onClose();
			}
		});
		// Stored before the window is shown, so the next call to this method can hide it.
		baseAssetEditWindow = frame;
		frame.setVisible(true);
	}

	/**
	 * Builds the form's component tree.
	 */
	private void $$$setupUI$$$() {
		JPanel panel1 = new JPanel();
		// The outer panel puts mainPanel in the top-left cell, with spacers taking spare width and
		// height.
		panel1.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
		panel1.add(mainPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
		panel2.setVisible(true);
		mainPanel.add(panel2, new GridConstraints(0, 0, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JPanel panel3 = new JPanel();
		// Filter row of ten columns: the "Filter By:" label, then label and combo pairs for type,
		// exercise type, exchange and currency, and a spacer in the last column.
		panel3.setLayout(new GridLayoutManager(1, 10, new Insets(0, 0, 0, 0), -1, -1, false, false));
		panel2.add(panel3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		baseAssetTypeCombo = new JComboBox();
		Font baseAssetTypeComboFont = baseAssetTypeCombo.getFont();
		baseAssetTypeCombo.setFont(new Font("Arial", baseAssetTypeComboFont.getStyle(), 10));
		// Combo sizes are held at 60 or 80 pixels wide and 20 high.
		panel3.add(baseAssetTypeCombo, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(60, 20), new Dimension(60, 20)));
		final JLabel label1 = new JLabel();
		label1.setText("Type");
		Font label1Font = label1.getFont();
		label1.setFont(new Font("Arial", label1Font.getStyle(), 10));
		panel3.add(label1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel label2 = new JLabel();
		label2.setText("Filter By:");
		label2.setFont(new Font("Arial", Font.BOLD, 10));
		panel3.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		exerciseTypeCombo = new JComboBox();
		Font exerciseTypeComboFont = exerciseTypeCombo.getFont();
		exerciseTypeCombo.setFont(new Font("Arial", exerciseTypeComboFont.getStyle(), 10));
		panel3.add(exerciseTypeCombo, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(80, 20), new Dimension(80, 20)));
		final JLabel label3 = new JLabel();
		label3.setText("ExerciseType");
		Font label3Font = label3.getFont();
		label3.setFont(new Font("Arial", label3Font.getStyle(), 10));
		panel3.add(label3, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel label4 = new JLabel();
		label4.setText("Exchange");
		Font label4Font = label4.getFont();
		label4.setFont(new Font("Arial", label4Font.getStyle(), 10));
		panel3.add(label4, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		exchangeCombo = new JComboBox();
		Font exchangeComboFont = exchangeCombo.getFont();
		exchangeCombo.setFont(new Font("Arial", exchangeComboFont.getStyle(), 10));
		panel3.add(exchangeCombo, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(80, 20), new Dimension(80, 20)));
		final Spacer spacer1 = new Spacer();
		panel3.add(spacer1, new GridConstraints(0, 9, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
		final JLabel label5 = new JLabel();
		label5.setText("Currency");
		Font label5Font = label5.getFont();
		label5.setFont(new Font("Arial", label5Font.getStyle(), 10));
		panel3.add(label5, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		currencyCombo = new JComboBox();
		Font currencyComboFont = currencyCombo.getFont();
		currencyCombo.setFont(new Font("Arial", currencyComboFont.getStyle(), 10));
		panel3.add(currencyCombo, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(60, 20), new Dimension(60, 20)));
		final JSeparator separator1 = new JSeparator();
		panel2.add(separator1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JPanel panel4 = new JPanel();
		panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
		panel2.add(panel4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JScrollPane scrollPane1 = new JScrollPane();
		scrollPane1.setEnabled(true);
		// No horizontal scrollbar, so the columns must fit the 365-pixel width; the height ranges
		// from 120 to 500.
		scrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		panel4.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_SOUTHEAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(365, 500), new Dimension(365, 120), new Dimension(365, 500)));
		baseAssetsTable = new JXTable();
		// Row selection and sorting are off; the double-click handler relies on sorting being off,
		// because it maps the clicked row directly to a list index.
		baseAssetsTable.setRowSelectionAllowed(false);
		baseAssetsTable.setSortable(false);
		baseAssetsTable.setGridColor(new Color(-1250856));
		baseAssetsTable.setPreferredScrollableViewportSize(new Dimension(-1, -1));
		baseAssetsTable.setEditable(true);
		baseAssetsTable.setEnabled(true);
		baseAssetsTable.setVisibleRowCount(3);
		baseAssetsTable.setColumnControlVisible(false);
		baseAssetsTable.setAutoStartEditOnKeyStroke(false);
		Font baseAssetsTableFont = baseAssetsTable.getFont();
		baseAssetsTable.setFont(new Font("Arial", baseAssetsTableFont.getStyle(), 11));
		// Typing does not start a cell edit, and an edit is stopped when the table loses focus, so
		// a pending Months edit is applied once focus moves to a button.
		baseAssetsTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		baseAssetsTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		scrollPane1.setViewportView(baseAssetsTable);
		final JPanel panel5 = new JPanel();
		// Button column: New, Change Base Asset Selection and Save, with spacers between them.
		panel5.setLayout(new GridLayoutManager(6, 2, new Insets(0, 0, 0, 0), 0, 0, false, false));
		panel4.add(panel5, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		newBaseAssetBtn = new JButton();
		newBaseAssetBtn.setText("New");
		Font newBaseAssetBtnFont = newBaseAssetBtn.getFont();
		newBaseAssetBtn.setFont(new Font("Arial", newBaseAssetBtnFont.getStyle(), 10));
		newBaseAssetBtn.setVisible(true);
		panel5.add(newBaseAssetBtn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), null));
		final Spacer spacer2 = new Spacer();
		panel5.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
		final Spacer spacer3 = new Spacer();
		panel5.add(spacer3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		changeBaseAssetSelectionBtn = new JButton();
		changeBaseAssetSelectionBtn.setText("Change Base Asset Selection");
		Font changeBaseAssetSelectionBtnFont = changeBaseAssetSelectionBtn.getFont();
		changeBaseAssetSelectionBtn.setFont(new Font("Arial", changeBaseAssetSelectionBtnFont.getStyle(), 10));
		changeBaseAssetSelectionBtn.setVisible(true);
		panel5.add(changeBaseAssetSelectionBtn, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), null));
		final Spacer spacer4 = new Spacer();
		panel5.add(spacer4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		saveBaseAssetConfiguration = new JButton();
		saveBaseAssetConfiguration.setText("Save Base Asset Configuration");
		Font saveBaseAssetConfigurationFont = saveBaseAssetConfiguration.getFont();
		saveBaseAssetConfiguration.setFont(new Font("Arial", saveBaseAssetConfigurationFont.getStyle(), 10));
		saveBaseAssetConfiguration.setVisible(true);
		panel5.add(saveBaseAssetConfiguration, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), null));
		final Spacer spacer5 = new Spacer();
		panel5.add(spacer5, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		final Spacer spacer6 = new Spacer();
		// These spacers take the spare width to the right of and the spare height below the
		// content.
		mainPanel.add(spacer6, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
		final Spacer spacer7 = new Spacer();
		mainPanel.add(spacer7, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		final Spacer spacer8 = new Spacer();
		panel1.add(spacer8, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
		final Spacer spacer9 = new Spacer();
		panel1.add(spacer9, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
	}
}
