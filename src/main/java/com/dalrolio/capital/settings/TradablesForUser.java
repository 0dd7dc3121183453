/*
 * Stores a list of tradable ids as one string column in a PlatformSetting subclass whose table
 * joins on superClassId, and exposes that join column as a read-only property.
 */
package com.dalrolio.capital.settings;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "tradablesforuser")
@PrimaryKeyJoinColumn(name = "superClassId")
public class TradablesForUser extends PlatformSetting {

  private String tradableIdList;
  /**
   * this field is used only in order to support 'foreign' key
   */
  private Integer superClassId;

  public TradablesForUser() {
  }

  @Basic
  public String getTradableIdList() {
    return tradableIdList;
  }

  public void setTradableIdList(final String tradableIdList) {
    this.tradableIdList = tradableIdList;
  }

  /**
   * Insertable and updatable are false, so JPA never writes the column from this property and the
   * join key stays under the inheritance mapping.
   */
  @Basic
  @Column( updatable = false, insertable = false )
  public Integer getSuperClassId() {
    return superClassId;
  }

  public void setSuperClassId(final Integer superClassId) {
    this.superClassId = superClassId;
  }
}
