/*
 * Stores one tradable group as a JPA entity with a generated id, the far and active flags, an
 * integer tradable type and a base asset kept as a plain string column. It links to the option
 * settings that include it through a many-to-many relation owned on the OptionSettings side. It
 * also links to one required month setting whose persistence cascades from the group.
 */
package com.dalrolio.capital.settings;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;

@Entity
public class TradableGroup {

  private Integer id;
  private Boolean far;
  private Collection<OptionSettings> settings;
  private MonthSettings monthSetting;
  private Integer tradableType;
  /**
   * A plain string column, not a relation to an asset entity.
   */
  private String baseAsset;
  private Boolean active;

  public TradableGroup() {
  }

  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  public Integer getId() {
    return id;
  }

  public void setId(final Integer id) {
    this.id = id;
  }

  @Basic
  public Boolean getFar() {
    return far;
  }

  public void setFar(final Boolean far) {
    this.far = far;
  }

  /**
   * This is the inverse side, so the join rows follow OptionSettings.tradablesGroups, and adding
   * to this collection alone stores no link.
   */
  @ManyToMany(cascade = CascadeType.ALL, mappedBy = "tradablesGroups")
  public Collection<OptionSettings> getSettings() {
    return settings;
  }

  public void setSettings(final Collection<OptionSettings> settings) {
    this.settings = settings;
  }

  /**
   * optional = false makes the month setting required. Cascading persists and removes it together
   * with the group.
   */
  @OneToOne(cascade = CascadeType.ALL, optional = false)
  public MonthSettings getMonthSetting() {
    return monthSetting;
  }

  public void setMonthSetting(final MonthSettings monthSetting) {
    this.monthSetting = monthSetting;
  }

  @Basic
  public Integer getTradableType() {
    return tradableType;
  }

  public void setTradableType(final Integer tradableType) {
    this.tradableType = tradableType;
  }

  @Basic
  public String getBaseAsset() {
    return baseAsset;
  }

  public void setBaseAsset(final String baseAsset) {
    this.baseAsset = baseAsset;
  }

  @Basic
  public Boolean getActive() {
    return active;
  }

  public void setActive(final Boolean active) {
    this.active = active;
  }

}
