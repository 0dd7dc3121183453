/*
 * Non-tradable identifier for a forward deal. It adds deal rate, delivery date, spot, deal type,
 * creation date, deal name and a display flag to the base identifier. The full constructor tags it
 * TradableType.forward. Two static helpers build display names for forward and spot deals from
 * shared formatters.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.assets.Asset;
import com.dalrolio.capital.model.assets.AssetValueType;
import com.dalrolio.capital.model.assets.CurrencyValueType;
import com.dalrolio.capital.model.entity.manualdeals.ForwardDealType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("Forward")
public class ForwardInstrumentIdentifier extends NonTradableIdentifier {

    /**
     * The deal rate, held as dStrike; the constructor takes it as strike.
     */
    @Display("שער עיסקה")
    private Double dStrike;

    @Display("תאריך פקיעה")
    private Date deliveryDate;

    @Display("שער ביצוע עסקה")
    private Double spot;

    @Display("סוג עיסקה")
    private ForwardDealType forwardDealType;

    private Date creationDate;

    private String dealName;

    private Boolean displayOppositeStrike;




    /**
     * Shared by all instances and threads. SimpleDateFormat and NumberFormat keep mutable state,
     * so the name builders that use them are static synchronized and run one at a time.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Default-locale number format, so grouping and decimal separators follow the JVM's default
     * locale.
     */
    private static NumberFormat forwardNumberFormat = NumberFormat.getNumberInstance();

    static {
        // Limits strikes in names to three decimals, so 1.23456 prints as 1.235.
        forwardNumberFormat.setMaximumFractionDigits(3);
    }

    public ForwardInstrumentIdentifier() {
    }

    /**
     * buyAsset, currencyValueType and month go to the base identifier; deliveryDate is stored as
     * given and not derived from month.
     */
    public ForwardInstrumentIdentifier(String id, String name, AssetValueType buyAsset, CurrencyValueType currencyValueType, Date deliveryDate, Month month, Double strike, Double spot, ForwardDealType forwardDealType, Date creationDate, String dealName, Boolean displayOppositeStrike) {
        super(id, name, TradableType.forward, buyAsset, currencyValueType, month);
        this.deliveryDate = deliveryDate;
        this.dStrike = strike;
        this.spot = spot;
        this.forwardDealType = forwardDealType;
        this.creationDate = creationDate;
        this.dealName = dealName;
        this.displayOppositeStrike = displayOppositeStrike;
    }

    public Double getDStrike() {
        return dStrike;
    }

    public void setDStrike(Double dStrike) {
        this.dStrike = dStrike;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    /**
     * Joins "FW ", the buy asset name, "/", the sell currency name, the strike in parentheses and
     * the delivery date as dd/MM/yyyy. A strike of 3.5 appears as "(3.5)". A null asset, currency,
     * strike or date fails inside the call.
     */
    public static synchronized String createForwardName(Asset buyAsset, Currency sellCurrency, Double strike, Date deliveryDate) {
        return "FW " + buyAsset.getName() + "/" + sellCurrency.getName() + " (" + forwardNumberFormat.format(strike) + ") " + dateFormat.format(deliveryDate);
    }

    /**
     * Same layout as createForwardName, with the prefix "SPOT " instead.
     */
    public static synchronized String createSpotName(Asset buyAsset, Currency sellCurrency, Double strike, Date deliveryDate) {
        return "SPOT " + buyAsset.getName() + "/" + sellCurrency.getName() + " (" + forwardNumberFormat.format(strike) + ") " + dateFormat.format(deliveryDate);
    }

    public Double getSpot() {
        return spot;
    }

    public void setSpot(Double spot) {
        this.spot = spot;
    }

    public ForwardDealType getForwardDealType() {
        return forwardDealType;
    }

    public void setForwardDealType(ForwardDealType forwardDealType) {
        this.forwardDealType = forwardDealType;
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

    public Boolean getDisplayOppositeStrike() {
        return displayOppositeStrike;
    }

    public void setDisplayOppositeStrike(Boolean displayOppositeStrike) {
        this.displayOppositeStrike = displayOppositeStrike;
    }


}
