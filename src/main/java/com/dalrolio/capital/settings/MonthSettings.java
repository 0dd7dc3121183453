/*
 * Persists the data for one expiry month as an entity with a generated id: interest rates,
 * expiration date, days to expiration and an interval. Every field starts null and each accessor
 * only reads or assigns it, so nothing here keeps daysToExpiration in step with expirationDate.
 */
package com.dalrolio.capital.settings;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class MonthSettings {
	private Integer id;
    private Integer monthIndex;
    /**
     * Under property access the column name follows the property name, so the spelling here is
     * also the column name.
     */
    private Float foreingInterest;
    private Float localInterest;
    private Boolean hasTwoInterest;
    private String month;
    private Date expirationDate;
    private Integer daysToExpiration;
    private Float interval;
    
    
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    @Basic
    public Integer getMonthIndex() {
    	return this.monthIndex;
    }
    
    public void setMonthIndex(Integer monthIndex) {
    	this.monthIndex = monthIndex;
    }
    
    @Basic
    public Float getForeingInterest() {
    	return this.foreingInterest;
    }
    
    public void setForeingInterest(Float foreingInterest) {
    	this.foreingInterest = foreingInterest;
    }
    
    @Basic
    public Float getLocalInterest() {
    	return this.localInterest;
    }

    public void setLocalInterest(Float localInterest) {
    	this.localInterest = localInterest;
    }
    
    /**
     * A Boolean wrapper, so an unset row reads as null rather than false.
     */
    @Basic
    public Boolean getHasTwoInterest() {
    	return this.hasTwoInterest;
    }
    
    public void setHasTwoInterest(Boolean HasTwoInterest) {
    	this.hasTwoInterest = HasTwoInterest;
    }
    
    @Basic
    public String getMonth() {
    	return this.month;
    }
    
    public void setMonth(String month) {
    	this.month = month;
    }
    
    @Basic
    public Date getExpirationDate() {
    	return this.expirationDate;
    }
    
    public void setExpirationDate(Date expirationDate) {
    	this.expirationDate = expirationDate;
    }
    
    @Basic
    public Integer getDaysToExpiration() {
    	return this.daysToExpiration;
    }
    
    public void setDaysToExpiration(Integer days) {
    	this.daysToExpiration = days;
    }
    
    /**
     * The interval is stored in a column named FInterval rather than one named after the property.
     * Renaming this column would also require a change to the table.
     */
    @Basic
    @Column(name="FInterval")
    public Float getInterval() {
    	return this.interval;
    }
    
    public void setInterval(Float Interval) {
    	this.interval = Interval;
    }
}
