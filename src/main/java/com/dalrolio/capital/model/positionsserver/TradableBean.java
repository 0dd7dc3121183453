/*
 * Turns a Tradable from the domain model into a row of plain values for the "tradables" table: the
 * symbol string, the display name, the type, the money multiplier, the expiry date, the base asset
 * name and the exchange name. The two-argument createTradableBean finds the base asset and the
 * exchange and hands them to the four-argument overload. That overload takes the expiry from
 * getExpirationDate and the symbol from the SymbolProvider, then calls the constructor. Equality
 * and hashing use only tradableId, so two rows with different database ids but the same symbol
 * count as one bean.
 */
package com.dalrolio.capital.model.positionsserver;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.FxCurrency;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.ui.IDisplayable;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "tradables")
@Embeddable
public class TradableBean implements Serializable, IDisplayable {

    /**
     * Database key that the persistence provider assigns on save; as an int it reads 0 until then.
     */
    private int hibernateId;
    private String tradableId;
    private String tradableName;
    private float moneyMultiplier;
    private Date expirationDate;
    private TradableType type;
    private String baseAsset;
    private String exchange;

    public TradableBean() {
    }

    public TradableBean(String tradableId, String tradableName,
            TradableType type,
            float moneyMultiplier,
            Date expirationDate, String baseAsset, String exchange) {

        this.tradableId = tradableId;
        this.tradableName = tradableName;
        this.moneyMultiplier = moneyMultiplier;
        // Stores a copy of the caller's Date, so the caller changing that Date later does not
        // change the stored expiry; null stays null.
        this.expirationDate = (expirationDate != null) ? new Date(expirationDate.getTime()) : null;
        this.type = type;
        this.baseAsset = baseAsset;
        this.exchange = exchange;

    }

    @Id
    @GeneratedValue
    public int getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(int hibernateId) {
        this.hibernateId = hibernateId;
    }

    public String getTradableId() {
        return tradableId;
    }

    public void setTradableId(String tradableId) {
        this.tradableId = tradableId;
    }

    public String getTradableName() {
        return tradableName;
    }

    public void setTradableName(String tradableName) {
        this.tradableName = tradableName;
    }

    public float getMoneyMultiplier() {
        return moneyMultiplier;
    }

    public void setMoneyMultiplier(float moneyMultiplier) {
        this.moneyMultiplier = moneyMultiplier;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        if (expirationDate != null) {
            this.expirationDate = new Date(expirationDate.getTime());
        } else {
            this.expirationDate = null;
        }
    }

    public TradableType getType() {
        return type;
    }

    public void setType(TradableType type) {
        this.type = type;
    }

    public String getBaseAsset() {
        return baseAsset;
    }

    public void setBaseAsset(String baseAsset) {
        this.baseAsset = baseAsset;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    @Override
    public String toString() {
        return "TradableBean{" +
                "hibernateId=" + hibernateId +
                ", tradableId='" + tradableId + '\'' +
                ", tradableName='" + tradableName + '\'' +
                ", moneyMultiplier=" + moneyMultiplier +
                ", expirationDate=" + expirationDate +
                ", type=" + type +
                ", baseAsset=" + baseAsset +
                ", exchange=" + exchange +
                '}';
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal beans get equal hashes.
        // tradableId must be set before the bean is hashed, because a null id makes this call
        // throw.
        return getTradableId().hashCode(); // return the hash of the tradableId
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof TradableBean) {
            TradableBean tradable = (TradableBean) obj;

            // Null-safe comparison: two beans whose tradableIds are both null are equal, and a
            // null id never equals a non-null one.
            if (this.getTradableId() == null ? tradable.getTradableId() == null
                    : this.getTradableId().equals(tradable.getTradableId())) {
                equals = true;
            }
        }
        return equals;

    }

    @Override
    @Transient
    public String getDisplayString() {
        // Returns only the name; @Transient keeps this getter out of the column mapping.
        return this.tradableName;
    }

    public static TradableBean createTradableBean(Tradable tradable, SymbolProvider tradableMapper) {

        // If no base asset is found for the tradable, the stored base asset name is null rather
        // than an error.
        BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
        String baseAssetName = (baseAsset != null) ? baseAsset.getName() : null;
        Exchange exchange = tradable.getExchange();

        return TradableBean.createTradableBean(tradable, tradableMapper, baseAssetName, exchange);
    }

    public static TradableBean createTradableBean(Tradable tradable, SymbolProvider tradableMapper,
            String baseAssetName, Exchange exchange) {

        // The expiry is looked up per kind of tradable. The provider's symbol becomes tradableId,
        // which is the field that bean equality rests on. exchange must be non-null because its
        // enum name() is stored.
        Date expirationDate = getExpirationDate(tradable);
        String tradbableStringId = tradableMapper.getSymbol(tradable);
        return new TradableBean(
                tradbableStringId,
                tradable.getNameForDisplay(),
                tradable.getType(),
                tradable.getMoneyMultiplier(), expirationDate, baseAssetName,
                exchange.name());
    }

    /**
     * The checks run in order and the first match wins. For an option the expiry comes from its
     * strike group's month settings, for a future from its month settings, for a multi-leg from
     * the settings at index 0 (null if absent), and for a currency from the currency itself. Any
     * other kind returns null.
     */
    public static Date getExpirationDate(Tradable tradable) {
        Date ret = null;
        if (tradable.isOption()) {
            StockOption option_l = (StockOption) tradable;
            ret = option_l.getStrikeGroup().getMonthSettings().getExpirationDate();
        } else if (tradable.isFuture()) {
            ret = ((Future) tradable).getMonthSettings().getExpirationDate();
        } else if (tradable.isMultiLeg()) {
            MultiLeg multiLeg = (MultiLeg) tradable;
            MonthSettingsImpl monthSetting = multiLeg.getMonthSettings(0);
            ret = (monthSetting != null) ? monthSetting.getExpirationDate() : null;
        } else if (tradable.isCurrency()) {
            FxCurrency fx = (FxCurrency) tradable;
            ret = fx.getExpirationDate();
        }
		return ret;
	}

}
