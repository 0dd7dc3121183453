/*
 * Builds a Swing form that shows one base asset and, when editing is allowed, lets the user change
 * it and save it. The constructor first lays out the components. It then installs field
 * formatters, locks fields according to its two flags, fills the combo boxes with their choices
 * and copies the asset's values into the components. Only after that does it wire the buttons. For
 * a DynamicBaseAsset in edit mode, listeners push each user change straight into the asset object,
 * so the asset itself, not the components, holds the pending edits. Saving validates that asset
 * field by field and writes it through DynamicBaseAssetDBUtils. A second button opens a separate
 * window that is handed the form's three step-strategy combo boxes.
 */
package com.dorrovan.mmm.model.baseasset.ui;

import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.dynamic.DynamicBaseAsset;
import com.dorrovan.mmm.model.baseasset.dynamic.DynamicBaseAssetDBUtils;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.BarakWindowListener;
import com.dorrovan.mmm.modules.ui.util.TFDocumentListener;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.apache.log4j.Logger;

/**
 * Each instance works on the single asset given to its constructor for the whole life of the form;
 * apart from the components, the only state is that asset, the hosting frame and the last
 * step-strategy window.
 */
public class BaseAssetEditUI {
    private static final Logger log = Logger.getLogger(BaseAssetEditUI.class);

    /**
     * Panel handed to callers through getMainPanel; $$$setupUI$$$ nests it inside a local root
     * panel and builds every other component beneath it.
     */
    private JPanel mainPanel;
    /**
     * Seven-row single-column panel holding, top to bottom, a separator, five rows of fields and
     * the save button.
     */
    private JPanel optionDetailsPanel;
    /**
     * Integer field bound to getPegasusId; it stays editable only when the form is both editable
     * and new.
     */
    private PlatformTextField<Integer> baseAssetIdTF;
    private PlatformTextField<String> uniqueNameTF;
    private PlatformTextField<String> hebNameTF;
    private JComboBox baseAssetTypeCombo;
    private JComboBox exerciseTypeCombo;
    private JComboBox exchangeCombo;
    private JComboBox currencyCombo;
    private PlatformTextField<String> underlyingSymbolTF;
    /**
     * Shown together with underlyingSymbolTF only while the asset's type is non-null and reports
     * isStock.
     */
    private JLabel underlyingSymbolLabel;
    /**
     * Lists the assets returned by BaseAssetUtils.getAllBaseAssets at construction time; the list
     * is not reloaded while the form is open.
     */
    private JComboBox parentBaseAssetCombo;
    private PlatformTextField<Integer> baseAssetMultiplierTF;
    private PlatformTextField<Integer> optionsMoneyMultiplierTF;
    private PlatformTextField<Integer> futuresMoneyMultiplierTF;
    private PlatformTextField<String> bloombergOptionsPrefixTF;
    private PlatformTextField<String> bloombergFuturesPrefixTF;
    private PlatformTextField<String> bloombergOptionsExchangeTF;
    /**
     * The three step-strategy combos are filled from one list of strategies and are also handed,
     * as live objects, to the step-strategy window.
     */
    private JComboBox optionStepStrategy;
    private JComboBox futureStepStrategy;
    private JComboBox spreadStepStrategy;
    private JButton editStepStrategyBtn;
    /**
     * Public, unlike the other components; the constructor hides it when the form is read-only.
     */
    public JButton saveBtn;

    /**
     * Window hosting this form; the save dialogs are positioned relative to it and onClose
     * disposes it.
     */
    private final JFrame frame;
    /**
     * The asset being shown; in edit mode the listeners from bind mutate it directly, and
     * validData and save read this object rather than the components.
     */
    private final BaseAsset baseAsset;

    /**
     * Read-only view of an existing asset: no text field is editable, no combo is enabled, both
     * buttons are hidden and bind attaches no listeners.
     */
    public BaseAssetEditUI(JFrame frame, BaseAsset baseAsset){
        this(frame, baseAsset, false, false);
    }

    /**
     * allowToEdit decides whether anything can change; isNew additionally unlocks the ID and
     * unique-name fields and switches on the duplicate checks in validData. The order is fixed:
     * the components must exist before formatters or edit flags touch them, the combos must hold
     * their items before bind selects values, and bind loads values before attaching listeners so
     * loading does not echo back into the asset.
     */
    public BaseAssetEditUI(final JFrame frame, final BaseAsset baseAsset, boolean allowToEdit, boolean isNew){
        this.frame = frame;
        this.baseAsset = baseAsset;
        // Creates and lays out every component field; each later step dereferences them, so this
        // call must come first.
        $$$setupUI$$$();

        // Integer formatters go on the four numeric fields and string formatters on the six text
        // fields before bind writes any value into them.
        PlatformUIUtils.applyIntegerFormatter(baseAssetIdTF, baseAssetMultiplierTF, optionsMoneyMultiplierTF, futuresMoneyMultiplierTF);
        PlatformUIUtils.applyStringFormatter(uniqueNameTF, hebNameTF, underlyingSymbolTF, bloombergOptionsPrefixTF, bloombergFuturesPrefixTF, bloombergOptionsExchangeTF);

        // Read-only mode locks all ten text fields; the eight combos are disabled separately
        // inside initCombos.
        if (!allowToEdit) {
            PlatformUIUtils.applyEditable(false, baseAssetIdTF, baseAssetMultiplierTF, optionsMoneyMultiplierTF, futuresMoneyMultiplierTF, uniqueNameTF, hebNameTF, underlyingSymbolTF, bloombergOptionsPrefixTF, bloombergFuturesPrefixTF, bloombergOptionsExchangeTF);
        }
        // For an existing asset the ID and unique name stay fixed even in edit mode; validData
        // runs its uniqueness checks for these two keys only when isNew is true.
        if (!isNew) {
            PlatformUIUtils.applyEditable(false, baseAssetIdTF, uniqueNameTF);
        }

        // Fills the combos before bind, because setSelectedItem on an uneditable combo cannot
        // select an object that is not yet in its list.
        initCombos(allowToEdit);

        bind(allowToEdit, isNew);

        // Only edit mode gets button handlers; in read-only mode both buttons are hidden instead,
        // so neither is visible without a handler.
        if (allowToEdit){
            addButtonsActions(isNew);
        } else{
            editStepStrategyBtn.setVisible(false);
            saveBtn.setVisible(false);
        }
    }

    /**
     * Wires the save and step-strategy buttons; isNew is captured by the save handler, so every
     * later click validates with the same duplicate-check mode.
     */
    private void addButtonsActions(final boolean isNew) {
        saveBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // validData returns null when every check passes, otherwise the message of the
                // first check that fails.
                String status = validData(isNew);
                if (status == null) {
                    try {
                        // save writes only DynamicBaseAsset instances; for any other asset it does
                        // nothing, yet the notification and the success dialog below still follow.
                        save();
                        // Called after save for new and existing assets alike; an exception from
                        // save or from this call skips the success dialog and goes to the catch
                        // block.
                        BaseAssetUtils.newBaseAssetAdded(baseAsset);
                        JOptionPane.showMessageDialog(frame, "Base asset " + baseAsset.getName() + " was saved successfully", "Save process succeeded", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception ex){
                        JOptionPane.showMessageDialog(frame, "Error saving base asset " + baseAsset.getName() + ", see log for error", "Save process failed", JOptionPane.ERROR_MESSAGE);
                        log.error("error saving base asset", ex);
                    }
                } else {
                    // On a validation failure nothing is written, and the asset keeps the user's
                    // edits, so the user can correct the reported field and click Save again.
                    JOptionPane.showMessageDialog(frame, status, "Save process failed", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Opens a fresh step-strategy window on each click; see showStepStrategyEditWindow for how
        // an earlier window is handled.
        editStepStrategyBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showStepStrategyEditWindow();
            }
        });
    }

    /**
     * Sets right-to-left orientation on all eight combos, disables them in read-only mode, then
     * fills them. Items are added while no listener is attached yet, so the automatic selection of
     * the first item added to each empty combo never reaches the asset.
     */
    private void initCombos(boolean allowToEdit){
        baseAssetTypeCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        exerciseTypeCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        exchangeCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        currencyCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        parentBaseAssetCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        optionStepStrategy.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        futureStepStrategy.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        spreadStepStrategy.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        if (!allowToEdit){
            baseAssetTypeCombo.setEnabled(false);
            exerciseTypeCombo.setEnabled(false);
            exchangeCombo.setEnabled(false);
            currencyCombo.setEnabled(false);
            parentBaseAssetCombo.setEnabled(false);
            optionStepStrategy.setEnabled(false);
            futureStepStrategy.setEnabled(false);
            spreadStepStrategy.setEnabled(false);
        }

        // Only these three types are offered, while the other enum combos list every constant. If
        // the asset's type is some other constant, bind's setSelectedItem leaves the current
        // selection, here Stock as the first item added, because an uneditable JComboBox ignores
        // an object that is not in its list.
        baseAssetTypeCombo.addItem(BaseAssetType.Stock);
        baseAssetTypeCombo.addItem(BaseAssetType.Index);
        baseAssetTypeCombo.addItem(BaseAssetType.forex);

        for (OptionExerciseType optionExerciseType : OptionExerciseType.values()){
            exerciseTypeCombo.addItem(optionExerciseType);
        }

        for (Exchange exchange : Exchange.values()){
            exchangeCombo.addItem(exchange);
        }

        for (Currency currency : Currency.values()){
            currencyCombo.addItem(currency);
        }

        // The loop variable shadows the baseAsset field; every asset returned is offered as a
        // possible parent.
        for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()){
            parentBaseAssetCombo.addItem(baseAsset);
        }

        // Each strategy is added to all three combos in the same pass, so they offer the same
        // choices in the same order.
        for (StepStrategy stepStrategy : BaseAssetUtils.getAllStepStrategies()) {
            optionStepStrategy.addItem(stepStrategy);
            futureStepStrategy.addItem(stepStrategy);
            spreadStepStrategy.addItem(stepStrategy);
        }
    }

    /**
     * Copies every asset value into its component and sets the underlying-symbol visibility. Only
     * for an editable DynamicBaseAsset does it then attach one listener per component that writes
     * user changes back into the asset; any other asset is displayed but never modified, even when
     * allowToEdit is true.
     */
    private void bind(boolean allowToEdit, boolean isNew){
        baseAssetIdTF.setValueIn(baseAsset.getPegasusId());
        uniqueNameTF.setValueIn(baseAsset.getName());
        hebNameTF.setValueIn(baseAsset.getHebName());
        baseAssetTypeCombo.setSelectedItem(baseAsset.getBaseAssetType());
        exerciseTypeCombo.setSelectedItem(baseAsset.getExerciseType());
        exchangeCombo.setSelectedItem(baseAsset.getExchange());
        currencyCombo.setSelectedItem(baseAsset.getCurrency());
        underlyingSymbolTF.setValueIn(baseAsset.getUnderlyingStockId());
        // The parent is matched against the combo items loaded in initCombos; an object not found
        // among them leaves the current selection unchanged.
        parentBaseAssetCombo.setSelectedItem(baseAsset.getParentAsset());
        baseAssetMultiplierTF.setValueIn(baseAsset.getBaseAssetMultiplier());
        // The options money multiplier is passed through Math.round for the integer field, so a
        // stored 2.4 is shown as 2 and 2.5 as 3. The asset keeps its stored value until the user
        // edits this field.
        optionsMoneyMultiplierTF.setValueIn(Math.round(baseAsset.getOptionsMoneyMultiplier()));
        futuresMoneyMultiplierTF.setValueIn(baseAsset.getFuturesMoneyMultiplier());
        bloombergOptionsPrefixTF.setValueIn(baseAsset.getBloombergOptPrefix());
        bloombergFuturesPrefixTF.setValueIn(baseAsset.getBloombergFutPrefix());
        bloombergOptionsExchangeTF.setValueIn(baseAsset.getBloombergOptExchange());
        optionStepStrategy.setSelectedItem(baseAsset.getOptionsStepStrategy());
        futureStepStrategy.setSelectedItem(baseAsset.getFuturesStepStrategy());
        spreadStepStrategy.setSelectedItem(baseAsset.getSpreadsStepStrategy());

        // Hidden when the type is null or not a stock. Only the type-combo listener below, which
        // exists in edit mode alone, shows it again later.
        if (baseAsset.getBaseAssetType() == null || !baseAsset.getBaseAssetType().isStock()){
            underlyingSymbolLabel.setVisible(false);
            underlyingSymbolTF.setVisible(false);
        }

        // Listeners are attached only when the asset can be mutated, which requires edit mode and
        // a DynamicBaseAsset. Because they are added after the values above were loaded, those
        // initial setValueIn and setSelectedItem calls do not trigger them.
        if (allowToEdit && baseAsset instanceof DynamicBaseAsset) {
            final DynamicBaseAsset dynamicBaseAsset = (DynamicBaseAsset) baseAsset;

            // The ID and name listeners are attached only for new assets, matching the
            // constructor, which leaves these two fields editable only then.
            if (isNew) {
                baseAssetIdTF.getDocument().addDocumentListener(new TFDocumentListener() {
                    @Override
                    protected void userChangedTF() {
                        // When getValue returns null the setter is skipped and the asset keeps its
                        // previous value; the same null rule holds for every listener below.
                        Integer value = baseAssetIdTF.getValue();
                        if (value != null) {
                            dynamicBaseAsset.setId(value);
                        }
                    }
                });
                uniqueNameTF.getDocument().addDocumentListener(new TFDocumentListener() {
                    @Override
                    protected void userChangedTF() {
                        String value = uniqueNameTF.getValue();
                        if (value != null) {
                            dynamicBaseAsset.setName(value);
                        }
                    }
                });
            }
            hebNameTF.getDocument().addDocumentListener(new TFDocumentListener() {
                @Override
                protected void userChangedTF() {
                    String value = hebNameTF.getValue();
                    if (value != null) {
                        dynamicBaseAsset.setHebName(value);
                    }
                }
            });
            // The combo listeners fire on each selection change, whether it comes from the user or
            // from code calling setSelectedItem.
            baseAssetTypeCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // getSelectedItem is null only when nothing is selected, for example if the
                    // combo holds no items.
                    BaseAssetType selectedItem = (BaseAssetType) baseAssetTypeCombo.getSelectedItem();
                    if (selectedItem != null) {
                        dynamicBaseAsset.setBaseAssetType(selectedItem);
                        // The type is read back from the same asset just updated, so the
                        // underlying-symbol row follows the new choice at once: a type whose
                        // isStock is true shows it, any other type hides it.
                        if (baseAsset.getBaseAssetType() != null && baseAsset.getBaseAssetType().isStock()){
                            underlyingSymbolLabel.setVisible(true);
                            underlyingSymbolTF.setVisible(true);
                        } else{
                            underlyingSymbolLabel.setVisible(false);
                            underlyingSymbolTF.setVisible(false);
                        }
                    }
                }
            });
            exerciseTypeCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    OptionExerciseType selectedItem = (OptionExerciseType) exerciseTypeCombo.getSelectedItem();
                    if (selectedItem != null) {
                        dynamicBaseAsset.setExerciseType(selectedItem);
                    }
                }
            });
            exchangeCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Exchange selectedItem = (Exchange) exchangeCombo.getSelectedItem();
                    if (selectedItem != null) {
                        dynamicBaseAsset.setExchange(selectedItem);
                    }
                }
            });
            currencyCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Currency selectedItem = (Currency) currencyCombo.getSelectedItem();
                    if (selectedItem != null) {
                        dynamicBaseAsset.setCurrency(selectedItem);
                    }
                }
            });
            underlyingSymbolTF.getDocument().addDocumentListener(new TFDocumentListener() {
                @Override
                protected void userChangedTF() {
                    String value = underlyingSymbolTF.getValue();
                    if (value != null) {
                        dynamicBaseAsset.setUnderlyingStockId(value);
                    }
                }
            });
            // Selecting a parent replaces the asset's parent; because null selections are skipped,
            // this listener never clears a parent already set.
            parentBaseAssetCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    BaseAsset selectedItem = (BaseAsset) parentBaseAssetCombo.getSelectedItem();
                    if (selectedItem != null) {
                        dynamicBaseAsset.setParentAsset(selectedItem);
                    }
                }
            });
            baseAssetMultiplierTF.getDocument().addDocumentListener(new TFDocumentListener() {
                @Override
                protected void userChangedTF() {
                    Integer value = baseAssetMultiplierTF.getValue();
                    if (value != null) {
                        dynamicBaseAsset.setBaseAssetMultiplier(value);
                    }
                }
            });
            // The integer typed here replaces the asset's options money multiplier, so a stored
            // fractional value such as 2.4 becomes whatever integer the user enters.
            optionsMoneyMultiplierTF.getDocument().addDocumentListener(new TFDocumentListener() {
                @Override
                protected void userChangedTF() {
                    Integer value = optionsMoneyMultiplierTF.getValue();
                    if (value != null) {
                        dynamicBaseAsset.setOptionsMoneyMultiplier(value);
                    }
                }
            });
            futuresMoneyMultiplierTF.getDocument().addDocumentListener(new TFDocumentListener() {
                @Override
                protected void userChangedTF() {
                    Integer value = futuresMoneyMultiplierTF.getValue();
                    if (value != null) {
                        dynamicBaseAsset.setFuturesMoneyMultiplier(value);
                    }
                }
            });
            bloombergOptionsPrefixTF.getDocument().addDocumentListener(new TFDocumentListener() {
                @Override
                protected void userChangedTF() {
                    String value = bloombergOptionsPrefixTF.getValue();
                    if (value != null) {
                        dynamicBaseAsset.setBloombergOptPrefix(value);
                    }
                }
            });
            bloombergFuturesPrefixTF.getDocument().addDocumentListener(new TFDocumentListener() {
                @Override
                protected void userChangedTF() {
                    String value = bloombergFuturesPrefixTF.getValue();
                    if (value != null) {
                        dynamicBaseAsset.setBloombergFutPrefix(value);
                    }
                }
            });
            bloombergOptionsExchangeTF.getDocument().addDocumentListener(new TFDocumentListener() {
                @Override
                protected void userChangedTF() {
                    String value = bloombergOptionsExchangeTF.getValue();
                    if (value != null) {
                        dynamicBaseAsset.setBloombergOptExchange(value);
                    }
                }
            });
            // These three listeners also fire if the step-strategy window, which receives these
            // same combo objects, changes their selection.
            optionStepStrategy.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    StepStrategy selectedItem = (StepStrategy) optionStepStrategy.getSelectedItem();
                    if (selectedItem != null) {
                        dynamicBaseAsset.setOptionStepStrategy(selectedItem);
                    }
                }
            });
            futureStepStrategy.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    StepStrategy selectedItem = (StepStrategy) futureStepStrategy.getSelectedItem();
                    if (selectedItem != null) {
                        dynamicBaseAsset.setFutureStepStrategy(selectedItem);
                    }
                }
            });
            spreadStepStrategy.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    StepStrategy selectedItem = (StepStrategy) spreadStepStrategy.getSelectedItem();
                    if (selectedItem != null) {
                        dynamicBaseAsset.setSpreadStepStrategy(selectedItem);
                    }
                }
            });
        }
    }

    /**
     * Persists only DynamicBaseAsset instances; the caller treats any return without an exception
     * as a success.
     */
    private void save(){
        if (baseAsset instanceof DynamicBaseAsset) {
            DynamicBaseAssetDBUtils.saveBaseAsset(((DynamicBaseAsset) baseAsset));
        }
    }

    /**
     * Checks the asset, not the components, in a fixed order and returns the first problem as a
     * user-facing message, or null when all checks pass. Example: a new asset with ID 0 and a
     * blank name reports the missing ID first. With a nonzero ID already held by another asset, it
     * reports the duplicate before the name is examined.
     */
    private String validData(boolean isNew){
        // An ID of zero is treated as not entered.
        if (baseAsset.getPegasusId() == 0) {
            return "Please insert unique ID";
        }
        // Duplicate lookups run only for new assets, whose ID and name are the only ones the form
        // lets change.
        if (isNew && BaseAssetUtils.getBaseAssetByPegasusId(baseAsset.getPegasusId()) != null){
            return "Base asset with this ID already exists";
        }
        // trim makes whitespace-only names count as missing; the same rule applies to each text
        // check below.
        if (baseAsset.getName() == null || baseAsset.getName().trim().length() == 0) {
            return "Please insert unique name";
        }
        if (isNew && BaseAssetUtils.getBaseAssetByName(baseAsset.getName()) != null){
            return "Base asset with this name already exists";
        }
        if (baseAsset.getHebName() == null || baseAsset.getHebName().trim().length() == 0) {
            return "Please insert heb name";
        }
        // The type must be checked here, before the underlying-symbol check below calls isStock on
        // it.
        if (baseAsset.getBaseAssetType() == null) {
            return "Please select base asset type";
        }
        if (baseAsset.getExerciseType() == null) {
            return "Please select exercise type";
        }
        if (baseAsset.getExchange() == null) {
            return "Please select exchange";
        }
        if (baseAsset.getCurrency() == null) {
            return "Please select currency";
        }
        // The underlying symbol is required only for stock types; for other types the field is
        // hidden and its value is not checked.
        if (baseAsset.getBaseAssetType().isStock() &&
                (baseAsset.getUnderlyingStockId() == null || baseAsset.getUnderlyingStockId().trim().length() == 0)) {
            return "Please insert underlying stock symbol";
        }
        // Zero counts as missing for each of the three multipliers.
        if (baseAsset.getBaseAssetMultiplier() == 0) {
            return "Please insert base asset multiplier";
        }
        // Compared with 0f against the stored value, not the rounded one shown, so a stored 0.3
        // passes here while the field displays 0.
        if (baseAsset.getOptionsMoneyMultiplier() == 0f) {
            return "Please insert options money multiplier";
        }
        if (baseAsset.getFuturesMoneyMultiplier() == 0) {
            return "Please insert futures money multiplier";
        }
        if (baseAsset.getBloombergOptPrefix() == null || baseAsset.getBloombergOptPrefix().trim().length() == 0) {
            return "Please insert bloomberg option prefix";
        }
        if (baseAsset.getBloombergFutPrefix() == null || baseAsset.getBloombergFutPrefix().trim().length() == 0) {
            return "Please insert bloomberg future prefix";
        }
        if (baseAsset.getBloombergOptExchange() == null || baseAsset.getBloombergOptExchange().trim().length() == 0) {
            return "Please insert bloomberg option exchange";
        }
        // The three step strategies are checked last, each only for being selected.
        if (baseAsset.getOptionsStepStrategy() == null) {
            return "Please select option step strategy";
        }
        if (baseAsset.getFuturesStepStrategy() == null) {
            return "Please select future step strategy";
        }
        if (baseAsset.getSpreadsStepStrategy() == null) {
            return "Please select spread step strategy";
        }

        return null;
    }

    /**
     * Disposes the hosting frame given to the constructor; a step-strategy window opened from this
     * form is a separate frame and is not touched here.
     */
    public void onClose() {
        frame.dispose();
    }

    /**
     * Returns the panel to embed; $$$setupUI$$$ has already given it a root panel as parent, and
     * adding it to another container moves it there.
     */
    public JPanel getMainPanel(){
        return mainPanel;
    }

    /**
     * Most recent step-strategy window, kept so that the next click can hide it before opening a
     * new one.
     */
    private JFrame stepStrategyWindow = null;
    /**
     * Each click hides any earlier window and builds a fresh one, so at most one window opened
     * from this form is visible at a time. The earlier window is only made invisible here, not
     * disposed.
     */
    private void showStepStrategyEditWindow() {
        if (stepStrategyWindow != null){
            stepStrategyWindow.setVisible(false);
        }
        stepStrategyWindow = null;
        // This local frame shadows the field of the same name; the new window, not the asset
        // form's frame, is what BaseAssetStepEditUI receives.
        final JFrame frame = new JFrame("StepStrategyEdit");
        // Passes the form's own three step combos as live objects, in option, future, spread
        // order, so the step editor works on the same components the form's listeners watch.
        ArrayList<JComboBox> jComboBoxes = new ArrayList<>();
        jComboBoxes.add(optionStepStrategy);
        jComboBoxes.add(futureStepStrategy);
        jComboBoxes.add(spreadStepStrategy);
        final BaseAssetStepEditUI editStepUI = new BaseAssetStepEditUI(frame, true, jComboBoxes);

        frame.setContentPane(editStepUI.getMainPanel());

        // pack computes preferred sizes, then setBounds overrides them with a fixed 500 by 230
        // window at screen position 100, 50; the maximum size is set to the same dimension.
        frame.pack();
        Dimension dim = new Dimension(500,230);
        Point p = new Point(100,50);
        frame.setBounds(new Rectangle(p,dim));
        frame.setMaximumSize(dim);
        frame.setResizable(true);
        // Closing disposes the window; the listener below lets BaseAssetStepEditUI run its own
        // close handling during the closing event.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        frame.addWindowListener(new BarakWindowListener() {
            @Override
            public void windowClosing(WindowEvent e) {
                editStepUI.onClose();
            }
        });

        // Recorded before showing, so that a later click can find and hide this window.
        stepStrategyWindow = frame;
        frame.setVisible(true);
    }

    /** Builds the form's component tree and grid layout. */
    private void $$$setupUI$$$() {
        // The root panel is a two-by-two grid: mainPanel sits top-left at a fixed size, with a
        // growing horizontal spacer to its right and a vertical spacer below, which keep the form
        // pinned to the corner when the container is larger.
        final JPanel rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // mainPanel has three rows and two columns: optionDetailsPanel spans rows 0 and 1 of
        // column 0, with spacers to its right and below.
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(mainPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // optionDetailsPanel rows: 0 separator, 1 identity fields, 2 market fields, 3 multipliers,
        // 4 prefix and exchange codes, 5 step strategies, 6 save button.
        optionDetailsPanel = new JPanel();
        optionDetailsPanel.setLayout(new GridLayoutManager(7, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        optionDetailsPanel.setVisible(true);
        mainPanel.add(optionDetailsPanel, new GridConstraints(0, 0, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Ten columns holding the ID pair in 0 and 1, unique name in 2 and 3, heb name in 4 and 5,
        // the type label and combo in 6 and 7, the exercise combo in 8, and a growing spacer in 9
        // that takes the spare width.
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 10, new Insets(0, 0, 0, 0), -1, -1, false, false));
        optionDetailsPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        baseAssetTypeCombo = new JComboBox();
        Font baseAssetTypeComboFont = baseAssetTypeCombo.getFont();
        // Labels, combos and buttons get a 10-point font, while text fields keep their default
        // size and change only the family.
        baseAssetTypeCombo.setFont(new Font("Arial", baseAssetTypeComboFont.getStyle(), 10));
        // Preferred and maximum width are both 60 with height 20, so the combo does not widen past
        // 60 even though its horizontal policy allows growth.
        panel1.add(baseAssetTypeCombo, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(60, 20), new Dimension(60, 20)));
        final JLabel label1 = new JLabel();
        label1.setText("Type");
        Font label1Font = label1.getFont();
        label1.setFont(new Font("Arial", label1Font.getStyle(), 10));
        panel1.add(label1, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        uniqueNameTF = new PlatformTextField();
        Font uniqueNameTFFont = uniqueNameTF.getFont();
        uniqueNameTF.setFont(new Font("Arial", uniqueNameTFFont.getStyle(), uniqueNameTFFont.getSize()));
        // Text fields use -1 for height, which leaves the height to the layout while the width is
        // fixed at 70.
        panel1.add(uniqueNameTF, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), new Dimension(70, -1)));
        final JLabel label2 = new JLabel();
        label2.setText("Unique Name");
        Font label2Font = label2.getFont();
        label2.setFont(new Font("Arial", label2Font.getStyle(), 10));
        panel1.add(label2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        baseAssetIdTF = new PlatformTextField();
        Font baseAssetIdTFFont = baseAssetIdTF.getFont();
        baseAssetIdTF.setFont(new Font("Arial", baseAssetIdTFFont.getStyle(), baseAssetIdTFFont.getSize()));
        panel1.add(baseAssetIdTF, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), new Dimension(40, -1)));
        final JLabel label3 = new JLabel();
        label3.setText("ID");
        Font label3Font = label3.getFont();
        label3.setFont(new Font("Arial", label3Font.getStyle(), 10));
        panel1.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Heb Name");
        Font label4Font = label4.getFont();
        label4.setFont(new Font("Arial", label4Font.getStyle(), 10));
        panel1.add(label4, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        hebNameTF = new PlatformTextField();
        Font hebNameTFFont = hebNameTF.getFont();
        hebNameTF.setFont(new Font("Arial", hebNameTFFont.getStyle(), hebNameTFFont.getSize()));
        panel1.add(hebNameTF, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), new Dimension(70, -1)));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 9, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        exerciseTypeCombo = new JComboBox();
        Font exerciseTypeComboFont = exerciseTypeCombo.getFont();
        exerciseTypeCombo.setFont(new Font("Arial", exerciseTypeComboFont.getStyle(), 10));
        panel1.add(exerciseTypeCombo, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(80, 20), new Dimension(80, 20)));
        final JSeparator separator1 = new JSeparator();
        optionDetailsPanel.add(separator1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Nine columns holding exchange in 0 and 1, currency in 2 and 3, the underlying-symbol
        // label and field in 4 and 5, which bind may hide, parent asset in 6 and 7, and a spacer
        // in 8.
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 9, new Insets(0, 0, 0, 0), -1, -1, false, false));
        optionDetailsPanel.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Currency");
        Font label5Font = label5.getFont();
        label5.setFont(new Font("Arial", label5Font.getStyle(), 10));
        panel2.add(label5, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Exchange");
        Font label6Font = label6.getFont();
        label6.setFont(new Font("Arial", label6Font.getStyle(), 10));
        panel2.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        exchangeCombo = new JComboBox();
        Font exchangeComboFont = exchangeCombo.getFont();
        exchangeCombo.setFont(new Font("Arial", exchangeComboFont.getStyle(), 10));
        panel2.add(exchangeCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(80, 20), new Dimension(80, 20)));
        currencyCombo = new JComboBox();
        Font currencyComboFont = currencyCombo.getFont();
        currencyCombo.setFont(new Font("Arial", currencyComboFont.getStyle(), 10));
        panel2.add(currencyCombo, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(60, 20), new Dimension(60, 20)));
        final Spacer spacer2 = new Spacer();
        panel2.add(spacer2, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        underlyingSymbolLabel = new JLabel();
        underlyingSymbolLabel.setText("UnderlyingSymbol");
        Font underlyingSymbolLabelFont = underlyingSymbolLabel.getFont();
        underlyingSymbolLabel.setFont(new Font("Arial", underlyingSymbolLabelFont.getStyle(), 10));
        panel2.add(underlyingSymbolLabel, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        underlyingSymbolTF = new PlatformTextField();
        Font underlyingSymbolTFFont = underlyingSymbolTF.getFont();
        underlyingSymbolTF.setFont(new Font("Arial", underlyingSymbolTFFont.getStyle(), underlyingSymbolTFFont.getSize()));
        panel2.add(underlyingSymbolTF, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), new Dimension(70, -1)));
        final JLabel label7 = new JLabel();
        label7.setText("ParentBaseAsset");
        Font label7Font = label7.getFont();
        label7.setFont(new Font("Arial", label7Font.getStyle(), 10));
        panel2.add(label7, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        parentBaseAssetCombo = new JComboBox();
        Font parentBaseAssetComboFont = parentBaseAssetCombo.getFont();
        parentBaseAssetCombo.setFont(new Font("Arial", parentBaseAssetComboFont.getStyle(), 10));
        panel2.add(parentBaseAssetCombo, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, 20), new Dimension(70, 20)));
        // The three multiplier label and field pairs occupy columns 0 to 5, each field 45 pixels
        // wide, with a spacer in column 6.
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
        optionDetailsPanel.add(panel3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        baseAssetMultiplierTF = new PlatformTextField();
        Font baseAssetMultiplierTFFont = baseAssetMultiplierTF.getFont();
        baseAssetMultiplierTF.setFont(new Font("Arial", baseAssetMultiplierTFFont.getStyle(), baseAssetMultiplierTFFont.getSize()));
        panel3.add(baseAssetMultiplierTF, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        final JLabel label8 = new JLabel();
        label8.setText("BaseAssetMultiplier");
        Font label8Font = label8.getFont();
        label8.setFont(new Font("Arial", label8Font.getStyle(), 10));
        panel3.add(label8, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        optionsMoneyMultiplierTF = new PlatformTextField();
        Font optionsMoneyMultiplierTFFont = optionsMoneyMultiplierTF.getFont();
        optionsMoneyMultiplierTF.setFont(new Font("Arial", optionsMoneyMultiplierTFFont.getStyle(), optionsMoneyMultiplierTFFont.getSize()));
        panel3.add(optionsMoneyMultiplierTF, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        final JLabel label9 = new JLabel();
        label9.setText("OptionsMoneyMultiplier");
        Font label9Font = label9.getFont();
        label9.setFont(new Font("Arial", label9Font.getStyle(), 10));
        panel3.add(label9, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label10 = new JLabel();
        label10.setText("FuturesMoneyMultiplier");
        Font label10Font = label10.getFont();
        label10.setFont(new Font("Arial", label10Font.getStyle(), 10));
        panel3.add(label10, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        futuresMoneyMultiplierTF = new PlatformTextField();
        Font futuresMoneyMultiplierTFFont = futuresMoneyMultiplierTF.getFont();
        futuresMoneyMultiplierTF.setFont(new Font("Arial", futuresMoneyMultiplierTFFont.getStyle(), futuresMoneyMultiplierTFFont.getSize()));
        panel3.add(futuresMoneyMultiplierTF, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        final Spacer spacer3 = new Spacer();
        panel3.add(spacer3, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        // A bold heading in column 0, then the options prefix in 1 and 2, the futures prefix in 3
        // and 4, the option exchange in 5 and 6, and a spacer in 7.
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 8, new Insets(0, 0, 0, 0), -1, -1, false, false));
        optionDetailsPanel.add(panel4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        bloombergOptionsPrefixTF = new PlatformTextField();
        Font bloombergOptionsPrefixTFFont = bloombergOptionsPrefixTF.getFont();
        bloombergOptionsPrefixTF.setFont(new Font("Arial", bloombergOptionsPrefixTFFont.getStyle(), bloombergOptionsPrefixTFFont.getSize()));
        panel4.add(bloombergOptionsPrefixTF, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        final JLabel label11 = new JLabel();
        label11.setText("Bloomberg:");
        label11.setFont(new Font("Arial", Font.BOLD, 10));
        panel4.add(label11, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        bloombergFuturesPrefixTF = new PlatformTextField();
        Font bloombergFuturesPrefixTFFont = bloombergFuturesPrefixTF.getFont();
        bloombergFuturesPrefixTF.setFont(new Font("Arial", bloombergFuturesPrefixTFFont.getStyle(), bloombergFuturesPrefixTFFont.getSize()));
        panel4.add(bloombergFuturesPrefixTF, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        final JLabel label12 = new JLabel();
        label12.setText("FutPrefix");
        Font label12Font = label12.getFont();
        label12.setFont(new Font("Arial", label12Font.getStyle(), 10));
        panel4.add(label12, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label13 = new JLabel();
        label13.setText("OptExchange");
        Font label13Font = label13.getFont();
        label13.setFont(new Font("Arial", label13Font.getStyle(), 10));
        panel4.add(label13, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        bloombergOptionsExchangeTF = new PlatformTextField();
        Font bloombergOptionsExchangeTFFont = bloombergOptionsExchangeTF.getFont();
        bloombergOptionsExchangeTF.setFont(new Font("Arial", bloombergOptionsExchangeTFFont.getStyle(), bloombergOptionsExchangeTFFont.getSize()));
        panel4.add(bloombergOptionsExchangeTF, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        final Spacer spacer4 = new Spacer();
        panel4.add(spacer4, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label14 = new JLabel();
        label14.setText("OptionsPrefix");
        Font label14Font = label14.getFont();
        label14.setFont(new Font("Arial", label14Font.getStyle(), 10));
        panel4.add(label14, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Placed in row 6 of optionDetailsPanel; the constructor hides it in read-only mode,
        // overriding the setVisible(true) here.
        saveBtn = new JButton();
        saveBtn.setVisible(true);
        Font saveBtnFont = saveBtn.getFont();
        saveBtn.setFont(new Font("Arial", saveBtnFont.getStyle(), 10));
        saveBtn.setText("Save");
        optionDetailsPanel.add(saveBtn, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), null));
        // A bold heading in column 0, then the option, future and spread step combos with their
        // labels in columns 1 to 6, each combo 100 pixels wide, the edit button in column 7 and a
        // spacer in 8.
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 9, new Insets(0, 0, 0, 0), -1, -1, false, false));
        optionDetailsPanel.add(panel5, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label15 = new JLabel();
        label15.setText("Steps:");
        label15.setFont(new Font("Arial", Font.BOLD, 10));
        panel5.add(label15, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label16 = new JLabel();
        label16.setText("future");
        Font label16Font = label16.getFont();
        label16.setFont(new Font("Arial", label16Font.getStyle(), 10));
        panel5.add(label16, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label17 = new JLabel();
        label17.setText("spread");
        Font label17Font = label17.getFont();
        label17.setFont(new Font("Arial", label17Font.getStyle(), 10));
        panel5.add(label17, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer5 = new Spacer();
        panel5.add(spacer5, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label18 = new JLabel();
        label18.setText("Option");
        Font label18Font = label18.getFont();
        label18.setFont(new Font("Arial", label18Font.getStyle(), 10));
        panel5.add(label18, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        optionStepStrategy = new JComboBox();
        Font optionStepStrategyFont = optionStepStrategy.getFont();
        optionStepStrategy.setFont(new Font("Arial", optionStepStrategyFont.getStyle(), 10));
        panel5.add(optionStepStrategy, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 20), new Dimension(100, 20)));
        futureStepStrategy = new JComboBox();
        Font futureStepStrategyFont = futureStepStrategy.getFont();
        futureStepStrategy.setFont(new Font("Arial", futureStepStrategyFont.getStyle(), 10));
        panel5.add(futureStepStrategy, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 20), new Dimension(100, 20)));
        spreadStepStrategy = new JComboBox();
        Font spreadStepStrategyFont = spreadStepStrategy.getFont();
        spreadStepStrategy.setFont(new Font("Arial", spreadStepStrategyFont.getStyle(), 10));
        panel5.add(spreadStepStrategy, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 20), new Dimension(100, 20)));
        // Like saveBtn, it is created visible and hidden by the constructor in read-only mode.
        editStepStrategyBtn = new JButton();
        editStepStrategyBtn.setVisible(true);
        Font editStepStrategyBtnFont = editStepStrategyBtn.getFont();
        editStepStrategyBtn.setFont(new Font("Arial", editStepStrategyBtnFont.getStyle(), 10));
        editStepStrategyBtn.setText("Edit Step Strategy");
        panel5.add(editStepStrategyBtn, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), null));
        // Spacers inside mainPanel to the right of optionDetailsPanel and below it in row 2,
        // absorbing extra space so the fixed-size panel stays in place.
        final Spacer spacer6 = new Spacer();
        mainPanel.add(spacer6, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer7 = new Spacer();
        mainPanel.add(spacer7, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        // Root-level spacers to the right of mainPanel and below it, matching the two-by-two root
        // grid.
        final Spacer spacer8 = new Spacer();
        rootPanel.add(spacer8, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer9 = new Spacer();
        rootPanel.add(spacer9, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

}
