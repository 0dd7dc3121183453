/*
 * Holds one persisted row of rolling rules inside a RollingSettings group: diff bounds, roll and
 * quote amounts, approval limits, a quoting ratio, and two month indexes. It extends JGoodies
 * Model, and most setters fire a property change named after the property, so bound listeners can
 * refresh. getSellIndex and getBuyIndex use firstIndexAction to work out which of the two months
 * is sold and which is bought.
 */
package com.dalrolio.capital.settings;

import com.dalrolio.capital.model.enums.BuySell;
import com.jgoodies.binding.beans.Model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "rollingSettingsrow")
public class RollingSettingsRow extends Model {
    /**
     * Event names passed to firePropertyChange. Each name that is fired equals the property name
     * of its getter, so bindings keyed by property name receive the events.
     */
    public static String ENABLEDS = "enabled";
    public static String MINREACTORDIFFS = "minReactorDiff";
    public static String MINQUOTINGDIFFS = "minQuotingDiff";
    public static String MAXQUOTINGDIFFS = "maxQuotingDiff";
    public static String AMOUNTFORSINGLEROLLS = "amountForSingleRoll";
    public static String MAXAMOUNTBEFOREAPPROVALS = "maxAmountBeforeApproval";
    public static String AMOUNTFORQUOTES = "amountForQuote";
    public static String MAXAMOUNTBEFOREAPPROVALFORROLLS = "maxAmountBeforeApprovalForQuote";
    public static String MAXQUOTEPERSTRIKES = "maxQuotePerStrike";
    public static String BUYSELLLABELS = "buySellLabel";
    public static String QUTING_ENABLED = "quotingEnabled";
    public static String FIRST_MONTH_INDEX = "firstMonthIndex";
    public static String SECOND_MONTH_INDEX = "secondMonthIndex";
    public static String QUOTINGRATIO = "quotingRatio";
    private boolean enabled;
    private int minReactorDiff;
    private int minQuotingDiff;
    private int maxQuotingDiff;
    private int amountForSingleRoll;
    private int maxAmountBeforeApproval;
    /**
     * Side taken on firstMonthIndex; getSellIndex and getBuyIndex read it to assign the two months
     * to sell and buy.
     */
    private BuySell firstIndexAction;
    private int amountForQuote;
    private int maxAmountBeforeApprovalForQuote;
    private int maxQuotePerStrike;
    private int firstMonthIndex;
    private int secondMonthIndex;
    private boolean quotingEnabled;
    private float quotingRatio;
    private String id;
    private RollingSettings rollingSettings;

    /**
     * JPA uses this constructor to create rows before filling them through the setters; it fires
     * no event.
     */
    public RollingSettingsRow() {
    }

    /**
     * Arguments do not follow the field order: maxAmountBeforeApprovalForQuote comes before
     * quotingRatio, and firstIndexAction and amountForQuote come last. quotingEnabled is not a
     * parameter, so it starts as false.
     */
    public RollingSettingsRow(boolean enabled, int minReactorDiff, int minQuotingDiff, int maxQuotingDiff, int amountForSingleRoll, int maxAmountBeforeApproval, int maxAmountBeforeApprovalForQuote, float quotingRatio, int maxQuotePerStrike, int firstMonthIndex, int secondMonthIndex, BuySell firstIndexAction, int amountForQuote) {
        this.enabled = enabled;
        this.minReactorDiff = minReactorDiff;
        this.minQuotingDiff = minQuotingDiff;
        this.maxQuotingDiff = maxQuotingDiff;
        this.amountForSingleRoll = amountForSingleRoll;
        this.maxAmountBeforeApproval = maxAmountBeforeApproval;
        this.firstIndexAction = firstIndexAction;
        this.amountForQuote = amountForQuote;
        this.maxAmountBeforeApprovalForQuote = maxAmountBeforeApprovalForQuote;
        this.maxAmountBeforeApprovalForQuote = maxAmountBeforeApprovalForQuote;
        this.quotingRatio = quotingRatio;
        this.maxQuotePerStrike = maxQuotePerStrike;
        this.firstMonthIndex = firstMonthIndex;
        this.secondMonthIndex = secondMonthIndex;
        // Tells any listeners already registered that several properties changed at once, instead
        // of firing one event per field.
        fireMultiplePropertiesChanged();
    }

    public BuySell getFirstIndexAction() {
        return firstIndexAction;
    }

    public int getFirstMonthIndex() {
        return firstMonthIndex;
    }

    public int getSecondMonthIndex() {
        return secondMonthIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Each setter keeps the old value before overwriting it so that the event can report both
        // values. An event whose old and new values are equal is normally not delivered, so
        // setting the same value again is silent.
        boolean oldValue = this.enabled;
        this.enabled = enabled;
        firePropertyChange(ENABLEDS, oldValue, enabled);
    }

    public int getMinReactorDiff() {
        return minReactorDiff;
    }

    public void setMinReactorDiff(int minReactorDiff) {
        int oldValue = this.minReactorDiff;
        this.minReactorDiff = minReactorDiff;
        firePropertyChange(MINREACTORDIFFS, oldValue, minReactorDiff);
    }

    public int getMinQuotingDiff() {
        return minQuotingDiff;
    }

    public void setMinQuotingDiff(int minQuotingDiff) {
        int oldValue = this.minQuotingDiff;
        this.minQuotingDiff = minQuotingDiff;
        firePropertyChange(MINQUOTINGDIFFS, oldValue, minQuotingDiff);
    }

    public int getMaxQuotingDiff() {
        return maxQuotingDiff;
    }

    public void setMaxQuotingDiff(int maxQuotingDiff) {
        int oldValue = this.maxQuotingDiff;
        this.maxQuotingDiff = maxQuotingDiff;
        firePropertyChange(MAXQUOTINGDIFFS, oldValue, maxQuotingDiff);
    }

    public int getAmountForSingleRoll() {
        return amountForSingleRoll;
    }

    public void setAmountForSingleRoll(int amountForSingleRoll) {
        int oldValue = this.amountForSingleRoll;
        this.amountForSingleRoll = amountForSingleRoll;
        firePropertyChange(AMOUNTFORSINGLEROLLS, oldValue, amountForSingleRoll);
    }

    public int getMaxAmountBeforeApproval() {
        return maxAmountBeforeApproval;
    }

    public void setMaxAmountBeforeApproval(int maxAmountBeforeApproval) {
        int oldValue = this.maxAmountBeforeApproval;
        this.maxAmountBeforeApproval = maxAmountBeforeApproval;
        firePropertyChange(MAXAMOUNTBEFOREAPPROVALS, oldValue, maxAmountBeforeApproval);
    }

    public int getAmountForQuote() {
        return amountForQuote;
    }

    public void setAmountForQuote(int amountForQuote) {
        float oldValue = this.amountForQuote;
        this.amountForQuote = amountForQuote;
        firePropertyChange(AMOUNTFORQUOTES, oldValue, amountForQuote);
    }

    public int getMaxAmountBeforeApprovalForQuote() {
        return maxAmountBeforeApprovalForQuote;
    }

    public void setMaxAmountBeforeApprovalForQuote(int maxAmountBeforeApprovalForQuote) {
        float oldValue = this.maxAmountBeforeApprovalForQuote;
        this.maxAmountBeforeApprovalForQuote = maxAmountBeforeApprovalForQuote;
        firePropertyChange(MAXAMOUNTBEFOREAPPROVALFORROLLS, oldValue, maxAmountBeforeApprovalForQuote);
    }

    public int getMaxQuotePerStrike() {
        return maxQuotePerStrike;
    }


    public void setMaxQuotePerStrike(int maxQuotePerStrike) {
        float oldValue = this.maxQuotePerStrike;
        this.maxQuotePerStrike = maxQuotePerStrike;
        firePropertyChange(MAXQUOTEPERSTRIKES, oldValue, maxQuotePerStrike);
    }

    public boolean isQuotingEnabled() {
        return quotingEnabled;
    }

    public void setQuotingEnabled(boolean quotingEnabled) {
        boolean oldValue = this.quotingEnabled;
        this.quotingEnabled = quotingEnabled;
        firePropertyChange(QUTING_ENABLED, oldValue, quotingEnabled);
    }

    public float getQuotingRatio() {
        return quotingRatio;
    }

    public void setQuotingRatio(float quotingRatio) {
        float oldValue = this.quotingRatio;
        this.quotingRatio = quotingRatio;
        firePropertyChange(QUOTINGRATIO, oldValue, quotingRatio);
    }

    @Transient
    public int getSellIndex() {
        // Worked example: firstMonthIndex 1 and secondMonthIndex 2 give 1 when firstIndexAction
        // reports sell, and 2 otherwise. firstIndexAction must be set before this call, because it
        // is dereferenced without a check.
        return firstIndexAction.isSell() ? firstMonthIndex : secondMonthIndex;
    }

    @Transient
    public int getBuyIndex() {
        // Works like getSellIndex but tests isBuy: it returns the first month when the first
        // action buys and the second month otherwise. Because both are @Transient, neither index
        // is stored.
        return firstIndexAction.isBuy() ? firstMonthIndex : secondMonthIndex;
    }

    public void setFirstIndexAction(BuySell firstIndexAction) {
        this.firstIndexAction = firstIndexAction;
    }

    public void setSecondMonthIndex(int secondMonthIndex) {
        int oldValue = this.secondMonthIndex;
        this.secondMonthIndex = secondMonthIndex;
        firePropertyChange(SECOND_MONTH_INDEX, oldValue, secondMonthIndex);
    }

    public void setFirstMonthIndex(int firstMonthIndex) {
        int oldValue = this.firstMonthIndex;
        this.firstMonthIndex = firstMonthIndex;
        firePropertyChange(FIRST_MONTH_INDEX, oldValue, firstMonthIndex);
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * optional = false, and this is the owning side of the row collection in RollingSettings. The
     * foreign key is written from this field, so it must be set before the row is saved.
     */
    @ManyToOne(optional = false)
    public RollingSettings getRollingSettings() {
        return rollingSettings;
    }

    public void setRollingSettings(RollingSettings rollingSettings) {
        this.rollingSettings = rollingSettings;
    }
}
