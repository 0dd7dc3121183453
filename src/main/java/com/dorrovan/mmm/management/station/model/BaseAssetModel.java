/*
 * Wraps one base-asset status message as a display model for the station. It resolves the base
 * asset and its group, picks a label, keeps the message's figures with any NaN set to zero, and
 * tracks whether a report is still fresh. plus and minus fold another model's figures into this
 * one in place, converting cash figures between currencies through CurrencySpots. Freshness is
 * driven from outside: messageReceived records a timestamp, messageExpired later removes it, and
 * the on flag follows whether any timestamps remain.
 */
package com.dorrovan.mmm.management.station.model;

import com.dalrolio.capital.model.enums.Currency;
import com.dorrovan.mmm.management.messages.AppId;
import com.dorrovan.mmm.management.messages.ManagementBaseAssetStatusMessage;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.utils.currency.CurrencySpots;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class BaseAssetModel {
    private static final Logger log = Logger.getLogger(BaseAssetModel.class);

    private enum AddOrSub { ADD, SUB }

    protected boolean on = false;
    protected String label = "";
    protected BaseAsset baseAsset;
    protected BaseAsset baseAssetGroup;
    protected Currency currency = Currency.NIS;
    protected ManagementBaseAssetStatusMessage msg;
    protected AppConfig appConfig;
    /**
     * Synchronised because timestamps are added on the subscriber's thread and removed on the
     * expiry scheduler's thread.
     */
    protected Set<Long> messageTimes = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Builds a model with only a label, a default AppConfig and an all-zero message. Its header is
     * still stamped with the local AppId and the current market time.
     */
    public BaseAssetModel(String label){
        this.label = label;
        appConfig = new AppConfig();
        msg = new ManagementBaseAssetStatusMessage(0, 0.f, 0.f);
    }

    public BaseAssetModel(ManagementBaseAssetStatusMessage msg, AppConfig appConfig){
        // Three cases set the group and the label. An asset that has a main asset is grouped under
        // it. An asset with a mini extension, or one of the two listed TABaseAsset constants, is
        // its own group, and its label gets the exchange appended. Any other asset has no group.
        // The checks against the constants use reference equality.
        baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(msg.baseAssetId);
        if (null != baseAsset ) {
            if (null != baseAsset.getMainBaseAsset()){
                baseAssetGroup = baseAsset.getMainBaseAsset().main;
                label = baseAsset.getName();
            }
            else if (null != baseAsset.getMiniExtension() || baseAsset == TABaseAsset.EURODOLLAR || baseAsset == TABaseAsset.ZN) {
                baseAssetGroup = baseAsset;
                label = baseAsset.getName() + "_" + baseAsset.getExchange();
            }
            else {
                baseAssetGroup = null;
                label = baseAsset.getName();
            }
        }
        else {
            // An unknown id falls back to TABaseAsset.NONE, leaving the group null and the label
            // empty.
            log.error("Could not find base asset instance for " + msg.baseAssetId + ", using NONE");
            baseAsset = TABaseAsset.NONE;
        }
        this.appConfig = appConfig;
        // The working currency starts as the message's currency. setCurrency can change it later
        // without affecting getDefaultCurrency.
        currency = msg.currency;

        this.msg = msg;
        fixNaNValues();
    }

    /**
     * The AppConfig and the message are deep-copied, while the asset references are shared. The on
     * flag and the timestamps are not carried over, so a copy starts off.
     */
    public BaseAssetModel(BaseAssetModel other){
        baseAsset = other.baseAsset;
        baseAssetGroup = other.baseAssetGroup;
        appConfig = other.appConfig.copy();
        label = other.label;
        currency = other.currency;
        msg = other.msg.copy();
        fixNaNValues();
    }

    public BaseAssetModel copy(){
        return new BaseAssetModel(this);
    }

    /**
     * Float.compare treats NaN as equal to NaN, which == does not, so each of the six figures that
     * is NaN is reset to zero.
     */
    private void fixNaNValues(){
        if (0 == Float.compare(Float.NaN, msg.pnlInCash)){
            msg.pnlInCash = 0.f;
        }
        if (0 == Float.compare(Float.NaN, msg.delta)){
            msg.delta = 0.f;
        }
        if (0 == Float.compare(Float.NaN, msg.gamma)){
            msg.gamma = 0.f;
        }
        if (0 == Float.compare(Float.NaN, msg.vega)){
            msg.vega = 0.f;
        }
        if (0 == Float.compare(Float.NaN, msg.theta)){
            msg.theta = 0.f;
        }
        if (0 == Float.compare(Float.NaN, msg.deltaInCash)){
            msg.deltaInCash = 0.f;
        }
    }

    public BaseAsset getBaseAsset(){
        return baseAsset;
    }

    public void setBaseAsset(BaseAsset baseAsset){
        this.baseAsset = baseAsset;
    }

    public BaseAsset getBaseAssetGroup(){
        return baseAssetGroup;
    }

    public void setBaseAssetGroup(BaseAsset baseAssetGroup){
        this.baseAssetGroup = baseAssetGroup;
    }

    public String getLabel(){
        return label;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public Currency getCurrency(){
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Currency getDefaultCurrency(){
        return msg.currency;
    }

    public long getTimestamp(){
        return msg.header.timestamp;
    }

    public AppId getAppId() {
        return msg.header.appId;
    }

    public Float getPnlInCash() {
        return msg.pnlInCash;
    }

    public void setPnlInCash(Float pnlInCash){
        msg.pnlInCash = pnlInCash;
    }

    public Float getDeltaInCash() {
        return msg.deltaInCash;
    }

    public void setDeltaInCash(Float deltaInCash){
        msg.deltaInCash = deltaInCash;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Float getDelta() {
        return msg.delta;
    }

    public void setDelta(Float delta) {
        msg.delta = delta;
    }

    public Float getGamma() {
        return msg.gamma;
    }

    public void setGamma(Float gamma) {
        msg.gamma = gamma;
    }

    public Float getVega() {
        return msg.vega;
    }

    public void setVega(Float vega) {
        msg.vega = vega;
    }

    public Float getTheta() {
        return msg.theta;
    }

    public void setTheta(Float theta) {
        msg.theta = theta;
    }

    /**
     * Adds rightModel into this model and returns this same object, not a new one.
     */
    public BaseAssetModel plus(BaseAssetModel rightModel, boolean checkSameAsset){
        return diff(AddOrSub.ADD, rightModel, checkSameAsset);
    }

    public BaseAssetModel minus(BaseAssetModel rightModel, boolean checkSameAsset){
        return diff(AddOrSub.SUB, rightModel, checkSameAsset);
    }

    private BaseAssetModel diff(AddOrSub op, BaseAssetModel rightModel, boolean checkSameAsset) {
        Float convertedRightDeltaInCash;
        Float convertedRightPnlInCash;

        // With checkSameAsset set, this model is returned untouched when rightModel is null or
        // differs in application, config or asset. Without that check, rightModel must be
        // non-null.
        if (checkSameAsset && (
                (null == rightModel) ||
                !msg.header.appId.equals(rightModel.msg.header.appId) ||
                !appConfig.equals(rightModel.appConfig) ||
                !baseAsset.equals(rightModel.baseAsset)
        )) {
            return this;
        }

        // Only the cash figures are converted: each right value is multiplied by the spot from its
        // currency to this model's currency. With a spot of 2, a right deltaInCash of 100 adds
        // 200. The greeks below are combined unconverted, and any null right figure is skipped.
        if (null != rightModel.msg.deltaInCash){
            convertedRightDeltaInCash = rightModel.msg.deltaInCash;
            if (!currency.equals(rightModel.currency)) {
                convertedRightDeltaInCash = rightModel.msg.deltaInCash * CurrencySpots.getInstance().getSpot(rightModel.currency, currency);
            }
            msg.deltaInCash = (AddOrSub.ADD == op) ? msg.deltaInCash + convertedRightDeltaInCash : msg.deltaInCash - convertedRightDeltaInCash;
        }
        if (null != rightModel.msg.pnlInCash){
            convertedRightPnlInCash = rightModel.msg.pnlInCash;
            if (!currency.equals(rightModel.currency)) {
                convertedRightPnlInCash = rightModel.msg.pnlInCash * CurrencySpots.getInstance().getSpot(rightModel.currency, currency);
            }
            msg.pnlInCash = (AddOrSub.ADD == op) ? msg.pnlInCash + convertedRightPnlInCash : msg.pnlInCash - convertedRightPnlInCash;
        }

        if (null != rightModel.msg.delta){
            msg.delta = (AddOrSub.ADD == op) ? msg.delta + rightModel.msg.delta : msg.delta - rightModel.msg.delta;
        }
        if (null != rightModel.msg.gamma){
            msg.gamma = (AddOrSub.ADD == op) ? msg.gamma + rightModel.msg.gamma : msg.gamma - rightModel.msg.gamma;
        }
        if (null != rightModel.msg.vega){
            msg.vega = (AddOrSub.ADD == op) ? msg.vega + rightModel.msg.vega : msg.vega - rightModel.msg.vega;
        }
        if (null != rightModel.msg.theta){
            msg.theta = (AddOrSub.ADD == op) ? msg.theta + rightModel.msg.theta : msg.theta - rightModel.msg.theta;
        }

        return this;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    /**
     * Each report adds its arrival time, which switches the model on. The matching messageExpired
     * removes that time, and the model turns off once no times remain. Two reports with the same
     * millisecond would share one entry.
     */
    public void messageReceived(long now){
        messageTimes.add(now);
        setOn(!messageTimes.isEmpty());
    }

    public void messageExpired(long now){
        messageTimes.remove(now);
        setOn(!messageTimes.isEmpty());
    }
}
