/*
 * An embeddable value that identifies a tradable by its string id and also carries a display name
 * and a type. Equality and hashing use only the string id, so two instances with the same id but
 * different names are equal. The name and type getters are marked @Transient, so under property
 * access only the id is persisted. create builds an instance from an InstrumentIdentifier and
 * trims the name on the way in.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.enums.TradableType;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class TradableStringID extends BarakModelImpl {
    
    @Display(value = "מספר נייר")
    private String tradableStringId;

    @Display(value = "שם נייר")
    private String tradableName;

    @Display(value = "סוג נייר")
    private TradableType tradableType;

    public TradableStringID() {
        super();
    }

    public TradableStringID(String tradableStringId, String tradableName, TradableType tradableType) {
        super();
        this.tradableStringId = tradableStringId;
        this.tradableName = tradableName;
        this.tradableType = tradableType;
    }

    public String getTradableStringId() {
        return tradableStringId;
    }

    public void setTradableStringId(String tradableStringId) {
        this.tradableStringId = tradableStringId;
    }

    @Transient
    public String getTradableName() {
        return tradableName;
    }

    public void setTradableName(String tradableName) {
        this.tradableName = tradableName;
    }

    @Transient
    public TradableType getTradableType() {
        return tradableType;
    }

    public void setTradableType(TradableType tradableType) {
        this.tradableType = tradableType;
    }

    @Override
    public String toString() {
        // Returns the raw id, which may be null for an instance made with the no-arg constructor.
        return getTradableStringId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TradableStringID))
            return false;

        TradableStringID that = (TradableStringID) o;

        // Two instances whose ids are both null compare equal.
        return tradableStringId != null ? tradableStringId.equals(that.tradableStringId) : that.tradableStringId == null;
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, which keeps hashing consistent with equals.
        return tradableStringId != null ? tradableStringId.hashCode() : 0;
    }

    /**
     * The name is trimmed, so "  ABC " is stored as "ABC". A null name throws NullPointerException
     * at trim.
     */
    public static TradableStringID create(InstrumentIdentifier identifier) {
        return new TradableStringID(
            identifier.getStringId(),
            identifier.getName().trim(),
            identifier.getTradableType()
        );
    }

}
