/*
 * Swing form for viewing, creating and saving step strategies, with a constant section (one name
 * and one step) and a range section (a name and up to five from/to/step price rows). The
 * constructor builds the component tree, applies the float and string formatters, fills both
 * section combos from BaseAssetUtils.getAllStepStrategiesMap() and then attaches listeners; when
 * allowToEdit is false every text field is read-only and the four buttons are hidden. Picking a
 * combo item marks its section as not new and copies that strategy into the fields, while a
 * document listener on each field copies non-null values into a matching field of this class. The
 * Save buttons build a strategy from those captured values when the section is new, validate it,
 * call saveToDB(), and add a newly saved strategy to its own combo and to each caller-supplied
 * combo that lacks it, reporting the outcome in a dialog on the frame.
 */
package com.dorrovan.mmm.model.baseasset.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.steps.ConstantStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.TFDocumentListener;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.apache.log4j.Logger;

/**
 * Each instance holds two independent sections, constant and range, each with its own "is new"
 * flag, current strategy and values captured from its text fields; the sections share only the
 * frame, the allowToEdit flag and the caller's combo list.
 */
public class BaseAssetStepEditUI {
    private JPanel mainPanel;
    private JComboBox constStepStrategyCombo;
    private PlatformTextField<String> constNameTF;
    private PlatformTextField<Float> constStepTF;
    private JButton newConstBtn;
    public JButton saveConstBtn;
    private JComboBox rangeStepStrategyCombo;
    private PlatformTextField<String> rangeNameTF;
    private PlatformTextField<Float> from1TF;
    private PlatformTextField<Float> to1TF;
    private PlatformTextField<Float> step1TF;
    private PlatformTextField<Float> from2TF;
    private PlatformTextField<Float> from3TF;
    private PlatformTextField<Float> from4TF;
    private PlatformTextField<Float> from5TF;
    private PlatformTextField<Float> to2TF;
    private PlatformTextField<Float> to3TF;
    private PlatformTextField<Float> to4TF;
    private PlatformTextField<Float> to5TF;
    private PlatformTextField<Float> step2TF;
    private PlatformTextField<Float> step3TF;
    private PlatformTextField<Float> step4TF;
    private PlatformTextField<Float> step5TF;
    private JButton saveRangeBtn;
    private JButton newRangeBtn;

    /**
     * Owner of every message dialog shown by the save buttons, and the window that onClose()
     * disposes.
     */
    private final JFrame frame;
    /**
     * Fixed at construction: when false all eighteen text fields are made read-only, the four
     * buttons are hidden and no button listener is attached, and bindConst/bindRange then leave
     * editability as it is.
     */
    private final boolean allowToEdit;
    /**
     * Combos supplied by the caller; each newly saved strategy of either type is appended to every
     * one of them that does not already hold that exact instance.
     */
    private final List<JComboBox> strategyCombos;

    /**
     * True while the constant section describes a strategy still to be created: set at
     * construction, by the New button and by a rename on save, and cleared only when an item is
     * picked in constStepStrategyCombo. It decides whether Save builds a fresh
     * ConstantStepStrategy, whether the duplicate-name check runs, and whether step edits go
     * straight into the selected object.
     */
    private boolean isNewConst = true;
    /**
     * Same role for the range section: true at construction and after New, false once an item is
     * picked in rangeStepStrategyCombo. While true, Save assembles the strategy from the captured
     * from/to/step values; while false it re-saves the selected object unchanged.
     */
    private boolean isNewRange = true;

    /**
     * Constant strategy being shown or built; null at start and after New. Whenever isNewConst is
     * false it is the non-null combo selection, which the save listener relies on when it reads
     * its name.
     */
    private ConstantStepStrategy constantStepStrategy = null;
    /**
     * Range strategy being shown or last assembled; validateAndCreateNewRange replaces it even
     * when the name check that follows construction fails.
     */
    private RangeStepStrategy rangeStepStrategy = null;

    private static final Logger log = Logger.getLogger(BaseAssetStepEditUI.class);
    /**
     * Last non-null value read from constNameTF; nothing clears it, so after New it still holds
     * the earlier value.
     */
    private String constName;
    /**
     * Last step read from constStepTF, or copied from the selected strategy on a rename; as a
     * primitive it starts at 0, which validData rejects with "Please enter step".
     */
    private float constStep;
    /**
     * Name for a new range strategy; bindRange resets it to null together with the fifteen price
     * values when a new range starts.
     */
    private String rangeName;
    /**
     * Captured values for the five range rows (fromN, toN and stepN belong to row N); null means
     * nothing captured, which validateAndCreateNewRange reads as an empty cell, so the boxed type
     * is what lets it tell empty from zero.
     */
    private Float from1;
    private Float to1;
    private Float step1;
    private Float from2;
    private Float from3;
    private Float from4;
    private Float from5;
    private Float to2;
    private Float to3;
    private Float to4;
    private Float to5;
    private Float step2;
    private Float step3;
    private Float step4;
    private Float step5;


    /**
     * Order matters here: components must exist before formatters and editability are applied, and
     * the combos are filled before bind() attaches their listeners, so the initial filling runs
     * neither bindConst nor bindRange and both sections start in new mode.
     */
    public BaseAssetStepEditUI(JFrame frame, boolean allowToEdit, List<JComboBox> strategyCombos) {
        this.frame = frame;
        this.allowToEdit = allowToEdit;
        this.strategyCombos = strategyCombos;
        $$$setupUI$$$();
        // Gathers the sixteen numeric fields (the constant step plus five rows of from, to and
        // step) so one call gives them all the float formatter.
        PlatformTextField<Float>[] nns = new PlatformTextField[]{constStepTF, from1TF, from2TF, from3TF, from4TF, from5TF,
                to1TF, to2TF, to3TF, to4TF, to5TF, step1TF, step2TF, step3TF, step4TF, step5TF};
        PlatformUIUtils.applyFloatFormatter(nns);
        PlatformUIUtils.applyStringFormatter(constNameTF, rangeNameTF);
        // Read-only mode is applied once to all eighteen fields here; bindConst and bindRange only
        // change editability when allowToEdit is true, so it stays in force for the life of the
        // form.
        if (!allowToEdit) {
            PlatformUIUtils.applyEditable(false, constStepTF, from1TF, from2TF, from3TF, from4TF, from5TF,
                    to1TF, to2TF, to3TF, to4TF, to5TF, step1TF, step2TF, step3TF, step4TF, step5TF,
                    constNameTF, rangeNameTF);
        }
        initCombos();
        bind();
        // In read-only mode the buttons get no listeners and are hidden, so only the combo
        // listeners from bind() remain active.
        if (allowToEdit) {
            addButtonActions();
        } else {
            saveConstBtn.setVisible(false);
            newConstBtn.setVisible(false);
            saveRangeBtn.setVisible(false);
            newRangeBtn.setVisible(false);
        }
    }

    /**
     * Wires the four buttons; it is called only from the constructor and only in edit mode, so
     * each button gets exactly one listener.
     */
    private void addButtonActions() {
        saveConstBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new constant strategy is rebuilt from constName and constStep on every click,
                // so edits made after a failed save are picked up on retry.
                // Strategies are stored and looked up by name, so an existing strategy whose name
                // was changed is saved as a new one under that name; the old name's row stays.
                if (!isNewConst && !constantStepStrategy.getName().equals(constName)) {
                    // The rename case takes the step from the selected strategy: with "A" at step
                    // 0.5 shown and the name changed to "B", the next lines build
                    // ConstantStepStrategy("B", 0.5). Because the step listener writes typed steps
                    // into the selected object at once, getStep() here already reflects any step
                    // typed since the pick.
                    constStep = (float) constantStepStrategy.getStep();
                    isNewConst = true;
                }
                if (isNewConst) {
                    // If nothing was ever captured, constName is null and constStep is 0, and
                    // validData below rejects the result with "Please insert name" before the step
                    // is looked at.
                    createNewConst();
                }
                // validData returns null for acceptable data or a message for the user; with
                // isNewConst true it also rejects a name that BaseAssetUtils.getStepStrategy
                // already finds for the constant type.
                String status = validData(constantStepStrategy);
                if (status == null) {
                    try {
                        save(constantStepStrategy);
                        // Only a newly created strategy is listed; an existing one is already in
                        // the combos and was changed in place. isNewConst is left true afterwards,
                        // so another click builds another object under the same name and runs the
                        // duplicate-name check again.
                        if (isNewConst) {
                            addItemToCombos(constantStepStrategy);
                            // addItemToCombos covers only the caller's combos; the section's own
                            // combo is checked here with the same identity test so the strategy is
                            // listed in it once.
                            if (!doesComboContainStrategy(constantStepStrategy, constStepStrategyCombo)) {
                                constStepStrategyCombo.addItem(constantStepStrategy);
                            }
                        }
                        JOptionPane.showMessageDialog(frame, "Strategy " + constantStepStrategy.getName() + " was saved successfully", "Save process succeeded", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(frame, "Error saving strategy " + constantStepStrategy.getName() + ", see log for error", "Save process failed", JOptionPane.ERROR_MESSAGE);
                        log.error("error saving base asset", ex);
                    }
                } else {
                    // A validation message is shown as is and saveToDB is not called.
                    JOptionPane.showMessageDialog(frame, status, "Save process failed", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        newConstBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike the range New button this neither clears the two fields nor resets
                // constName and constStep, so whatever is on screen and captured becomes the
                // starting point of the new strategy, and the combo keeps showing its last
                // selection.
                constantStepStrategy = null;
                isNewConst = true;
                // Both fields become editable so the new strategy's name and step can be entered.
                constNameTF.setEditable(true);
                constStepTF.setEditable(true);
            }
        });

        // In edit mode an existing range is shown read-only, so saving it re-saves the selected
        // object after only the name check; a new range is assembled and checked by
        // validateAndCreateNewRange.
        saveRangeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String status;
                if (isNewRange) {
                    // When a row rule fails, no strategy is built and rangeStepStrategy keeps its
                    // previous value (null right after New); the error branch below only shows the
                    // message.
                    status = validateAndCreateNewRange();
                } else {
                    status = validData(rangeStepStrategy);
                }
                if (status == null) {
                    try {
                        save(rangeStepStrategy);
                        // isNewRange stays true after a successful save, so the fields stay
                        // editable and another click assembles a fresh object from the same
                        // captured values, which the duplicate-name check may then reject.
                        if (isNewRange) {
                            addItemToCombos(rangeStepStrategy);
                            if (!doesComboContainStrategy(rangeStepStrategy, rangeStepStrategyCombo)) {
                                rangeStepStrategyCombo.addItem(rangeStepStrategy);
                            }
                        }
                        JOptionPane.showMessageDialog(frame, "Strategy " + rangeStepStrategy.getName() + " was saved successfully", "Save process succeeded", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception ex) {
                        // Failure leaves isNewRange and the captured values as they were, so Save
                        // can be clicked again once the cause is dealt with.
                        JOptionPane.showMessageDialog(frame, "Error saving strategy " + rangeStepStrategy.getName() + ", see log for error", "Save process failed", JOptionPane.ERROR_MESSAGE);
                        log.error("error saving base asset", ex);
                    }
                } else {
                    JOptionPane.showMessageDialog(frame, status, "Save process failed", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        newRangeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the strategy and setting the flag before bindRange sends it down the
                // new-range path: all sixteen range fields are blanked and made editable and the
                // sixteen captured values reset to null, so rows from an earlier range cannot
                // count in the next validation.
                rangeStepStrategy = null;
                isNewRange = true;
                bindRange();
            }
        });
    }

    /**
     * Adds the strategy to each caller-supplied combo lacking that exact instance; a different
     * object with the same name is still added, because the test is by identity.
     */
    private void addItemToCombos(StepStrategy stepStrategy) {
        for (JComboBox strategyCombo : strategyCombos) {
            boolean found = doesComboContainStrategy(stepStrategy, strategyCombo);
            if (!found) {
                strategyCombo.addItem(stepStrategy);
            }
        }
    }

    /**
     * Returns true when some item is the very same object (==), ignoring equals(); it scans every
     * item even after a match and returns false for an empty combo.
     */
    private boolean doesComboContainStrategy(StepStrategy stepStrategy, JComboBox strategyCombo) {
        int size = strategyCombo.getItemCount();
        boolean found = false;
        for (int i = 0; i < size; i++) {
            if (strategyCombo.getItemAt(i) == stepStrategy) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Fills the two section combos from a map keyed by strategy type and then by name; items
     * appear in the iteration order of each inner map's values().
     */
    private void initCombos() {
        constStepStrategyCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        rangeStepStrategyCombo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        Map<StepStrategy.StepStrategyType, Map<String, StepStrategy>> map = BaseAssetUtils.getAllStepStrategiesMap();
        // The containsKey guard leaves a combo empty when its type has no entry, instead of
        // iterating a missing inner map.
        if (map.containsKey(StepStrategy.StepStrategyType.constant)) {
            for (StepStrategy stepStrategy : map.get(StepStrategy.StepStrategyType.constant).values()) {
                constStepStrategyCombo.addItem(stepStrategy);
            }
        }
        if (map.containsKey(StepStrategy.StepStrategyType.range)) {
            for (StepStrategy stepStrategy : map.get(StepStrategy.StepStrategyType.range).values()) {
                rangeStepStrategyCombo.addItem(stepStrategy);
            }
        }
    }

    /**
     * Attaches the two combo listeners, which switch a section to the picked strategy, and one
     * document listener per text field, which copies the field's value into the captured field the
     * save path reads. These listeners are attached in both modes, so a read-only form still shows
     * whatever is picked.
     */
    private void bind() {
        constStepStrategyCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null selection leaves the section's mode and strategy unchanged.
                ConstantStepStrategy selectedItem = (ConstantStepStrategy) constStepStrategyCombo.getSelectedItem();
                if (selectedItem != null) {
                    // The flag is cleared before bindConst so that it fills the fields from the
                    // picked strategy and later step edits go into that object.
                    isNewConst = false;
                    constantStepStrategy = selectedItem;
                    bindConst();
                }
            }
        });

        rangeStepStrategyCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                RangeStepStrategy selectedItem = (RangeStepStrategy) rangeStepStrategyCombo.getSelectedItem();
                if (selectedItem != null) {
                    // Cleared first so bindRange fills the range fields from the picked strategy
                    // and, in edit mode, makes them read-only.
                    isNewRange = false;
                    rangeStepStrategy = selectedItem;
                    bindRange();
                }
            }
        });

        // The name is only captured; for an existing strategy it is never written back to the
        // object, and a changed name is saved as a new strategy by the save button.
        constNameTF.getDocument().addDocumentListener(new TFDocumentListener() {

            @Override
            protected void userChangedTF() {
                // Only non-null values are kept, so a null from getValue() leaves the previous
                // constName in place.
                String value = constNameTF.getValue();
                if (value != null) {
                    constName = value;
                }
            }
        });
        constStepTF.getDocument().addDocumentListener(new TFDocumentListener() {

            @Override
            protected void userChangedTF() {
                Float value = constStepTF.getValue();
                if (value != null) {
                    // The value waits in constStep until a new strategy is saved, also while an
                    // existing one is shown, so that New starts from the step on screen; an
                    // existing one is changed immediately, before any save or validation.
                    constStep = value;
                    // The guard matters because constantStepStrategy is null after New; while
                    // isNewConst is true only the captured value changes.
                    if (!isNewConst) {
                        constantStepStrategy.setStep(value);
                    }
                }
            }
        });

        rangeNameTF.getDocument().addDocumentListener(new TFDocumentListener() {

            @Override
            protected void userChangedTF() {
                // Only captured for a new range; an existing range's fields are read-only in edit
                // mode, so its name cannot be changed here.
                String value = rangeNameTF.getValue();
                if (value != null) {
                    rangeName = value;
                }
            }
        });
        // from1 is stored but never required: row 1 counts once to1 and step1 are set, so a new
        // range may be built with a null first from price.
        from1TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = from1TF.getValue();
                // Null values are skipped here as in every field listener, so a captured value
                // outlives a field whose getValue() returns null; only bindRange on a new range
                // resets them.
                if (value != null) {
                    from1 = value;
                }
            }
        });
        // from2 must equal to1 for row 2 to pass, compared with Float.equals, so there is no
        // tolerance for nearly equal prices.
        from2TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = from2TF.getValue();
                if (value != null) {
                    from2 = value;
                }
            }
        });
        // from3 is compared with to2, and row 3 is looked at only when to2 is set.
        from3TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = from3TF.getValue();
                if (value != null) {
                    from3 = value;
                }
            }
        });
        from4TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = from4TF.getValue();
                if (value != null) {
                    from4 = value;
                }
            }
        });
        from5TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = from5TF.getValue();
                if (value != null) {
                    from5 = value;
                }
            }
        });
        // to1 is required for row 1 to count and is the value from2 must match.
        to1TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = to1TF.getValue();
                if (value != null) {
                    to1 = value;
                }
            }
        });
        to2TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = to2TF.getValue();
                if (value != null) {
                    to2 = value;
                }
            }
        });
        to3TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = to3TF.getValue();
                if (value != null) {
                    to3 = value;
                }
            }
        });
        to4TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = to4TF.getValue();
                if (value != null) {
                    to4 = value;
                }
            }
        });
        // to5 is copied into the fifth array slot, but no rule requires it; likewise to2, to3 or
        // to4 may be null when their row is the last one counted.
        to5TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = to5TF.getValue();
                if (value != null) {
                    to5 = value;
                }
            }
        });
        // Steps are captured as Float but are unboxed into the double array when a new range is
        // assembled.
        step1TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = step1TF.getValue();
                if (value != null) {
                    step1 = value;
                }
            }
        });
        step2TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = step2TF.getValue();
                if (value != null) {
                    step2 = value;
                }
            }
        });
        step3TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = step3TF.getValue();
                if (value != null) {
                    step3 = value;
                }
            }
        });
        step4TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = step4TF.getValue();
                if (value != null) {
                    step4 = value;
                }
            }
        });
        // step5, together with from5 and to4, decides whether row 5 counts.
        step5TF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                Float value = step5TF.getValue();
                if (value != null) {
                    step5 = value;
                }
            }
        });

    }

    /**
     * Blanks all sixteen range fields first so rows absent from the strategy stay empty, then in
     * edit mode sets editability (editable only for a new range) and, for a new range, resets the
     * captured values. For an existing strategy it fills the name and the first five entries of
     * getPriceRangesSortedList(); further entries are not shown.
     */
    private void bindRange() {
        PlatformUIUtils.setValueIn(null, rangeNameTF, from1TF, from2TF, from3TF, from4TF, from5TF,
                to1TF, to2TF, to3TF, to4TF, to5TF, step1TF, step2TF, step3TF, step4TF, step5TF);
        // When allowToEdit is false the fields stay read-only from the constructor and the
        // captured values are not reset; with no Save listener in that mode nothing reads them.
        if (allowToEdit) {
            if (isNewRange) {
                PlatformUIUtils.applyEditable(true, rangeNameTF, from1TF, from2TF, from3TF, from4TF, from5TF,
                        to1TF, to2TF, to3TF, to4TF, to5TF, step1TF, step2TF, step3TF, step4TF, step5TF);
                // Resetting to null makes validateAndCreateNewRange treat every cell as empty
                // until it is typed; without this, values from the previous range would still
                // count.
                rangeName = null;
                from1 = null;
                to1 = null;
                step1 = null;
                from2 = null;
                to2 = null;
                step2 = null;
                from3 = null;
                to3 = null;
                step3 = null;
                from4 = null;
                to4 = null;
                step4 = null;
                from5 = null;
                to5 = null;
                step5 = null;
            } else {
                PlatformUIUtils.applyEditable(false, rangeNameTF, from1TF, from2TF, from3TF, from4TF, from5TF,
                        to1TF, to2TF, to3TF, to4TF, to5TF, step1TF, step2TF, step3TF, step4TF, step5TF);
            }
        }
        // Rows are filled in list order, each guarded by the list size: a strategy with 3 ranges
        // fills rows 1 to 3, and rows 4 and 5 stay blank from the clearing above.
        if (!isNewRange) {
            rangeNameTF.setValueIn(rangeStepStrategy.getName());
            List<RangeStepStrategy.PriceRange> list = rangeStepStrategy.getPriceRangesSortedList();
            if (list.size() > 0) {
                RangeStepStrategy.PriceRange priceRange = list.get(0);
                from1TF.setValueIn(priceRange.fromPrice);
                to1TF.setValueIn(priceRange.toPrice);
                // The step is cast to float to fit the Float field.
                step1TF.setValueIn((float) priceRange.step);
            }
            if (list.size() > 1) {
                RangeStepStrategy.PriceRange priceRange = list.get(1);
                from2TF.setValueIn(priceRange.fromPrice);
                to2TF.setValueIn(priceRange.toPrice);
                step2TF.setValueIn((float) priceRange.step);
            }
            if (list.size() > 2) {
                RangeStepStrategy.PriceRange priceRange = list.get(2);
                from3TF.setValueIn(priceRange.fromPrice);
                to3TF.setValueIn(priceRange.toPrice);
                step3TF.setValueIn((float) priceRange.step);
            }
            if (list.size() > 3) {
                RangeStepStrategy.PriceRange priceRange = list.get(3);
                from4TF.setValueIn(priceRange.fromPrice);
                to4TF.setValueIn(priceRange.toPrice);
                step4TF.setValueIn((float) priceRange.step);
            }
            if (list.size() > 4) {
                RangeStepStrategy.PriceRange priceRange = list.get(4);
                from5TF.setValueIn(priceRange.fromPrice);
                to5TF.setValueIn(priceRange.toPrice);
                step5TF.setValueIn((float) priceRange.step);
            }

        }
    }

    /**
     * Blanks both fields, sets editability in edit mode, then fills name and step from the
     * strategy. It is called only from the combo listener after isNewConst is cleared, so the
     * editability comes down to the strategy's isEditable() and the fill always runs.
     */
    private void bindConst() {
        PlatformUIUtils.setValueIn(null, constNameTF, constStepTF);
        if (allowToEdit) {
            constNameTF.setEditable(isNewConst || constantStepStrategy.isEditable());
            constStepTF.setEditable(isNewConst || constantStepStrategy.isEditable());
        }
        if (!isNewConst) {
            constNameTF.setValueIn(constantStepStrategy.getName());
            constStepTF.setValueIn((float) constantStepStrategy.getStep());
        }

    }

    /**
     * Builds a fresh strategy from the captured values without checking them; the caller validates
     * it afterwards.
     */
    private void createNewConst() {
        constantStepStrategy = new ConstantStepStrategy(constName, constStep);
    }

    /**
     * Counts filled rows as a prefix (row N counts only if rows 1 to N-1 counted), checks that
     * each row starts where the previous one ends, and returns the first error; otherwise it
     * builds rangeStepStrategy from the counted rows and returns validData's result. Example: 0-10
     * step 0.5, 10-50 step 1, 50-(blank) step 2 gives size 3 with from [0,10,50], to [10,50,null]
     * and steps [0.5,1,2].
     */
    private String validateAndCreateNewRange() {
        int size = 0;
        // Row 1 counts on to1 and step1 alone; from1 is not required.
        if (to1 != null && step1 != null) {
            size++;
        }
        // Row 2 checks continuity before order, so with to1 empty the continuity message is
        // returned rather than "Please fill the first step".
        if (from2 != null && step2 != null) {
            if (!from2.equals(to1)) {
                return "from price of second step must be equal to to price of first step";
            }
            if (size < 1) {
                return "Please fill the first step before the second step";
            }
            size++;
        }
        // Rows 3 to 5 are considered only when the previous row's to price is set; with to2 empty,
        // anything typed in rows 3 to 5 is ignored without a message.
        if (to2 != null) {
            if (from3 != null && step3 != null) {
                // From row 3 on, the order check comes before the continuity check, the reverse of
                // row 2.
                if (size < 2) {
                    return "Please fill the second step before the third step";
                }
                size++;
                if (!from3.equals(to2)) {
                    return "from price of third step must be equal to to price of second step";
                }
            }
            if (to3 != null) {
                if (from4 != null && step4 != null) {
                    if (size < 3) {
                        return "Please fill the third step before the forth step";
                    }
                    size++;
                    if (!from4.equals(to3)) {
                        return "from price of forth step must be equal to to price of third step";
                    }
                }
                // Row 5 folds its conditions into one test; as with the other rows, the preceding
                // row's to price must be set.
                if (to4 != null && from5 != null && step5 != null) {
                    if (size < 4) {
                        return "Please fill the forth step before the fifth step";
                    }
                    size++;
                    if (!from5.equals(to4)) {
                        return "from price of fifth step must be equal to to price of forth step";
                    }
                }
            }
        }
        // Reached with size 0 only when no row counted and no earlier rule returned.
        if (size == 0) {
            return "Please insert prices and steps";
        }
        // Arrays are sized to the counted rows, so cells of uncounted rows never reach the
        // strategy; the nested ifs copy rows 1 to size in order.
        Float[] fromArr = new Float[size];
        Float[] toArr = new Float[size];
        double[] stepsArr = new double[size];

        fromArr[0] = from1;
        toArr[0] = to1;
        // Auto-unboxing step1 into the double array is safe because a later row counts only after
        // every earlier row has counted.
        stepsArr[0] = step1;

        if (size > 1) {
            fromArr[1] = from2;
            toArr[1] = to2;
            stepsArr[1] = step2;
            if (size > 2) {
                fromArr[2] = from3;
                toArr[2] = to3;
                stepsArr[2] = step3;
                if (size > 3) {
                    fromArr[3] = from4;
                    toArr[3] = to4;
                    stepsArr[3] = step4;
                    if (size > 4) {
                        fromArr[4] = from5;
                        toArr[4] = to5;
                        stepsArr[4] = step5;
                    }
                }
            }
        }
        // Built before the name is checked, so a name error still leaves rangeStepStrategy
        // pointing at this object.
        rangeStepStrategy = new RangeStepStrategy(rangeName, fromArr, toArr, stepsArr);
        return validData(rangeStepStrategy);

    }

    /**
     * Exceptions from saveToDB() propagate to the save listeners, which report and log them.
     */
    private void save(StepStrategy stepStrategy) {
        stepStrategy.saveToDB();
    }

    /*
    * return: a user friendly error if data is not ok, otherwise null
    * */
    private String validData(ConstantStepStrategy constantStepStrategy) {
        // Checks run in the order name, duplicate name (new strategies only), step, and the first
        // failure is returned; a step of 0 or below fails, which includes the starting constStep
        // of 0.
        if (constantStepStrategy.getName() == null || constantStepStrategy.getName().trim().length() == 0) {
            return "Please insert name";
        } else if (isNewConst && BaseAssetUtils.getStepStrategy(StepStrategy.StepStrategyType.constant, constantStepStrategy.getName()) != null) {
            return "strategy with this name already exists";
        } else if (constantStepStrategy.getStep() <= 0) {
            return "Please enter step";
        }
        return null;
    }
    private String validData(RangeStepStrategy rangeStepStrategy) {
        // Only the name is checked, plus the duplicate check for a new range; price rows are
        // checked earlier by validateAndCreateNewRange, so an existing range is saved with no
        // price check at all.
        if (rangeStepStrategy.getName() == null || rangeStepStrategy.getName().trim().length() == 0) {
            return "Please insert name";
        } else if (isNewRange && BaseAssetUtils.getStepStrategy(StepStrategy.StepStrategyType.range, rangeStepStrategy.getName()) != null) {
            return "strategy with this name already exists";
        }
        return null;
    }

    /**
     * Disposes the frame given to the constructor; nothing is saved or reset here.
     */
    public void onClose() {

        frame.dispose();
    }

    /**
     * Returns the panel holding both sections; the rootPanel built around it in $$$setupUI$$$ is
     * not kept in any field.
     */
    public JPanel getMainPanel() {
        return mainPanel;
    }


    /**
     * Builds the component tree and layout of the form.
     */
    private void $$$setupUI$$$() {
        // rootPanel wraps mainPanel with a spacer to the right and one below.
        final JPanel rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel = new JPanel();
        // mainPanel columns: 0 constant section, 1 vertical separator, 2 range section, 3
        // horizontal spacer; row 1 holds a vertical spacer that takes extra height.
        mainPanel.setLayout(new GridLayoutManager(2, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(mainPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

        // constant step strategy section
        final JPanel constPanel = new JPanel();
        // Constant section rows: 0 separator, 1 label and combo, 2 name and step fields, 3 New and
        // Save buttons, 4 spacer; every cell is in column 1, leaving column 0 empty.
        constPanel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        constPanel.setVisible(true);
        mainPanel.add(constPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel constComboPanel = new JPanel();
        constComboPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        constPanel.add(constComboPanel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        constStepStrategyCombo = new JComboBox();
        constStepStrategyCombo.setFont(new Font("Arial", constStepStrategyCombo.getFont().getStyle(), 10));
        // The combo is held at 100x20 as both preferred and maximum size, so long strategy names
        // do not widen the section.
        constComboPanel.add(constStepStrategyCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 20), new Dimension(100, 20)));
        final JLabel constStrategiesLabel = new JLabel();
        constStrategiesLabel.setFont(new Font("Arial", constStrategiesLabel.getFont().getStyle(), 10));
        constStrategiesLabel.setText("ConstStepStrategies");
        constComboPanel.add(constStrategiesLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        constComboPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        constPanel.add(new JSeparator(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel constFieldsPanel = new JPanel();
        // Fields row: name label, name field, step label, step field, then a spacer in column 4.
        constFieldsPanel.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        constPanel.add(constFieldsPanel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel constStepLabel = new JLabel();
        constStepLabel.setFont(new Font("Arial", constStepLabel.getFont().getStyle(), 10));
        constStepLabel.setText("Step");
        constFieldsPanel.add(constStepLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel constNameLabel = new JLabel();
        constNameLabel.setFont(new Font("Arial", constNameLabel.getFont().getStyle(), 10));
        constNameLabel.setText("Name");
        constFieldsPanel.add(constNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        constFieldsPanel.add(new Spacer(), new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        constNameTF = new PlatformTextField<String>();
        constNameTF.setFont(new Font("Arial", constNameTF.getFont().getStyle(), constNameTF.getFont().getSize()));
        // Preferred and maximum width 65 with FILL_NONE keep the name field at a fixed width; a
        // height of -1 leaves it to the layout.
        constFieldsPanel.add(constNameTF, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(65, -1), new Dimension(65, -1)));
        constStepTF = new PlatformTextField<Float>();
        constStepTF.setFont(new Font("Arial", constStepTF.getFont().getStyle(), constStepTF.getFont().getSize()));
        constFieldsPanel.add(constStepTF, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        constPanel.add(new Spacer(), new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel constButtonsPanel = new JPanel();
        constButtonsPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        constPanel.add(constButtonsPanel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        saveConstBtn = new JButton();
        saveConstBtn.setText("Save");
        saveConstBtn.setFont(new Font("Arial", saveConstBtn.getFont().getStyle(), 10));
        saveConstBtn.setVisible(true);
        // Save sits right of New (column 1 against 0); both have a preferred width of 40.
        constButtonsPanel.add(saveConstBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), null));
        newConstBtn = new JButton();
        newConstBtn.setText("New");
        newConstBtn.setFont(new Font("Arial", newConstBtn.getFont().getStyle(), 10));
        newConstBtn.setVisible(true);
        constButtonsPanel.add(newConstBtn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), null));
        mainPanel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        mainPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));

        // range step strategy section
        final JPanel rangePanel = new JPanel();
        // Range section rows: 0 separator, 1 label and combo, 2 fields grid, 3 buttons, 4 spacer;
        // its gaps are 0 where the other grids here pass -1.
        rangePanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainPanel.add(rangePanel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        rangePanel.add(new JSeparator(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        rangePanel.add(new Spacer(), new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel rangeComboPanel = new JPanel();
        rangeComboPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rangePanel.add(rangeComboPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        rangeComboPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel rangeStrategiesLabel = new JLabel();
        rangeStrategiesLabel.setFont(new Font("Arial", rangeStrategiesLabel.getFont().getStyle(), 10));
        rangeStrategiesLabel.setText("RangeStepStrategies");
        rangeComboPanel.add(rangeStrategiesLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        rangeStepStrategyCombo = new JComboBox();
        rangeStepStrategyCombo.setFont(new Font("Arial", rangeStepStrategyCombo.getFont().getStyle(), 10));
        rangeComboPanel.add(rangeStepStrategyCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 20), new Dimension(100, 20)));
        final JPanel rangeFieldsPanel = new JPanel();
        // Fields grid of 7 rows by 5 columns: row 0 has the name label and a name field spanning
        // columns 2 and 3, row 1 the from/to/step headers, rows 2 to 6 the five price rows in
        // columns 1 to 3; spacers in columns 0 and 4 span rows 1 to 6 and take the spare width.
        rangeFieldsPanel.setLayout(new GridLayoutManager(7, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rangePanel.add(rangeFieldsPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel toLabel = new JLabel();
        toLabel.setFont(new Font("Arial", toLabel.getFont().getStyle(), 10));
        toLabel.setText("to");
        rangeFieldsPanel.add(toLabel, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel fromLabel = new JLabel();
        fromLabel.setFont(new Font("Arial", fromLabel.getFont().getStyle(), 10));
        fromLabel.setText("from");
        rangeFieldsPanel.add(fromLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        from1TF = new PlatformTextField<Float>();
        from1TF.setFont(new Font("Arial", from1TF.getFont().getStyle(), from1TF.getFont().getSize()));
        // Every price cell is fixed at width 45 like the constant step field; row N of prices sits
        // in grid row N+1.
        rangeFieldsPanel.add(from1TF, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        to1TF = new PlatformTextField<Float>();
        to1TF.setFont(new Font("Arial", to1TF.getFont().getStyle(), to1TF.getFont().getSize()));
        rangeFieldsPanel.add(to1TF, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        final JLabel stepLabel = new JLabel();
        stepLabel.setFont(new Font("Arial", stepLabel.getFont().getStyle(), 10));
        stepLabel.setText("step");
        rangeFieldsPanel.add(stepLabel, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        step1TF = new PlatformTextField<Float>();
        step1TF.setFont(new Font("Arial", step1TF.getFont().getStyle(), step1TF.getFont().getSize()));
        rangeFieldsPanel.add(step1TF, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        rangeFieldsPanel.add(new Spacer(), new GridConstraints(1, 4, 6, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        from2TF = new PlatformTextField<Float>();
        from2TF.setFont(new Font("Arial", from2TF.getFont().getStyle(), from2TF.getFont().getSize()));
        rangeFieldsPanel.add(from2TF, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        to2TF = new PlatformTextField<Float>();
        to2TF.setFont(new Font("Arial", to2TF.getFont().getStyle(), to2TF.getFont().getSize()));
        rangeFieldsPanel.add(to2TF, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        step2TF = new PlatformTextField<Float>();
        step2TF.setFont(new Font("Arial", step2TF.getFont().getStyle(), step2TF.getFont().getSize()));
        rangeFieldsPanel.add(step2TF, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        from3TF = new PlatformTextField<Float>();
        from3TF.setFont(new Font("Arial", from3TF.getFont().getStyle(), from3TF.getFont().getSize()));
        rangeFieldsPanel.add(from3TF, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        to3TF = new PlatformTextField<Float>();
        to3TF.setFont(new Font("Arial", to3TF.getFont().getStyle(), to3TF.getFont().getSize()));
        rangeFieldsPanel.add(to3TF, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        step3TF = new PlatformTextField<Float>();
        step3TF.setFont(new Font("Arial", step3TF.getFont().getStyle(), step3TF.getFont().getSize()));
        rangeFieldsPanel.add(step3TF, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        from4TF = new PlatformTextField<Float>();
        from4TF.setFont(new Font("Arial", from4TF.getFont().getStyle(), from4TF.getFont().getSize()));
        rangeFieldsPanel.add(from4TF, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        to4TF = new PlatformTextField<Float>();
        to4TF.setFont(new Font("Arial", to4TF.getFont().getStyle(), to4TF.getFont().getSize()));
        rangeFieldsPanel.add(to4TF, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        step4TF = new PlatformTextField<Float>();
        step4TF.setFont(new Font("Arial", step4TF.getFont().getStyle(), step4TF.getFont().getSize()));
        rangeFieldsPanel.add(step4TF, new GridConstraints(5, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        from5TF = new PlatformTextField<Float>();
        from5TF.setFont(new Font("Arial", from5TF.getFont().getStyle(), from5TF.getFont().getSize()));
        rangeFieldsPanel.add(from5TF, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        to5TF = new PlatformTextField<Float>();
        to5TF.setFont(new Font("Arial", to5TF.getFont().getStyle(), to5TF.getFont().getSize()));
        rangeFieldsPanel.add(to5TF, new GridConstraints(6, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        step5TF = new PlatformTextField<Float>();
        step5TF.setFont(new Font("Arial", step5TF.getFont().getStyle(), step5TF.getFont().getSize()));
        rangeFieldsPanel.add(step5TF, new GridConstraints(6, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(45, -1), new Dimension(45, -1)));
        rangeFieldsPanel.add(new Spacer(), new GridConstraints(1, 0, 6, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel rangeNameLabel = new JLabel();
        rangeNameLabel.setFont(new Font("Arial", rangeNameLabel.getFont().getStyle(), 10));
        rangeNameLabel.setText("Name");
        rangeFieldsPanel.add(rangeNameLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        rangeNameTF = new PlatformTextField<String>();
        rangeNameTF.setFont(new Font("Arial", rangeNameTF.getFont().getStyle(), rangeNameTF.getFont().getSize()));
        rangeFieldsPanel.add(rangeNameTF, new GridConstraints(0, 2, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(65, -1), new Dimension(65, -1)));
        final JPanel rangeButtonsPanel = new JPanel();
        rangeButtonsPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rangePanel.add(rangeButtonsPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        newRangeBtn = new JButton();
        newRangeBtn.setText("New");
        newRangeBtn.setFont(new Font("Arial", newRangeBtn.getFont().getStyle(), 10));
        newRangeBtn.setVisible(true);
        // New on the left and Save on the right, as in the constant section.
        rangeButtonsPanel.add(newRangeBtn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), null));
        saveRangeBtn = new JButton();
        saveRangeBtn.setText("Save");
        saveRangeBtn.setFont(new Font("Arial", saveRangeBtn.getFont().getStyle(), 10));
        saveRangeBtn.setVisible(true);
        rangeButtonsPanel.add(saveRangeBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(40, -1), null));

        // vertical divider between the two sections
        final JSeparator sectionSeparator = new JSeparator();
        sectionSeparator.setOrientation(JSeparator.VERTICAL);
        sectionSeparator.setForeground(new Color(-10092340));
        // Held at width 2 by equal minimum, preferred and maximum sizes, between the two sections
        // in column 1.
        mainPanel.add(sectionSeparator, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(2, -1), new Dimension(2, -1), new Dimension(2, -1)));
        // These spacers right of and below mainPanel take the spare room so mainPanel keeps its
        // own size.
        rootPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }
}
