/*
 * Persistable description of one over-the-counter option deal, stored in the shared identifier
 * hierarchy under the discriminator "OTC" and fixed to the otc tradable type. The constructor
 * hands naming, value types and month to the parent and keeps the deal terms here: strike,
 * expiration and delivery dates, spot at execution, deal type, call or put, premium and its
 * currency. The static createOTCStringId builds readable id text from side, asset pair, strike and
 * expiration, using two formatters that every caller shares. toString shows whatever string id the
 * parent holds.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.assets.Asset;
import com.dalrolio.capital.model.assets.AssetValueType;
import com.dalrolio.capital.model.assets.CurrencyValueType;
import com.dalrolio.capital.model.entity.manualdeals.OptionDealType;
import com.dalrolio.capital.model.enums.CallPut;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
@UIBindable
@DiscriminatorValue("OTC")
public class OTCInstrumentIdentifier  extends NonTradableIdentifier{

    /**
     * SimpleDateFormat keeps mutable state while formatting, so this single static instance is
     * used only inside the synchronized createOTCStringId; the pattern prints day/month/year and
     * 24-hour hours:minutes.
     */
    private static DateFormat otcDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private static NumberFormat otcNumberFormat = NumberFormat.getNumberInstance();

    static {
        // Caps strike text at three decimals, so 1.23456 prints as 1.235; the instance comes from
        // the default locale, so grouping and decimal marks follow it, as in 1,234.5 under an
        // English locale.
        otcNumberFormat.setMaximumFractionDigits(3);
    }

    @Display("מחיר מימוש")
    private Double dStrike;
    @Display("תאריך פקיעה")
    private Date expirationDate;
    @Display("תאריך delivery")
    private Date deliveryDate;
    @Display("שער ביצוע עסקה")
    private Double spot;
    @Display("סוג עיסקה")
    private OptionDealType dealType;
    @Display("Call / Put")
    private CallPut callPut;
    private Date creationDate;
    private String dealName;
    private Double premium;
    private Currency premiumCurrency;
    private Boolean displayOppositeStrike;

    /**
     * vol and interest are not taken by the constructor and stay null until their setters run.
     */
    private Double vol;
    private Double interest;

    public OTCInstrumentIdentifier() {
    }

    public OTCInstrumentIdentifier(String stringId,String name, AssetValueType valueType,
                                      CurrencyValueType currencyValueType, Double strike,
                                      Date expirationDate, Date deliveryDate, Month month,
                                      Double spot, OptionDealType dealType, CallPut callPut, Date creationDate,
                                      String dealName, Double premium, Currency premiumCurrency,Boolean displayOppositeStrike) {

        // The tradable type is always otc here; month goes only to the parent and is not kept in
        // this class.
        super(stringId, name, TradableType.otc, valueType, currencyValueType, month);


        this.deliveryDate = deliveryDate;
        this.dStrike = strike;
        this.expirationDate = expirationDate;
        this.spot = spot;
        this.dealType = dealType;
        this.callPut = callPut;
        this.creationDate = creationDate;
        this.dealName = dealName;
        this.premium = premium;
        this.premiumCurrency = premiumCurrency;
        this.displayOppositeStrike = displayOppositeStrike;
    }

    public Double getDStrike() {
        return dStrike;
    }

    public void setDStrike(Double strike) {
        this.dStrike = strike;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public String toString() {
        return getStringId();
    }

    /**
     * Builds text in the form "<call/put name> <asset name>/<currency name> (<strike>)
     * <expiration>", so a strike of 2.5 appears as "(2.5)". The method is static and synchronized
     * because both formatters are static and shared. Any null argument ends in an exception rather
     * than in empty text.
     */
    public static synchronized String createOTCStringId(CallPut callPut, Asset callAsset, Currency currencyAsset, Double strike,Date expirationDate){
        return new StringBuffer().append(callPut.getName()).append(" ").append(callAsset.getName()).append("/").append(currencyAsset.getName()).append(" (")
                .append(otcNumberFormat.format(strike)).append(") ").append(otcDateFormat.format(expirationDate)).toString();
    }

    public Double getSpot() {
        return spot;
    }

    public void setSpot(Double spot) {
        this.spot = spot;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public OptionDealType getDealType() {
        return dealType;
    }

    public void setDealType(OptionDealType dealType) {
        this.dealType = dealType;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getDealName() {
        return dealName;
    }

    public void setDealName(String dealName) {
        this.dealName = dealName;
    }

    public Double getPremium() {
        return premium;
    }

    public void setPremium(Double premium) {
        this.premium = premium;
    }

    /**
     * Stored by enum constant name, so renaming a Currency constant no longer matches rows written
     * under the old name.
     */
    @Enumerated(EnumType.STRING)
    public Currency getPremiumCurrency() {
        return premiumCurrency;
    }

    public void setPremiumCurrency(Currency premiumCurrency) {
        this.premiumCurrency = premiumCurrency;
    }

    @Enumerated(EnumType.STRING)
    public CallPut getCallPut() {
        return callPut;
    }

    public void setCallPut(CallPut callPut) {
        this.callPut = callPut;
    }

    public Double getVol() {
        return vol;
    }

    public void setVol(Double vol) {
        this.vol = vol;
    }

    public Double getInterest() {
        return interest;
    }

    public void setInterest(Double interest) {
        this.interest = interest;
    }

    public Boolean getDisplayOppositeStrike() {
        return displayOppositeStrike;
    }

    public void setDisplayOppositeStrike(Boolean displayOppositeStrike) {
        this.displayOppositeStrike = displayOppositeStrike;
    }
}
