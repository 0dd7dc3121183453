/*
 * A Swing panel for viewing and editing per-expiration vega power and vomma power values of one
 * base asset, held in the NormalizedVegaProperties singleton. The constructors collect sorted
 * expiration dates: the tradable ones feed the main-month selector, and these together with the
 * OTC dates give one row each. showPanel builds the grid. Field edits write straight into the
 * properties, while Calc and Load re-read the properties into the fields through
 * showValuesInTFsAfterChange.
 */
package com.dorrovan.mmm.utils.vv;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dalrolio.capital.util.predicates.closures.StockOptionClosures;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.otc.BTSOtcRegistry;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.TFDocumentListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("unchecked")
public class NormalizedVegaPanel extends JPanel { //todo move to vol calculator + apply logic in vol calc acc. to defs
    protected static final Font defaultFont = new Font("arial", Font.BOLD, 10);
    /**
     * A 40x20 size used as the minimum, preferred and maximum size of the Calc button and of every
     * value field.
     */
    protected static final Dimension dimension = new Dimension(40, 20);
    /**
     * Expiration dates of the market's tradable options, offered in the main-month combo box.
     */
    private List<Date> tradableDates;
    private List<Date> dates; //tradable + otc
    private BaseAsset baseAsset;

    /**
     * Takes the distinct expiration dates from grouping options by expiration. Unlike the other
     * constructor, it does not prune stored definitions.
     */
    public NormalizedVegaPanel(OptionsMarket optionsMarket){
        this.baseAsset = optionsMarket.getBaseAsset();
        // Copied, so adding OTC options below leaves the market's own collection unchanged.
        Collection<StockOption> allTradables = new ArrayList<StockOption>(optionsMarket.getAllTradables());
        this.tradableDates = new ArrayList<Date>(Predicates.from(allTradables).groupBy(new Transformer<StockOption, Date>() {
            public Date transform(StockOption option) {
                return option.getStrikeGroup().getMonthSettings().getExpirationDate();
            }
        }).keySet());
        // Adds OTC registry options that have the same base asset and whose days to expiration are
        // greater than -1.
        allTradables.addAll(Predicates.from(BTSOtcRegistry.getInstance().getAllTradables())
                .where(StockOptionClosures.getBaseAsset.is(optionsMarket.getBaseAsset()), Predicates.bigger(StockOptionClosures.getDaysToExpiration, -1)).asList());
        this.dates = new ArrayList<Date>(Predicates.from(allTradables).groupBy(new Transformer<StockOption, Date>() {
            public Date transform(StockOption option) {
                return option.getStrikeGroup().getMonthSettings().getExpirationDate();
            }
        }).keySet());
        // Sorting gives chronological order to both the combo box and the rows.
        Collections.sort(this.tradableDates);
        Collections.sort(this.dates);
    }

    /**
     * The tradable list is kept by reference and sorted in place, so the caller's list is
     * reordered. A date present in both lists appears twice in dates, giving two rows; the later
     * row's fields replace the earlier ones in the refresh maps.
     */
    public NormalizedVegaPanel(BaseAsset baseAsset, List<Date> tradableDates, List<Date> otcExpirationDates) {
        this.baseAsset = baseAsset;
        this.tradableDates = tradableDates;
        //all
        this.dates = new ArrayList<Date>();
        this.dates.addAll(tradableDates);
        this.dates.addAll(otcExpirationDates);
        Collections.sort(tradableDates);
        Collections.sort(dates);
        //remove uneeded definitions
        List<Date> datesToRemove = new ArrayList<Date>();
        // Any stored definition whose date is not among the current dates is dropped. Removal runs
        // in a second loop, so nothing is removed while that collection is being iterated.
        for (Date date : NormalizedVegaProperties.getInstance().getAllExistingDates(baseAsset)) {
            if (!dates.contains(date))
                datesToRemove.add(date);
        }
        for (Date date : datesToRemove) {
            NormalizedVegaProperties.getInstance().removeDefinitionForMonth(baseAsset, date);
        }
    }

    /**
     * Viewer mode shows Load but neither Save nor Calc.
     */
    public void showPanelForViewer(){
        showPanel(false, true, null);  //todo this class should actually contain the panel and do the calculations for vega by calc vega
    }

    /**
     * Updater mode shows Save and Load, and shows Calc when the action is non-null.
     */
    public void showPanelForUpdater(ActionListener calculateAction) {
        showPanel(true, true, calculateAction);
    }

    private void showPanel(boolean showSaveBtn, boolean showLoadBtn, final ActionListener calculateAction) {
        final NormalizedVegaProperties instance = NormalizedVegaProperties.getInstance();
        // One header row, one row per date and one button row; for example, 3 dates give 5 rows
        // with the buttons on row 4.
        final int rowNum = dates.size() + 2;
        setLayout(new GridLayoutManager(rowNum, 3, new Insets(0, 0, 0, 0), 0, 0));

        //month
        JLabel monthLabel = new JLabel();
        monthLabel.setText("month");
        monthLabel.setHorizontalAlignment(SwingConstants.LEFT);
        monthLabel.setFont(defaultFont);
        add(monthLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null, 0, false));
        //main month selector
        final JComboBox comboBox = new JComboBox();
        for (Date date : tradableDates) {
            comboBox.addItem(date);
        }
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Date date = (Date)comboBox.getSelectedItem();
                // A null selection is ignored, so it never clears the stored main month.
                if (date != null) instance.setMainMonthExpirationDate(baseAsset, date);
            }
        });
        comboBox.setSelectedItem(instance.getMainMonthExpirationDate(baseAsset));
        add(comboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null, 0, false));
        // Keyed by date so that Calc and Load can refresh every field after the properties change.
        final Map<Date, PlatformTextField<Float>> vegaPowerTFs = new HashMap<Date, PlatformTextField<Float>>();
        final Map<Date, PlatformTextField<Float>> vommaPowerTFs = new HashMap<Date, PlatformTextField<Float>>();

        if (calculateAction != null){
            JButton calcBtn = new JButton("Calc");
            calcBtn.setMargin(new Insets(1, 2, 1, 2));
            calcBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    calculateAction.actionPerformed(e);
                    // Runs after the action so that values it stored in the properties appear in
                    // the fields.
                    showValuesInTFsAfterChange(vegaPowerTFs, instance, vommaPowerTFs, comboBox);
                }

            });
            add(calcBtn, new GridConstraints(0, 2, 1, 1, 0, GridConstraints.FILL_NONE, 0, 0, dimension, dimension, dimension, 0, false));
        }

        for (int i = 0; i < rowNum - 2; i++) {
            Date date = dates.get(i);
            //expiration month
            JLabel label = new JLabel();
            label.setText(DateUtils.dateToString(date));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(defaultFont);
            // Row i + 1, because row 0 holds the header.
            add(label, new GridConstraints(i + 1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null, 0, false));
            //vega p
            final PlatformTextField<Float> vegaPowerTF = new PlatformTextField<Float>();
            vegaPowerTF.setFloatFormatter(4);
            vegaPowerTF.setFont(defaultFont);
            add(vegaPowerTF, new GridConstraints(i + 1, 1, 1, 1, 0, GridConstraints.FILL_NONE, 0, 0, dimension, dimension, dimension, 0, false));
            // Fallback chain: the value for the expiration date; otherwise the month value, which
            // is also stored for that date; otherwise 0.5, which is shown but not stored.
            Float curPower = instance.getExpirationDateVegaPower(baseAsset, date);
            if (curPower == null){
                //get for month
                curPower = instance.getVegaPowerForMonth(baseAsset, date);
                //from general vega power definition
                if (curPower == null){
                    curPower = 0.5f;
                }else{
                    instance.setExpirationDateVegaPower(baseAsset, date, curPower);
                }
            }
            vegaPowerTF.setValueIn(curPower);
            vegaPowerTFs.put(date, vegaPowerTF);
            vegaPowerTF.getDocument().addDocumentListener(new TFDocumentListener() {
                protected void userChangedTF() {
                    // Values that getValue returns as null are not written.
                    Float value = vegaPowerTF.getValue();
                    if (value != null) instance.setExpirationDateVegaPower(baseAsset, date, value);//todo update main? show calculated day power? regardless of main date? input+output for calculations
                }
            });
            //vomma p
            final PlatformTextField<Float> vommaPowerTF = new PlatformTextField<Float>();
            vommaPowerTF.setFloatFormatter(4);
            vommaPowerTF.setFont(defaultFont);
            add(vommaPowerTF, new GridConstraints(i + 1, 2, 1, 1, 0, GridConstraints.FILL_NONE, 0, 0, dimension, dimension, dimension, 0, false));
            // Same fallback chain as vega, using the vomma getters and setters.
            curPower = instance.getExpirationDateVommaPower(baseAsset, date);
            if (curPower == null){
                //get for month
                curPower = instance.getVommaPowerForMonth(baseAsset, date);
                //from general vomma power definition
                if (curPower == null){
                    curPower = 0.5f;
                }else{
                    instance.setExpirationDateVommaPower(baseAsset, date, curPower);
                }
            }
            vommaPowerTF.setValueIn(curPower);
            vommaPowerTFs.put(date, vommaPowerTF);
            vommaPowerTF.getDocument().addDocumentListener(new TFDocumentListener() {
                protected void userChangedTF() {
                    Float value = vommaPowerTF.getValue();
                    if (value != null)
                        instance.setExpirationDateVommaPower(baseAsset, date, value);
                }
            });
        }
        if (showSaveBtn){
            JButton saveBtn = new JButton("Save To DB");
            saveBtn.setMargin(new Insets(1, 2, 1, 2));
            saveBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    NormalizedVegaProperties.getInstance().save(baseAsset);
                }
            });
            // This local size shadows the field: 80 wide for Save here, and 90 for Load below.
            Dimension dimension = new Dimension(80, 20);
            add(saveBtn, new GridConstraints(rowNum - 1, 1, 1, 1, 0, GridConstraints.FILL_NONE, 0, 0, dimension, dimension, dimension, 0, false));
        }
        if (showLoadBtn){
            JButton loadBtn = new JButton("Load From DB");
            loadBtn.setMargin(new Insets(1, 2, 1, 2));
            loadBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reloads the properties, then refreshes the fields from them.
                    NormalizedVegaProperties.getInstance().load(baseAsset);
                    showValuesInTFsAfterChange(vegaPowerTFs, instance, vommaPowerTFs, comboBox);
                }
            });
            Dimension dimension = new Dimension(90, 20);
            add(loadBtn, new GridConstraints(rowNum - 1, 2, 1, 1, 0, GridConstraints.FILL_NONE, 0, 0, dimension, dimension, dimension, 0, false));
        }
    }

    /**
     * Unlike the initial fill, a value of zero or less counts as missing, and the month value is
     * shown without being stored for the date. If the month value is also null, the field keeps
     * its text.
     */
    private void showValuesInTFsAfterChange(Map<Date, PlatformTextField<Float>> vegaPowerTFs, NormalizedVegaProperties instance, Map<Date, PlatformTextField<Float>> vommaPowerTFs, JComboBox comboBox) {
        for (Date date : vegaPowerTFs.keySet()) {
            PlatformTextField<Float> tf = vegaPowerTFs.get(date);
            Float curPower = instance.getExpirationDateVegaPower(baseAsset, date);
            if (curPower == null || curPower <= 0){
                //get for month
                curPower = instance.getVegaPowerForMonth(baseAsset, date);
                if (curPower != null){
                    // The vomma field set here is overwritten by the second loop. For example,
                    // with expiration vega 0, month vega 0.3, month vomma 0.7 and expiration vomma
                    // 0.4, the fields end at 0.3 and 0.4.
                    Float vommaPower = instance.getVommaPowerForMonth(baseAsset, date);
                    tf.setValueIn(curPower);
                    if (vommaPower != null) vommaPowerTFs.get(date).setValueIn(vommaPower);
                }
            }else{
                tf.setValueIn(curPower);
            }
        }
        for (Date date : vommaPowerTFs.keySet()) {
            PlatformTextField<Float> tf = vommaPowerTFs.get(date);
            Float curPower = instance.getExpirationDateVommaPower(baseAsset, date);
            if (curPower == null || curPower <= 0){
                //get for month
                curPower = instance.getVommaPowerForMonth(baseAsset, date);
                if (curPower != null){
                    tf.setValueIn(curPower);
                }
            }else{
                tf.setValueIn(curPower);
            }
        }
        //fix main date
        comboBox.setSelectedItem(instance.getMainMonthExpirationDate(baseAsset));
    }
}
