/*
 * Persistent, UI-bound record of an ETF's descriptive data: id, name, issuer, relation, base
 * price, base asset, type and a class reference diClass. Fields carry Display labels and editable
 * flags for the UI. JPA annotations sit on the getters, so the mapping uses property access. The
 * UI sees diClass through a ClassValueType wrapper that getDiClassValueType rebuilds on each call
 * and that setDiClassValueType unwraps back into diClass.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.enums.EtfTypeEnum;
import com.dalrolio.capital.model.enums.MegamaAsset;
import com.dalrolio.capital.settings.ClassValueType;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

@Entity
@UIBindable
public class EtfMetaData extends BarakModelImpl implements HibernatePersistable {


    /**
     * The source of truth for the class reference; diClassValueType is only a wrapper derived from
     * it.
     */
    private Class diClass;

    @Display(value = "שם", editable = false)
    private String name;
    @Display(value = "מספר", editable = false)
    private String id;
    @Display(value = "מנפיק", editable = false)
    private String issuer;
    @Display(value = "יחס", editable = true)
    private Integer relation;
    @Display(value = "מחיר בסיס", editable = true)
    private Double basePrice;
    @Display(value = "נכס בסיס", editable = true)
    private MegamaAsset baseAsset;
    @Display(value = "סוג", editable = true)
    private EtfTypeEnum etfTypeEnum;
    @Display(value = "ספק שוק", editable = true)
    private ClassValueType diClassValueType;

    private Integer hibernateId;

    public EtfMetaData() {
    }

    /**
     * Copies only name, id, relation, basePrice and baseAsset; issuer, type, diClass and
     * hibernateId keep this instance's values.
     */
    public void fill(EtfMetaData etfMetaData) {
        this.name = etfMetaData.getName();
        this.id = etfMetaData.getId();
        this.relation = etfMetaData.getRelation();
        this.basePrice = etfMetaData.getBasePrice();
        this.baseAsset = etfMetaData.getBaseAsset();
    }

    /**
     * relation is not set here and stays null until setRelation or fill.
     */
    public EtfMetaData(String id, String name, Class diClass, String issuer,MegamaAsset baseAsset, Double basePrice, EtfTypeEnum etfTypeEnum) {
        this.id = id;
        this.name = name;
        this.diClass = diClass;
        this.issuer = issuer;
        this.baseAsset = baseAsset;
        this.basePrice = basePrice;
        this.etfTypeEnum = etfTypeEnum;
    }

    /**
     * Assigned by the persistence provider, so it stays null on a new instance until it is saved.
     */
    @Override
    @Id
    @GeneratedValue(strategy= GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    public Class getDiClass() {
        return diClass;
    }

    public void setDiClass(Class diClass) {
        this.diClass = diClass;
    }

    /**
     * Builds a fresh wrapper from diClass on each call rather than returning the stored field, so
     * a field left stale after setDiClassValueType(null) is never exposed; returns null when no
     * class is set.
     */
    @Transient
    public ClassValueType getDiClassValueType() {
        if(diClass != null) {
            diClassValueType = new ClassValueType(diClass);
            return diClassValueType;
        }
        return null;
    }

    /**
     * A null argument clears diClass.
     */
    @UIBindable
    public void setDiClassValueType(ClassValueType classValueType) {
        if(classValueType != null) {
            this.diClass = classValueType.getValue();
            this.diClassValueType = classValueType;
        } else {
            this.diClass = null;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stored as the constant's name, so renaming a MegamaAsset constant breaks reading existing
     * rows while reordering constants does not.
     */
    @Enumerated(EnumType.STRING)
    public MegamaAsset getBaseAsset() {
        return baseAsset;
    }

    public void setBaseAsset(MegamaAsset baseAsset) {
        this.baseAsset = baseAsset;
    }

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    public Double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(Double basePrice) {
        this.basePrice = basePrice;
    }

    @Enumerated(EnumType.STRING)
    public EtfTypeEnum getEtfTypeEnum() {
        return etfTypeEnum;
    }

    public void setEtfTypeEnum(EtfTypeEnum etfTypeEnum) {
        this.etfTypeEnum = etfTypeEnum;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    /**
     * Equality uses only id and name, matching hashCode. Records that differ in price, relation or
     * hibernateId compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EtfMetaData)) return false;

        EtfMetaData that = (EtfMetaData) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    /**
     * Omits issuer, type and diClass.
     */
    @Override
    public String toString() {
        return "EtfMetaData{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", relation=" + relation +
                ", basePrice=" + basePrice +
                ", baseAsset=" + baseAsset +
                ", hibernateId=" + hibernateId +
                '}';
    }


}
