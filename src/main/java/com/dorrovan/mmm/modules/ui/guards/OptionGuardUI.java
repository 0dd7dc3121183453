/*
 * Swing editor for a StockOptionLowLevelSettings object. The constructor builds a three-tab form,
 * puts it in read-only or editable mode according to the binding update strategy, and then binds
 * tables and fields to the settings' collections and scalar values. Each table shows a filtered
 * ObservableCopyOnWriteArrayList view of one settings collection. Every add button and every
 * right-click Remove changes both the settings collection and that view, then fires a change so
 * the table redraws. updateUI refreshes live long and short outstanding totals from the guard
 * manager while the third tab is selected. Two buttons open one shared window of per-month
 * checkboxes built from the trading connection's option markets.
 */
package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.settings.GeneralStockOptionSettings;
import com.dalrolio.capital.settings.OrderRhythm;
import com.dalrolio.capital.settings.OutStandingPosition;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.Bindings;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.BarakWindowListener;
import com.dorrovan.mmm.modules.ui.util.TFDocumentListener;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.guards.outstanding.OptionOutStandingPositionGuard;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;

/**
 * Panel behind the options guard settings, handed out through getMainPanel. All state comes from
 * the settings object and update strategy given to the constructor, plus the process-wide
 * GuardManager and SettingsLoader singletons read when buttons are pressed or updateUI runs.
 */
public class OptionGuardUI implements GuardsUIIfc {
	private JTabbedPane optionsTabbedPane;
	private JPanel mainPanel;
	private JXTable deltaTable;
	private JXTable outStandingTable;
	protected PlatformTextField<Float> currOptionOSLong;
	protected PlatformTextField<Float> currOptionOSShort;
	protected JComboBox outstandingViewBaseAssetCombo;
	private JButton resetOutstandingBtn;
	private PlatformTextField<Float> strikeGroupValueGuardDiffTF;
	private JComboBox baseAssetsCombo;
	private JButton addOutstandingRowBtn;
	private JComboBox deltaBaseAssetCombo;
	private JButton deltaAddBaseAsset;
	private JXTable generalOptionsTable;
	private JComboBox generalBaseAssetCombo;
	private JButton addGeneralSettingsBtn;
	private JComboBox exchangeCombo;
	private JButton addExchangeBtn;
	private JXTable exchangesTable;
	private JComboBox outstandingExchangeCombo;
	private JButton outstandingAddExchangeBtn;
	private JXTable outstandingExchangeTable;
	private JCheckBox useImpliedVolGuardCB;
	private PlatformTextField<Float> impliedVolPointsTF;
	private JButton impliedVolSelectActiveBtn;
	private JCheckBox useSGDiffFromTheoreticGuardCB;
	private PlatformTextField<Integer> sgDiffFromTheoOptionsNumTF;
	private PlatformTextField<Float> sgDiffFromTheoValueTF;
	private PlatformTextField<Integer> sgDiffFromTheoStrikesAroundMoneyTF;
	private JButton sgDiffFromTheoSelectActiveMonthsBtn;

	/**
	 * Wraps the same settings bean the tables edit, so that bindFields can bind the strike-group
	 * value guard field to one bean property by name.
	 */
	private final PresentationModel<StockOptionLowLevelSettings> stockOptionModel;
	private final StockOptionLowLevelSettings settings;
	/**
	 * READ makes the whole form read-only. Any other value leaves it editable, and the same
	 * strategy is passed to every JTableBinding, so table edits flow back to the beans only when
	 * the strategy writes back.
	 */
	private final AutoBinding.UpdateStrategy updateStrategy;
	/**
	 * Table view of the outstanding-position rows that have a base asset. It is built once in
	 * bindOutStandingPosition and then changed only together with
	 * settings.getMaxOptionOutStandingPositions(), so the table and the settings collection list
	 * the same base-asset rows.
	 */
	private ObservableCopyOnWriteArrayList<OutStandingPosition> outStandingPositionsByBaseAssetForUI;
	/**
	 * Table view of the outstanding-position rows that have an exchange. It draws on the same
	 * settings collection as the base-asset view, filtered on getExchangeInstance() instead.
	 */
	private ObservableCopyOnWriteArrayList<OutStandingPosition> outStandingPositionsByExchangeForUI;
	/**
	 * Unfiltered table view of settings.getDeltaRithm(). Its add and remove handlers change this
	 * list and the settings collection together.
	 */
	private ObservableCopyOnWriteArrayList<OrderRhythm> orderRhythmForUI;
	/**
	 * The general-settings rows keyed by base asset, and on the next field those keyed by
	 * exchange. Both are filtered from the single settings.getGeneralStockOptionSettings()
	 * collection, and each feeds its own table.
	 */
	private ObservableCopyOnWriteArrayList<GeneralStockOptionSettings> generalSettingsByBaseAssetForUI;
	private ObservableCopyOnWriteArrayList<GeneralStockOptionSettings> generalSettingsByExchangeForUI;
	/**
	 * Set by init before bind runs. The bind methods attach the right-click Remove menus to the
	 * tables only when this is true.
	 */
	private boolean editable;
	/**
	 * List owned by the caller. Each row removed through a right-click menu is appended to it
	 * after being detached from the settings, so the removal can be handled outside this panel.
	 */
	private final List<Object> entitiesToPersist;
	/**
	 * The open "Active Months" frame, or null when none is open. It keeps at most one such window
	 * at a time and is reset to null when the user closes it.
	 */
	private JFrame activeMonthWindow = null;
	/**
	 * Cache of every options market across the trading connection's feed handlers. It is filled on
	 * the first successful call to getOptionsMarkets and reused after that.
	 */
	private Header<OptionsMarket> optionMarkets = null;

    /**
     * The call order matters. Components must exist before init and bind touch them, init must set
     * editable before bind decides on the row menus, and the presentation model must exist before
     * bindFields reads it.
     */
    public OptionGuardUI(StockOptionLowLevelSettings settings, AutoBinding.UpdateStrategy updateStrategy,
			List<Object> entitiesToPersist) {
		this.entitiesToPersist = entitiesToPersist;
		// Creates and lays out every component. Until it has run, the component fields used below
		// are still null.
		$$$setupUI$$$();
		stockOptionModel = new PresentationModel<StockOptionLowLevelSettings>(settings);
		this.settings = settings;
		this.updateStrategy = updateStrategy;
		init();
		bind();
        // Disabling the root panel comes in addition to the per-control read-only setup in init.
        // Table editability is set on each table in init.
        if (updateStrategy.equals(AutoBinding.UpdateStrategy.READ))
			mainPanel.setEnabled(false);
		// The reset button stays visible even in read-only mode. A click clears the option
		// outstanding-position guard, but only when a SettingsLoader instance exists and the guard
		// manager returns a guard. Otherwise the click does nothing.
		resetOutstandingBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (SettingsLoader.getInstance() != null) {
					OptionOutStandingPositionGuard optionOSPositionGuard = GuardManager.getInstance().getOptionOutStandingPositionGuard();
					if (optionOSPositionGuard != null)
						optionOSPositionGuard.clear();
				}
			}
		});
	}

	/**
	 * Chooses the mode from the update strategy. Under READ, every add combo and add button is
	 * hidden, and the checkboxes and text fields are locked. In any other mode only the two
	 * "Select active months" buttons are hidden, so that per-month selection can be opened only
	 * from the read-only view.
	 */
	private void init() {
		editable = true;
		if (updateStrategy.equals(AutoBinding.UpdateStrategy.READ)) {
			editable = false;
			baseAssetsCombo.setVisible(false);
			addOutstandingRowBtn.setVisible(false);
			outstandingExchangeCombo.setVisible(false);
			outstandingAddExchangeBtn.setVisible(false);
			deltaBaseAssetCombo.setVisible(false);
			deltaAddBaseAsset.setVisible(false);
			generalBaseAssetCombo.setVisible(false);
			addGeneralSettingsBtn.setVisible(false);
			exchangeCombo.setVisible(false);
			addExchangeBtn.setVisible(false);
			useImpliedVolGuardCB.setEnabled(false);
			impliedVolPointsTF.setEditable(false);
			useSGDiffFromTheoreticGuardCB.setEnabled(false);
			sgDiffFromTheoValueTF.setEditable(false);
			sgDiffFromTheoOptionsNumTF.setEditable(false);
			sgDiffFromTheoStrikesAroundMoneyTF.setEditable(false);
		} else {
			// In editable mode the active-month buttons are hidden, so showActiveMonthPanel can
			// only be reached from a READ-mode form.
			sgDiffFromTheoSelectActiveMonthsBtn.setVisible(false);
			impliedVolSelectActiveBtn.setVisible(false);
		}
		// Table editability follows the same flag as the text fields. Whether table edits reach
		// the beans also depends on the update strategy passed to each JTableBinding.
		outStandingTable.setEditable(editable);
		outstandingExchangeTable.setEditable(editable);
		// Sets the numeric formatters before bind fills the fields with setValueIn, so the initial
		// settings values are shown in the expected float or integer form.
		strikeGroupValueGuardDiffTF.setFloatFormatter();
		strikeGroupValueGuardDiffTF.setEditable(editable);
		// The two current-outstanding fields are made non-editable in the form setup and are only
		// written by updateUI, so here they need a formatter but no editable flag.
		currOptionOSLong.setFloatFormatter();
		currOptionOSShort.setFloatFormatter();
		deltaTable.setEditable(editable);
		generalOptionsTable.setEditable(editable);
		exchangesTable.setEditable(editable);
		
		impliedVolPointsTF.setFloatFormatter();
		sgDiffFromTheoValueTF.setFloatFormatter();
		// Option count and strikes-around-money are whole numbers and get integer formatters.
		// Their listeners read Integer values, while the other guard fields read Float values.
		sgDiffFromTheoOptionsNumTF.setIntegerFormatter();
		sgDiffFromTheoStrikesAroundMoneyTF.setIntegerFormatter();
	}

	/**
	 * Fills the tables, combos and listeners from settings. It creates the per-table view lists
	 * before the add-button listeners that use them are attached, and each field gets its value
	 * before its change listener is added.
	 */
	private void bind() {
		// With null settings nothing is bound: the tables stay unbound, the combos stay empty and
		// the add buttons get no listeners, so pressing them does nothing.
		if (settings == null) {
			return;
		}
		// Each of the six calls below binds one table or field. The first five also create the
		// view list that the matching add button below appends to.
		bindGeneralGuardsTable();
		bindGeneralGuardsExchangeTable();
		bindDelta();
		bindFields();
		bindOutStandingPosition();
		bindOutStandingPositionByExchange();
		// Copies the base assets into a new list before sorting so the source collection is not
		// reordered. They are ordered by their toString text, so the four base-asset combos show
		// the same alphabetical order.
		List<BaseAsset> allBaseAssets = new ArrayList<BaseAsset>(BaseAssetUtils.getAllBaseAssets());
		Collections.sort(allBaseAssets, new Comparator<BaseAsset>() {
			@Override
			public int compare(BaseAsset o1, BaseAsset o2) {
				return o1.toString().compareTo(o2.toString());
			}
		});
		for (BaseAsset baseAsset : allBaseAssets) { // skip NASDAQ and NYSE base assets
			if ((baseAsset.getExchange() != Exchange.NASDAQ) && (baseAsset.getExchange() != Exchange.NYSE)) {
				baseAssetsCombo.addItem(baseAsset);
				deltaBaseAssetCombo.addItem(baseAsset);
				generalBaseAssetCombo.addItem(baseAsset);
				outstandingViewBaseAssetCombo.addItem(baseAsset);
			}
		}
		// Exchanges are not filtered. Every Exchange value, NASDAQ and NYSE included, goes into
		// both exchange combos.
		for(Exchange exchange : Exchange.values()) {
			exchangeCombo.addItem(exchange);
			outstandingExchangeCombo.addItem(exchange);
		}
		// Adds an outstanding-position row for the chosen base asset unless one already exists. A
		// null selection, as with an empty combo, returns at once.
		addOutstandingRowBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BaseAsset baseAsset = (BaseAsset) baseAssetsCombo.getSelectedItem();
				if (baseAsset == null) {
					return;
				}
				// The duplicate scan covers the whole outstanding-position collection, exchange
				// rows included. Only rows whose getBaseAssetInstance() is the very same object as
				// the selection count, because the match uses ==.
				Collection<OutStandingPosition> osps = settings.getMaxOptionOutStandingPositions();
				boolean found = false;
				for (OutStandingPosition osp : osps) {
					if (osp.getBaseAssetInstance() == baseAsset) {
						found = true;
						break;
					}
				}
				// The new row is keyed by the asset's guard id and marked as an option position.
				// It is added to the settings collection, linked back to settings, added to the
				// table view and announced, in that order.
				if (!found) {
					OutStandingPosition osp = new OutStandingPosition();
					osp.setBaseAsset(baseAsset.getGuardId());
					osp.setTradableType(TradableType.option.getSivronTradableType());
					osps.add(osp);
					osp.setOptionSettings(settings);
					outStandingPositionsByBaseAssetForUI.add(osp);
					// Firing on all elements makes the bound table pick up the appended row.
					outStandingPositionsByBaseAssetForUI.fireAllElementsPropertyChanged();
				}
			}
		});		
		// Same flow as the base-asset add button, but the row is keyed by the exchange's enum
		// name, and duplicates are matched with == on getExchangeInstance().
		outstandingAddExchangeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Exchange exchange = (Exchange) outstandingExchangeCombo.getSelectedItem();
				if (exchange == null) {
					return;
				}
				Collection<OutStandingPosition> osps = settings.getMaxOptionOutStandingPositions();
				boolean found = false;
				for (OutStandingPosition osp : osps) {
					// With the exchange key stored as exchange.name(), a row added here is
					// expected to give back the same enum constant, so a second click on the same
					// exchange finds it and adds nothing.
					if (osp.getExchangeInstance() == exchange) {
						found = true;
						break;
					}
				}
				if (!found) {
					OutStandingPosition osp = new OutStandingPosition();
					osp.setExchange(exchange.name());
					osp.setTradableType(TradableType.option.getSivronTradableType());
					osps.add(osp);
					osp.setOptionSettings(settings);
					outStandingPositionsByExchangeForUI.add(osp);
					outStandingPositionsByExchangeForUI.fireAllElementsPropertyChanged();
				}
			}
		});		
		// Adds a delta-rhythm row for the chosen base asset unless the delta rhythm collection
		// already holds one for that same BaseAsset instance.
		deltaAddBaseAsset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BaseAsset baseAsset = (BaseAsset) deltaBaseAssetCombo.getSelectedItem();
				if (baseAsset == null) {
					return;
				}
				Collection<OrderRhythm> oRhythm = settings.getDeltaRithm();
				boolean found = false;
				for (OrderRhythm or : oRhythm) {
					if (or.getBaseAssetInstance() == baseAsset) {
						found = true;
						break;
					}
				}
				if (!found) {
					// A new row starts with the constructor values shown here and can then be
					// changed in the Seconds and Max columns of the delta table.
					OrderRhythm or = new OrderRhythm(1, 10.0f);
					or.setBaseAsset(baseAsset.getGuardId());
					oRhythm.add(or);
					// The row is linked back to settings after it has been added to
					// getDeltaRithm(). The right-click Remove later breaks this link again with
					// setDeltaSettings(null).
					or.setDeltaSettings(settings);
					orderRhythmForUI.add(or);
					orderRhythmForUI.fireAllElementsPropertyChanged();
				}
			}
		});
		// Adds a general-settings row for the chosen base asset. The duplicate scan covers the
		// whole general-settings collection, including the exchange rows shown in the other table.
		addGeneralSettingsBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BaseAsset baseAsset = (BaseAsset) generalBaseAssetCombo.getSelectedItem();
				if (baseAsset == null) {
					return;
				}
				Collection<GeneralStockOptionSettings> generalSettings = settings.getGeneralStockOptionSettings();
				boolean found = false;
				for (GeneralStockOptionSettings gen : generalSettings) {
					if (gen.getBaseAssetInstance() == baseAsset) {
						found = true;
						break;
					}
				}
				if (!found) {
					// The new row is keyed by the asset's guard id and has both numeric
					// constructor values set to 0.0f, which the user then edits in the table.
					GeneralStockOptionSettings gen = new GeneralStockOptionSettings(baseAsset.getGuardId(), 0.0f, 0.0f);
					generalSettings.add(gen);
					gen.setOptionSettings(settings);
					generalSettingsByBaseAssetForUI.add(gen);
					generalSettingsByBaseAssetForUI.fireAllElementsPropertyChanged();
				}
			}
		});
		// Exchange counterpart of the button above. It writes into the same general-settings
		// collection but appends to the exchange view, so the row shows up in the exchanges table.
		addExchangeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Exchange exchange = (Exchange) exchangeCombo.getSelectedItem();
				if (exchange == null) {
					return;
				}
				Collection<GeneralStockOptionSettings> generalSettings = settings.getGeneralStockOptionSettings();
				boolean found = false;
				for (GeneralStockOptionSettings gen : generalSettings) {
					if (gen.getExchangeInstance() == exchange) {
						found = true;
						break;
					}
				}
				if (!found) {
					GeneralStockOptionSettings gen = new GeneralStockOptionSettings(exchange.name(), 0.0f, 0.0f);
					generalSettings.add(gen);
					gen.setOptionSettings(settings);
					generalSettingsByExchangeForUI.add(gen);
					generalSettingsByExchangeForUI.fireAllElementsPropertyChanged();
				}
			}
		});
		
		// A null flag in settings is shown as unchecked. Each later click writes the checkbox
		// state straight back as a boolean.
		Boolean enableImpliedVolGuard = settings.getEnableImpliedVolGuard();
		useImpliedVolGuardCB.setSelected(enableImpliedVolGuard != null && enableImpliedVolGuard.booleanValue());
		useImpliedVolGuardCB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				settings.setEnableImpliedVolGuard(useImpliedVolGuardCB.isSelected());
			}
		});
		
		// Fills the field before its listener is attached, so loading the stored value does not go
		// through the write-back below.
		impliedVolPointsTF.setValueIn(settings.getImpliedVolPoints());
		impliedVolPointsTF.getDocument().addDocumentListener(new TFDocumentListener() {
			protected void userChangedTF() {
				Float value = impliedVolPointsTF.getValue();
				// Only positive values are stored. Text that parses to null, to 0 or to a negative
				// number leaves the previous setting in place, so typing "0" after "1.5" keeps 1.5
				// in settings while the field shows 0.
				if (value != null && value > 0)
					settings.setImpliedVolPoints(value);
			}
		});
		
		// As with the implied-vol flag, a null stored value shows as unchecked, and clicks write
		// the state back at once.
		Boolean useDiffFromTheoreticGuard = settings.getUseSGDiffFromTheoreticGuard();
		useSGDiffFromTheoreticGuardCB.setSelected(useDiffFromTheoreticGuard != null && useDiffFromTheoreticGuard.booleanValue());
		useSGDiffFromTheoreticGuardCB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				settings.setUseSGDiffFromTheoreticGuard(useSGDiffFromTheoreticGuardCB.isSelected());
			}
		});
		
		// The three fields below follow the implied-vol pattern: set first, then listen, and store
		// only values greater than zero.
		sgDiffFromTheoValueTF.setValueIn(settings.getSgDiffFromTheoValue());
		sgDiffFromTheoValueTF.getDocument().addDocumentListener(new TFDocumentListener() {
			protected void userChangedTF() {
				Float value = sgDiffFromTheoValueTF.getValue();
				if (value != null && value > 0)
					settings.setSgDiffFromTheoValue(value);
			}
		});
		// Integer field: for example, typing 3 stores 3, while clearing the field gives null and
		// keeps the old count.
		sgDiffFromTheoOptionsNumTF.setValueIn(settings.getSgDiffFromTheoOptionsNum());
		sgDiffFromTheoOptionsNumTF.getDocument().addDocumentListener(new TFDocumentListener() {
			protected void userChangedTF() {
				Integer value = sgDiffFromTheoOptionsNumTF.getValue();
				if (value != null && value > 0)
					settings.setSgDiffFromTheoOptionsNum(value);
			}
		});
		// Same positive-only rule for the number of strikes around the money.
		sgDiffFromTheoStrikesAroundMoneyTF.setValueIn(settings.getSgDiffFromTheoStrikesAroundMoney());
		sgDiffFromTheoStrikesAroundMoneyTF.getDocument().addDocumentListener(new TFDocumentListener() {
			protected void userChangedTF() {
				Integer value = sgDiffFromTheoStrikesAroundMoneyTF.getValue();
				if (value != null && value > 0)
					settings.setSgDiffFromTheoStrikesAroundMoney(value);
			}
		});
		// Opens the month picker for the diff-from-theoretic guard. The callback reads and writes
		// that guard's per-strike-group active flags in settings.
		sgDiffFromTheoSelectActiveMonthsBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The panel is built on every click, but showActiveMonthPanel drops it when a
				// picker window is already open.
				SGActiveMonthsPanel ui = new SGActiveMonthsPanel(settings, getOptionsMarkets(), new ActiveMonthPanel() {
					@Override
					public boolean isSelected(StrikeGroup sg) {
						return settings.isSGActiveForDiffFromTheoGuard(sg);
					}
					@Override
					public void setSelected(StrikeGroup sg, boolean selected) {
						settings.setSGActiveForDiffFromTheoGuard(sg, selected);
					}
				});
				showActiveMonthPanel(ui);
			}
		});
		// Same picker as above, but the callback is wired to the implied-vol guard's
		// per-strike-group flags. Only the ActiveMonthPanel passed in differs between the two
		// buttons.
		impliedVolSelectActiveBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SGActiveMonthsPanel ui = new SGActiveMonthsPanel(settings, getOptionsMarkets(), new ActiveMonthPanel() {
					@Override
					public boolean isSelected(StrikeGroup sg) {
						return settings.isSGActiveForImpliedVolGuard(sg);
					}
					@Override
					public void setSelected(StrikeGroup sg, boolean selected) {
						settings.setSGActiveForImpliedVolGuard(sg, selected);
					}
				});
				showActiveMonthPanel(ui);
			}
		});
	}
	/**
	 * Returns the cached market list, building it only when a trading connection exists and the
	 * cache is still null. Without a connection it returns whatever is cached, which is null until
	 * a first successful build.
	 */
	private Header<OptionsMarket> getOptionsMarkets() {
		TheOnlyTradingConnection tradingConnection = GuardManager.getInstance().getTradingConnection();
		if (tradingConnection != null) {
			// The list is built once. Markets added to the feed handlers after the first build are
			// not picked up by later calls.
			if (optionMarkets == null) {
				optionMarkets = new Header<OptionsMarket>();
				// Header is walked as a ring: start at the node after the header and stop on
				// reaching the header again. The same walk is used in showPanel.
				for (Node<FeedHandler> node = tradingConnection.getFeedHandlers().next(); node.isNotHeader(); node = node.next()) {
					Collection<OptionsMarket> optionsMarkets = node.value.getMarketsManager().getOptionsMarkets();
					// Feed handlers whose markets manager reports no options markets (null) add
					// nothing.
					if (optionsMarkets != null) {
						for (OptionsMarket optionsMarket : optionsMarkets) {
							optionMarkets.addLast(optionsMarket);
						}
					}
				}
			}
		}
		return optionMarkets;
	}
	/**
	 * Shows the month picker in its own frame. It keeps a single window open at a time, which is
	 * why a second click, even from the other button, only focuses the existing window.
	 */
	private void showActiveMonthPanel(SGActiveMonthsPanel ui) {
		if (activeMonthWindow != null) {
			activeMonthWindow.requestFocus();
			return;
		}
		
		// Without a trading connection no window is opened and the panel is dropped. Because of
		// this check, showPanel runs only while a connection exists.
		TheOnlyTradingConnection tradingConnection = GuardManager.getInstance().getTradingConnection();
		if (tradingConnection != null) {
			JFrame ctFrame = new JFrame("Active Months");
			ctFrame.setAlwaysOnTop(true);
			ctFrame.setContentPane(ui);
			// The panel's checkbox grid must be built before pack() so the frame is sized around
			// it.
			ui.showPanel();
			ctFrame.pack();
			// The fixed bounds replace the packed size: the window opens at the screen's top-left
			// corner at 280 by 200 pixels, and the user can resize it.
			ctFrame.setBounds(new Rectangle(0, 0, 280, 200));
			ctFrame.setMaximumSize(new Dimension(1000, 1024));
			ctFrame.setResizable(true);
			ctFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			// Clearing the field on close lets the next button click build a fresh window with
			// current settings.
			ctFrame.addWindowListener(new BarakWindowListener() {
				@Override
				public void windowClosing(WindowEvent e) {
					try {
						activeMonthWindow = null;
					} catch (Exception e1) {
					}
				}
			});
			// Stored before the window is shown, so any click that arrives after this point sees
			// the open window and only focuses it.
			activeMonthWindow = ctFrame;
			ctFrame.setVisible(true);
		}
	}
	/**
	 * Two-way binding of the text field to the strikeGroupValueGuardDiff property of the settings
	 * bean, through the presentation model made in the constructor.
	 */
	private void bindFields() {
		Bindings.bind(strikeGroupValueGuardDiffTF, stockOptionModel.getModel("strikeGroupValueGuardDiff"));
	}

	/**
	 * Builds the base-asset general-settings table. Only rows whose base asset instance is
	 * non-null are copied into the view, so exchange-keyed rows, and rows with neither key, are
	 * left out.
	 */
	private void bindGeneralGuardsTable() {
		Collection<GeneralStockOptionSettings> generalStockOptionSettings = settings.getGeneralStockOptionSettings();
		generalSettingsByBaseAssetForUI = new ObservableCopyOnWriteArrayList<GeneralStockOptionSettings>();
		for (GeneralStockOptionSettings generalStockOptionSetting : generalStockOptionSettings) {
			if (generalStockOptionSetting.getBaseAssetInstance() != null) {
				generalSettingsByBaseAssetForUI.add(generalStockOptionSetting);
			}
		}
		JTableBinding<GeneralStockOptionSettings, List<GeneralStockOptionSettings>, JTable> tb;
		// The binding reads rows from the view list, not from the settings collection, which is
		// why every add and remove updates both.
		tb = SwingBindings.createJTableBinding(updateStrategy, generalSettingsByBaseAssetForUI, generalOptionsTable); 
		BeanProperty maxDelta = BeanProperty.create("maxDeltaSingleOrder");
		BeanProperty diffFromTheoretic = BeanProperty.create("diffFromTheoreticInPrice");
		BeanProperty baseAsset = BeanProperty.create("baseAssetInstance");
		BeanProperty maxDiffFromBS = BeanProperty.create("maxDiffFromBS");
		// Four columns, bound by bean property name: base asset, max delta per single order, diff
		// from theoretic price and max diff from BS. Each property name must match a getter on
		// GeneralStockOptionSettings.
		tb.addColumnBinding(baseAsset).setColumnName("Base Asset").setColumnClass(BaseAsset.class);
		tb.addColumnBinding(maxDelta).setColumnName("Max Delta Single Order").setColumnClass(Float.class);
		tb.addColumnBinding(diffFromTheoretic).setColumnName("Diff From Theoretic (price)").setColumnClass(Float.class);
		tb.addColumnBinding(maxDiffFromBS).setColumnName("Max diff from BS").setColumnClass(Float.class);
		
		generalOptionsTable.setAlignmentX(JXTable.RIGHT_ALIGNMENT);
		// Only in editable mode does a right-click on a row offer Remove. In read mode no mouse
		// listener is added.
		if (editable) {
			// Both the press and the click run the same handler. Each call first hides any menu
			// this listener showed earlier, so only one menu from this table is open at a time.
			generalOptionsTable.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					openMenuOnRightClick(e);
				}
				public void mousePressed(MouseEvent e) {
					openMenuOnRightClick(e);
				}
				// Last menu shown by this listener, kept so the next mouse event can hide it.
				private JPopupMenu menu = null;
				private void openMenuOnRightClick(java.awt.event.MouseEvent e) {
					if (menu != null) {
						menu.setVisible(false);
					}
					// Only the right button (BUTTON3) opens a menu. Clicks outside any row give -1
					// and are ignored.
					if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
						java.awt.Point point = e.getPoint();
						int row = generalOptionsTable.rowAtPoint(point);
						if (row < 0) return;
						// Maps the view row to the model row so a sorted table removes the right
						// entry. For example, if view row 0 shows model row 2, the menu acts on
						// element 2 of the view list.
						row = generalOptionsTable.convertRowIndexToModel(row);
						// The size check keeps get() inside the list when the table and the list
						// are briefly out of step.
						if (generalSettingsByBaseAssetForUI.size() > row) {
							GeneralStockOptionSettings optionSettings = generalSettingsByBaseAssetForUI.get(row);
							menu = createPopUpMenu(optionSettings);
							menu.setLocation(e.getLocationOnScreen());
							menu.setVisible(true);
						}
					}
				}
				// Builds a one-item menu whose Remove action is tied to the row that was clicked.
				private JPopupMenu createPopUpMenu(GeneralStockOptionSettings optionSettings) {
					JPopupMenu menu = new JPopupMenu();
					JMenuItem removeItem = new JMenuItem("Remove");
					removeItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							menu.setVisible(false);
							// Removal order: take the row out of settings, clear its back-link,
							// hand it to the caller's persist list, then take it out of the table
							// view and fire so the table redraws.
							settings.getGeneralStockOptionSettings().remove(optionSettings);
							optionSettings.setOptionSettings(null);
							entitiesToPersist.add(optionSettings);
							generalSettingsByBaseAssetForUI.remove(optionSettings);
							generalSettingsByBaseAssetForUI.fireAllElementsPropertyChanged();
						}
					});
					menu.add(removeItem);
					return menu;
				}
			});
		}
		tb.bind();
	}
	/**
	 * Exchange counterpart of bindGeneralGuardsTable. It draws on the same general-settings
	 * collection, keeps only rows with an exchange instance and shows two value columns with no
	 * max-diff-from-BS column.
	 */
	private void bindGeneralGuardsExchangeTable() {
		Collection<GeneralStockOptionSettings> generalStockOptionSettings = settings.getGeneralStockOptionSettings();
		generalSettingsByExchangeForUI = new ObservableCopyOnWriteArrayList<GeneralStockOptionSettings>();
		for (GeneralStockOptionSettings generalStockOptionSetting : generalStockOptionSettings) {
			if (generalStockOptionSetting.getExchangeInstance() != null) {
				generalSettingsByExchangeForUI.add(generalStockOptionSetting);
			}
		}
		JTableBinding<GeneralStockOptionSettings, List<GeneralStockOptionSettings>, JTable> tb;
		tb = SwingBindings.createJTableBinding(updateStrategy, generalSettingsByExchangeForUI, exchangesTable); 
		BeanProperty maxDelta = BeanProperty.create("maxDeltaSingleOrder");
		BeanProperty diffFromTheoretic = BeanProperty.create("diffFromTheoreticInPrice");
		BeanProperty exchange = BeanProperty.create("exchangeInstance");
		// Columns are the exchange, max delta per single order and diff from theoretic price,
		// bound by property name on GeneralStockOptionSettings.
		tb.addColumnBinding(exchange).setColumnName("Exchange").setColumnClass(Exchange.class);
		tb.addColumnBinding(maxDelta).setColumnName("Max Delta Single Order").setColumnClass(Float.class);
		tb.addColumnBinding(diffFromTheoretic).setColumnName("Diff From Theoretic (price)").setColumnClass(Float.class);
		
		exchangesTable.setAlignmentX(JXTable.RIGHT_ALIGNMENT);
		// Same right-click Remove behavior as the base-asset general table, acting on
		// generalSettingsByExchangeForUI.
		if (editable) {
			exchangesTable.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					openMenuOnRightClick(e);
				}
				public void mousePressed(MouseEvent e) {
					openMenuOnRightClick(e);
				}
				private JPopupMenu menu = null;
				private void openMenuOnRightClick(java.awt.event.MouseEvent e) {
					if (menu != null) {
						menu.setVisible(false);
					}
					if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
						java.awt.Point point = e.getPoint();
						int row = exchangesTable.rowAtPoint(point);
						if (row < 0) return;
						row = exchangesTable.convertRowIndexToModel(row);
						if (generalSettingsByExchangeForUI.size() > row) {
							GeneralStockOptionSettings optionSettings = generalSettingsByExchangeForUI.get(row);
							menu = createPopUpMenu(optionSettings);
							menu.setLocation(e.getLocationOnScreen());
							menu.setVisible(true);
						}
					}
				}
				private JPopupMenu createPopUpMenu(GeneralStockOptionSettings optionSettings) {
					JPopupMenu menu = new JPopupMenu();
					JMenuItem removeItem = new JMenuItem("Remove");
					removeItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							menu.setVisible(false);
							settings.getGeneralStockOptionSettings().remove(optionSettings);
							optionSettings.setOptionSettings(null);
							entitiesToPersist.add(optionSettings);
							generalSettingsByExchangeForUI.remove(optionSettings);
							generalSettingsByExchangeForUI.fireAllElementsPropertyChanged();
						}
					});
					menu.add(removeItem);
					return menu;
				}
			});
		}
		tb.bind();
	}
	/**
	 * Builds the delta rhythm table. Unlike the other views this one is not filtered, so every
	 * OrderRhythm in settings gets a row.
	 */
	private void bindDelta() {
		Collection<OrderRhythm> deltaRythm = settings.getDeltaRithm();
		orderRhythmForUI = new ObservableCopyOnWriteArrayList<OrderRhythm>();
		orderRhythmForUI.addAll(deltaRythm);
		JTableBinding<OrderRhythm, List<OrderRhythm>, JTable> tb;
		tb = SwingBindings.createJTableBinding(updateStrategy, orderRhythmForUI, deltaTable); 
		// The local names do not match what they hold: name is bound to the "seconds" property and
		// position to "max", and they fill the Seconds and Max columns.
		BeanProperty name = BeanProperty.create("seconds");
		BeanProperty position = BeanProperty.create("max");
		BeanProperty baseAsset = BeanProperty.create("baseAssetInstance");
		tb.addColumnBinding(baseAsset).setColumnName("Base Asset").setColumnClass(BaseAsset.class);
		tb.addColumnBinding(name).setColumnName("Seconds").setColumnClass(Integer.class);
		tb.addColumnBinding(position).setColumnName("Max").setColumnClass(Float.class);
		deltaTable.setAlignmentX(JXTable.RIGHT_ALIGNMENT);
		// In editable mode a right-click Remove detaches the row from getDeltaRithm(), clears its
		// delta-settings link and passes it to the persist list.
		if (editable) {
			deltaTable.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					openMenuOnRightClick(e);
				}
				public void mousePressed(MouseEvent e) {
					openMenuOnRightClick(e);
				}
				private JPopupMenu menu = null;
				private void openMenuOnRightClick(java.awt.event.MouseEvent e) {
					if (menu != null) {
						menu.setVisible(false);
					}
					if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
						java.awt.Point point = e.getPoint();
						int row = deltaTable.rowAtPoint(point);
						if (row < 0) return;
						row = deltaTable.convertRowIndexToModel(row);
						if (orderRhythmForUI.size() > row) {
							OrderRhythm orderRhythm = orderRhythmForUI.get(row);
							menu = createPopUpMenu(orderRhythm);
							menu.setLocation(e.getLocationOnScreen());
							menu.setVisible(true);
						}
					}
				}
				private JPopupMenu createPopUpMenu(OrderRhythm orderRhythm) {
					JPopupMenu menu = new JPopupMenu();
					JMenuItem removeItem = new JMenuItem("Remove");
					removeItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							menu.setVisible(false);
							// The row must leave both settings.getDeltaRithm() and
							// orderRhythmForUI. If it left only one, the table and the settings
							// would disagree on which rows exist.
							settings.getDeltaRithm().remove(orderRhythm);
							orderRhythm.setDeltaSettings(null);
							entitiesToPersist.add(orderRhythm);
							orderRhythmForUI.remove(orderRhythm);
							orderRhythmForUI.fireAllElementsPropertyChanged();
						}
					});
					menu.add(removeItem);
					return menu;
				}
			});
		}
		tb.bind();
	}
	/**
	 * Builds the base-asset outstanding table from the outstanding-position rows that have a base
	 * asset. Those keyed only by exchange appear in the exchange table instead.
	 */
	private void bindOutStandingPosition() {
		Collection<OutStandingPosition> outStandingPositions = settings.getMaxOptionOutStandingPositions();
		outStandingPositionsByBaseAssetForUI = new ObservableCopyOnWriteArrayList<OutStandingPosition>();
		for (OutStandingPosition outStandingPosition : outStandingPositions) {
			if (outStandingPosition.getBaseAssetInstance() != null) {
				outStandingPositionsByBaseAssetForUI.add(outStandingPosition);
			}
		}
		JTableBinding<OutStandingPosition, List<OutStandingPosition>, JTable> tb;
		tb = SwingBindings.createJTableBinding(updateStrategy, outStandingPositionsByBaseAssetForUI, outStandingTable); 
		BeanProperty baseAsset = BeanProperty.create("baseAssetInstance");
		BeanProperty max = BeanProperty.create("max");
		BeanProperty maxPerStrike = BeanProperty.create("maxPerStrike");
		BeanProperty maxSingleOrder = BeanProperty.create("maxSingleOrder");
		BeanProperty maxNetPosition = BeanProperty.create("maxNetPosition");
		tb.addColumnBinding(baseAsset).setColumnName("Base Asset").setColumnClass(BaseAsset.class);
		tb.addColumnBinding(max).setColumnName("Max").setColumnClass(Float.class);
		tb.addColumnBinding(maxPerStrike).setColumnName("Max Per Strike").setColumnClass(Float.class);
		// Max and Max Per Strike are bound as Float, while Max Single Order and Max Net Pos are
		// bound as Integer, which drives the table's editors and renderers.
		tb.addColumnBinding(maxSingleOrder).setColumnName("Max Single Order").setColumnClass(Integer.class);
		tb.addColumnBinding(maxNetPosition).setColumnName("Max Net Pos").setColumnClass(Integer.class);
		outStandingTable.setAlignmentX(JXTable.RIGHT_ALIGNMENT);
		// Same right-click Remove pattern, removing from getMaxOptionOutStandingPositions() and
		// from the base-asset view.
		if (editable) {
			outStandingTable.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					openMenuOnRightClick(e);
				}
				public void mousePressed(MouseEvent e) {
					openMenuOnRightClick(e);
				}
				private JPopupMenu menu = null;
				private void openMenuOnRightClick(java.awt.event.MouseEvent e) {
					if (menu != null) {
						menu.setVisible(false);
					}
					if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
						java.awt.Point point = e.getPoint();
						int row = outStandingTable.rowAtPoint(point);
						if (row < 0) return;
						row = outStandingTable.convertRowIndexToModel(row);
						if (outStandingPositionsByBaseAssetForUI.size() > row) {
							OutStandingPosition outStandingPosition = outStandingPositionsByBaseAssetForUI.get(row);
							menu = createPopUpMenu(outStandingPosition);
							menu.setLocation(e.getLocationOnScreen());
							menu.setVisible(true);
						}
					}
				}
				private JPopupMenu createPopUpMenu(OutStandingPosition outStandingPosition) {
					JPopupMenu menu = new JPopupMenu();
					JMenuItem removeItem = new JMenuItem("Remove");
					removeItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							menu.setVisible(false);
							// Because both outstanding tables draw on this one collection,
							// removing a row here also means it will not appear in either view the
							// next time the panel is built.
							settings.getMaxOptionOutStandingPositions().remove(outStandingPosition);
							outStandingPosition.setOptionSettings(null);
							entitiesToPersist.add(outStandingPosition);
							outStandingPositionsByBaseAssetForUI.remove(outStandingPosition);
							outStandingPositionsByBaseAssetForUI.fireAllElementsPropertyChanged();
						}
					});
					menu.add(removeItem);
					return menu;
				}
			});
		}
		tb.bind();
	}
	/**
	 * Builds the exchange outstanding table: only the exchange and the Max value are shown for
	 * rows that have an exchange instance.
	 */
	private void bindOutStandingPositionByExchange() {
		Collection<OutStandingPosition> outStandingPositions = settings.getMaxOptionOutStandingPositions();
		outStandingPositionsByExchangeForUI = new ObservableCopyOnWriteArrayList<OutStandingPosition>();
		for (OutStandingPosition outStandingPosition : outStandingPositions) {
			if (outStandingPosition.getExchangeInstance() != null) {
				outStandingPositionsByExchangeForUI.add(outStandingPosition);
			}
		}
		JTableBinding<OutStandingPosition, List<OutStandingPosition>, JTable> tb;
		tb = SwingBindings.createJTableBinding(updateStrategy, outStandingPositionsByExchangeForUI, outstandingExchangeTable); 
		BeanProperty exchange = BeanProperty.create("exchangeInstance");
		BeanProperty max = BeanProperty.create("max");
		// Two columns only. The per-strike, single-order and net-position limits are not offered
		// for exchange rows.
		tb.addColumnBinding(exchange).setColumnName("Exchange").setColumnClass(Exchange.class);
		tb.addColumnBinding(max).setColumnName("Max").setColumnClass(Float.class);
		outstandingExchangeTable.setAlignmentX(JXTable.RIGHT_ALIGNMENT);
		if (editable) {
			outstandingExchangeTable.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					openMenuOnRightClick(e);
				}
				public void mousePressed(MouseEvent e) {
					openMenuOnRightClick(e);
				}
				private JPopupMenu menu = null;
				private void openMenuOnRightClick(java.awt.event.MouseEvent e) {
					if (menu != null) {
						menu.setVisible(false);
					}
					if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
						java.awt.Point point = e.getPoint();
						int row = outstandingExchangeTable.rowAtPoint(point);
						if (row < 0) return;
						row = outstandingExchangeTable.convertRowIndexToModel(row);
						if (outStandingPositionsByExchangeForUI.size() > row) {
							OutStandingPosition outStandingPosition = outStandingPositionsByExchangeForUI.get(row);
							menu = createPopUpMenu(outStandingPosition);
							menu.setLocation(e.getLocationOnScreen());
							menu.setVisible(true);
						}
					}
				}
				private JPopupMenu createPopUpMenu(OutStandingPosition outStandingPosition) {
					JPopupMenu menu = new JPopupMenu();
					JMenuItem removeItem = new JMenuItem("Remove");
					removeItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							menu.setVisible(false);
							settings.getMaxOptionOutStandingPositions().remove(outStandingPosition);
							outStandingPosition.setOptionSettings(null);
							entitiesToPersist.add(outStandingPosition);
							outStandingPositionsByExchangeForUI.remove(outStandingPosition);
							outStandingPositionsByExchangeForUI.fireAllElementsPropertyChanged();
						}
					});
					menu.add(removeItem);
					return menu;
				}
			});
		}
		tb.bind();
	}
	/**
	 * Refreshes the current long and short totals. It does nothing unless the outstanding tab is
	 * showing, the guard exists and a base asset is chosen in the view combo.
	 */
	@Override
	public void updateUI() {
		if (isOutstandingTabVisible()) {
			try {
				OptionOutStandingPositionGuard optionOSPositionGuard = GuardManager.getInstance().getOptionOutStandingPositionGuard();
				if (optionOSPositionGuard != null) {
					// The view combo is filled in bind with the same sorted, filtered base assets
					// as the other base-asset combos.
					BaseAsset baseAsset = (BaseAsset) outstandingViewBaseAssetCombo.getSelectedItem();
					if (baseAsset != null) {
						float optionOSLong = optionOSPositionGuard.getLongOutStandingPositionForOption(baseAsset);
						float optionOSShort = optionOSPositionGuard.getShortOutStandingPositionForOption(baseAsset);
						currOptionOSLong.setValueIn(optionOSLong);
						currOptionOSShort.setValueIn(optionOSShort);
					}
				}
			} catch (Exception e) {
				// Any failure while reading the guard or filling the fields is rethrown as a
				// PlatformException of error severity, with the original exception kept as its
				// cause.
				throw new PlatformException("GuardUI failed to refresh because of exception" + e.getMessage(),
						ExceptionSeverity.error, e);
			}
		}
	}
	/**
	 * Index 2 is the third tab added in $$$setupUI$$$, after "general" (0) and "DeltaRythm" (1),
	 * which is "Out standing". Reordering the tabs changes which tab this test matches.
	 */
	protected boolean isOutstandingTabVisible() {
		return (optionsTabbedPane.getSelectedIndex() == 2);
	}
	/**
	 * Root component for embedding this editor. It is the same panel returned by
	 * $$$getRootComponent$$$.
	 */
	public JPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * Builds the form's components and layout.
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		// The root holds one tabbed pane filling a 1 by 1 grid with a 200 by 200 preferred size.
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
		optionsTabbedPane = new JTabbedPane();
		mainPanel.add(optionsTabbedPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
		// The "general" tab is a 6 by 3 grid. Row 0 holds the strike-group value guard field, row
		// 1 the implied-vol line, row 2 the diff-from-theoretic line, row 3 the two add bars, row
		// 4 the two tables side by side, and row 5 a vertical spacer.
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
		optionsTabbedPane.addTab("general", panel1);
		final Spacer spacer1 = new Spacer();
		panel1.add(spacer1, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null, 0, false));
		strikeGroupValueGuardDiffTF = new PlatformTextField();
		panel1.add(strikeGroupValueGuardDiffTF, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20), 0, false));
		final JLabel label1 = new JLabel();
		label1.setText("strike group value guard diff");
		panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		// The base-asset general table spans columns 0 and 1 of row 4, and the exchanges table
		// takes column 2.
		final JScrollPane scrollPane1 = new JScrollPane();
		panel1.add(scrollPane1, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		generalOptionsTable = new JXTable();
		generalOptionsTable.setPreferredScrollableViewportSize(new Dimension(500, 360));
		// With terminateEditOnFocusLost, a cell edit ends when the table loses focus, so a value
		// typed just before the user clicks elsewhere is still applied to the bound bean. All five
		// tables set it.
		generalOptionsTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		scrollPane1.setViewportView(generalOptionsTable);
		final Spacer spacer2 = new Spacer();
		panel1.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		// Add bar for the base-asset general table: combo in column 0, add button in column 1 and
		// a horizontal spacer in column 2.
		final JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
		panel1.add(panel2, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		generalBaseAssetCombo = new JComboBox();
		generalBaseAssetCombo.setEnabled(true);
		generalBaseAssetCombo.setEditable(false);
		panel2.add(generalBaseAssetCombo, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20), 0, false));
		final Spacer spacer3 = new Spacer();
		panel2.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		addGeneralSettingsBtn = new JButton();
		addGeneralSettingsBtn.setText("add");
		addGeneralSettingsBtn.setMargin(new Insets(0, 0, 0, 0));
		panel2.add(addGeneralSettingsBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, 20), new Dimension(50, 20), new Dimension(50, 20), 0, false));
		final JPanel panel3 = new JPanel();
		panel3.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
		panel1.add(panel3, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		exchangeCombo = new JComboBox();
		exchangeCombo.setEnabled(true);
		exchangeCombo.setEditable(false);
		panel3.add(exchangeCombo, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20), 0, false));
		final Spacer spacer4 = new Spacer();
		panel3.add(spacer4, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		addExchangeBtn = new JButton();
		addExchangeBtn.setText("add");
		addExchangeBtn.setMargin(new Insets(0, 0, 0, 0));
		panel3.add(addExchangeBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, 20), new Dimension(50, 20), new Dimension(50, 20), 0, false));
		// Wrapper that puts the exchanges table in a scroll pane with a spacer to its right.
		final JPanel panel4 = new JPanel();
		panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
		panel1.add(panel4, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JScrollPane scrollPane2 = new JScrollPane();
		panel4.add(scrollPane2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		exchangesTable = new JXTable();
		exchangesTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		scrollPane2.setViewportView(exchangesTable);
		final Spacer spacer5 = new Spacer();
		panel4.add(spacer5, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		// Implied-vol line: checkbox, vol-points field, "(Vol Points)" label, the active-months
		// button, then a spacer.
		final JPanel panel5 = new JPanel();
		panel5.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), 0, 0, false, false));
		panel1.add(panel5, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		useImpliedVolGuardCB = new JCheckBox();
		useImpliedVolGuardCB.setText("Implied Vol");
		panel5.add(useImpliedVolGuardCB, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final Spacer spacer6 = new Spacer();
		panel5.add(spacer6, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		impliedVolPointsTF = new PlatformTextField();
		panel5.add(impliedVolPointsTF, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(35, 20), new Dimension(35, 20), new Dimension(35, 20), 0, false));
		final JLabel label2 = new JLabel();
		label2.setText("(Vol Points)");
		panel5.add(label2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		impliedVolSelectActiveBtn = new JButton();
		impliedVolSelectActiveBtn.setText("Select active months");
		impliedVolSelectActiveBtn.setMargin(new Insets(0, 0, 0, 0));
		panel5.add(impliedVolSelectActiveBtn, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20), 0, false));
		// Diff-from-theoretic line, laid out in nine columns so it reads as a sentence: checkbox
		// "More than", option count, "options with more than", value, "diff from theoretic, ",
		// strikes count, "strikes around money", the active-months button and a trailing spacer.
		final JPanel panel6 = new JPanel();
		panel6.setLayout(new GridLayoutManager(1, 9, new Insets(0, 0, 0, 0), 0, 0, false, false));
		panel1.add(panel6, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		useSGDiffFromTheoreticGuardCB = new JCheckBox();
		useSGDiffFromTheoreticGuardCB.setText("More than");
		panel6.add(useSGDiffFromTheoreticGuardCB, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final Spacer spacer7 = new Spacer();
		panel6.add(spacer7, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		sgDiffFromTheoOptionsNumTF = new PlatformTextField();
		panel6.add(sgDiffFromTheoOptionsNumTF, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(35, 20), new Dimension(35, 20), new Dimension(35, 20), 0, false));
		sgDiffFromTheoValueTF = new PlatformTextField();
		panel6.add(sgDiffFromTheoValueTF, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(35, 20), new Dimension(35, 20), new Dimension(35, 20), 0, false));
		final JLabel label3 = new JLabel();
		label3.setText("options with more than");
		panel6.add(label3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JLabel label4 = new JLabel();
		label4.setText("diff from theoretic, ");
		panel6.add(label4, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		sgDiffFromTheoStrikesAroundMoneyTF = new PlatformTextField();
		panel6.add(sgDiffFromTheoStrikesAroundMoneyTF, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(35, 20), new Dimension(35, 20), new Dimension(35, 20), 0, false));
		final JLabel label5 = new JLabel();
		label5.setText("strikes around money");
		panel6.add(label5, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		sgDiffFromTheoSelectActiveMonthsBtn = new JButton();
		sgDiffFromTheoSelectActiveMonthsBtn.setText("Select active months");
		sgDiffFromTheoSelectActiveMonthsBtn.setMargin(new Insets(0, 0, 0, 0));
		panel6.add(sgDiffFromTheoSelectActiveMonthsBtn, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20), 0, false));
		// The "DeltaRythm" tab: the add bar in row 0, the delta table in row 1 and a vertical
		// spacer in row 2.
		final JPanel panel7 = new JPanel();
		panel7.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
		optionsTabbedPane.addTab("DeltaRythm", panel7);
		final JScrollPane scrollPane3 = new JScrollPane();
		panel7.add(scrollPane3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		deltaTable = new JXTable();
		deltaTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		scrollPane3.setViewportView(deltaTable);
		final Spacer spacer8 = new Spacer();
		panel7.add(spacer8, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		final Spacer spacer9 = new Spacer();
		panel7.add(spacer9, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null, 0, false));
		final JPanel panel8 = new JPanel();
		panel8.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
		panel7.add(panel8, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		deltaBaseAssetCombo = new JComboBox();
		deltaBaseAssetCombo.setEnabled(true);
		deltaBaseAssetCombo.setEditable(false);
		panel8.add(deltaBaseAssetCombo, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20), 0, false));
		final Spacer spacer10 = new Spacer();
		panel8.add(spacer10, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		deltaAddBaseAsset = new JButton();
		deltaAddBaseAsset.setText("add");
		deltaAddBaseAsset.setMargin(new Insets(0, 0, 0, 0));
		panel8.add(deltaAddBaseAsset, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, 20), new Dimension(50, 20), new Dimension(50, 20), 0, false));
		// The "Out standing" tab is a 5 by 5 grid. Rows 0 and 1 hold the long and short labels and
		// fields, with the view combo and reset button each spanning both rows. Row 2 holds the
		// two add bars, row 3 the two tables, and row 4 a spacer.
		final JPanel panel9 = new JPanel();
		panel9.setLayout(new GridLayoutManager(5, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
		optionsTabbedPane.addTab("Out standing", panel9);
		final JScrollPane scrollPane4 = new JScrollPane();
		panel9.add(scrollPane4, new GridConstraints(3, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		outStandingTable = new JXTable();
		outStandingTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		scrollPane4.setViewportView(outStandingTable);
		final JLabel label6 = new JLabel();
		label6.setText("Current Option Outstanding long");
		panel9.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JLabel label7 = new JLabel();
		label7.setText("Current Option Outstanding short");
		panel9.add(label7, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		// The long and short fields are never editable; only updateUI writes them.
		currOptionOSLong = new PlatformTextField();
		currOptionOSLong.setText("");
		currOptionOSLong.setEditable(false);
		panel9.add(currOptionOSLong, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20), 0, false));
		currOptionOSShort = new PlatformTextField();
		currOptionOSShort.setText("");
		currOptionOSShort.setEditable(false);
		panel9.add(currOptionOSShort, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20), 0, false));
		// The reset button spans rows 0 and 1 of column 3, beside both current-outstanding fields.
		resetOutstandingBtn = new JButton();
		resetOutstandingBtn.setText("reset");
		panel9.add(resetOutstandingBtn, new GridConstraints(0, 3, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(90, 20), new Dimension(90, 20), new Dimension(90, 20), 0, false));
		final Spacer spacer11 = new Spacer();
		panel9.add(spacer11, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		final Spacer spacer12 = new Spacer();
		panel9.add(spacer12, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null, 0, false));
		// Column 4 of row 3 holds the exchange outstanding table, to the right of the base-asset
		// table that spans columns 0 to 3.
		final JPanel panel10 = new JPanel();
		panel10.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), 0, 0, false, false));
		panel9.add(panel10, new GridConstraints(3, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JScrollPane scrollPane5 = new JScrollPane();
		panel10.add(scrollPane5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		outstandingExchangeTable = new JXTable();
		outstandingExchangeTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		scrollPane5.setViewportView(outstandingExchangeTable);
		final Spacer spacer13 = new Spacer();
		panel10.add(spacer13, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		// Add bar for base-asset outstanding rows under the long and short fields. The exchange
		// add bar follows in column 4.
		final JPanel panel11 = new JPanel();
		panel11.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
		panel9.add(panel11, new GridConstraints(2, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		baseAssetsCombo = new JComboBox();
		baseAssetsCombo.setEnabled(true);
		baseAssetsCombo.setEditable(false);
		panel11.add(baseAssetsCombo, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20), 0, false));
		addOutstandingRowBtn = new JButton();
		addOutstandingRowBtn.setText("add");
		addOutstandingRowBtn.setMargin(new Insets(0, 0, 0, 0));
		panel11.add(addOutstandingRowBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, 20), new Dimension(50, 20), new Dimension(50, 20), 0, false));
		final Spacer spacer14 = new Spacer();
		panel11.add(spacer14, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		final JPanel panel12 = new JPanel();
		panel12.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
		panel9.add(panel12, new GridConstraints(2, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		outstandingExchangeCombo = new JComboBox();
		outstandingExchangeCombo.setEnabled(true);
		outstandingExchangeCombo.setEditable(false);
		panel12.add(outstandingExchangeCombo, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20), 0, false));
		final Spacer spacer15 = new Spacer();
		panel12.add(spacer15, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null, 0, false));
		outstandingAddExchangeBtn = new JButton();
		outstandingAddExchangeBtn.setText("add");
		outstandingAddExchangeBtn.setMargin(new Insets(0, 0, 0, 0));
		panel12.add(outstandingAddExchangeBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, 20), new Dimension(50, 20), new Dimension(50, 20), 0, false));
		// The view combo only selects which base asset updateUI reads. It does not change the
		// settings.
		outstandingViewBaseAssetCombo = new JComboBox();
		panel9.add(outstandingViewBaseAssetCombo, new GridConstraints(0, 1, 2, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 2, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		// Root component for form tooling. It is the same panel returned by getMainPanel.
		return mainPanel;
	}

	/**
	 * Callback that lets one month-picker panel serve several guards: the two implementations in
	 * bind route reads and writes to different per-strike-group flags in settings.
	 */
	private interface ActiveMonthPanel {
		boolean isSelected(StrikeGroup sg);
		void setSelected(StrikeGroup sg, boolean selected);
	}

	/**
	 * Grid with one row per options market: a bold base-asset name, then one checkbox per strike
	 * group, each labeled with its month. Nothing is laid out until showPanel is called.
	 */
	private static class SGActiveMonthsPanel extends JPanel {
		private final StockOptionLowLevelSettings settings;
		private final Header<OptionsMarket> optionsMarkets;
		private final ActiveMonthPanel activeMonthPanel;

		/**
		 * Only stores its arguments. The grid is built later, in showPanel.
		 */
		public SGActiveMonthsPanel(StockOptionLowLevelSettings settings, Header<OptionsMarket> optionsMarkets, ActiveMonthPanel activeMonthPanel) {
			this.settings = settings;
			this.optionsMarkets = optionsMarkets;
			this.activeMonthPanel = activeMonthPanel;
		}

		/**
		 * Sizes the grid from the data before adding components. For example, two markets with 3
		 * and 5 strike groups give 2 rows and 6 columns, column 0 for names and columns 1 to 5 for
		 * months.
		 */
		public void showPanel() {
			int rowNum = optionsMarkets.size();
			// The widest market sets the column count, and shorter rows leave their trailing cells
			// empty.
			int maxMonths = 0;
			for (Node<OptionsMarket> node = optionsMarkets.next(); node.isNotHeader(); node = node.next()) {
				if (node.value.getStrikeGroupsCount() > maxMonths) {
					maxMonths = node.value.getStrikeGroupsCount();
				}
			}
			// At least one row is declared, so an empty market list still gives a valid 1-row,
			// 1-column layout with nothing in it.
			setLayout(new GridLayoutManager(Math.max(rowNum, 1), maxMonths+1, new Insets(0, 0, 0, 0), 0, 0));
			int row = 0;
			for (Node<OptionsMarket> node = optionsMarkets.next(); node.isNotHeader(); node = node.next()) {
				final JLabel baseAssetLabel = new JLabel();
				baseAssetLabel.setText(node.value.getBaseAsset().getName());
				baseAssetLabel.setHorizontalAlignment(2);
				baseAssetLabel.setFont(baseAssetLabel.getFont().deriveFont(java.awt.Font.BOLD));
				add(baseAssetLabel, new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
				// Checkboxes follow the order of getStrikeGroups() from left to right, starting in
				// column 1.
				List<StrikeGroup> strikeGroupsSorted = node.value.getStrikeGroups();
                int col = 1;
				for (final StrikeGroup strikeGroup : strikeGroupsSorted) {
					JCheckBox cb = new JCheckBox(strikeGroup.getMonth());
					// Each checkbox starts from the callback's current flag for its strike group.
					cb.setSelected(activeMonthPanel.isSelected(strikeGroup));
					// Each toggle is written through the callback at once, so settings change
					// without any separate save step in this window.
					cb.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							activeMonthPanel.setSelected(strikeGroup, cb.isSelected());
						}
					});
					add(cb, new GridConstraints(row, col, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
                    col++;
                }
                row++;
            }
        }
    }
}
