/*
 * Holds the stock-option limits and guard parameters of one platform setting as a JPA entity
 * joined to PlatformSetting through superClassId, with its mapping declared on the getters.
 * Outstanding-position rows and general-settings rows are loaded as lazy one-to-many collections.
 * Each row is tied either to one base asset or to a whole exchange. The fill methods flatten these
 * rows into lookup maps keyed by BaseAsset, and the per-asset getters read only those maps, so a
 * matching fill must run before them. Two further maps keyed by StrikeGroup record which strike
 * groups have the implied-vol guard or the diff-from-theoretic guard switched on.
 */
package com.dalrolio.capital.settings;

import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.enums.Exchange;
import com.google.common.base.Strings;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "stockoptionlowlevelsettings")
@PrimaryKeyJoinColumn(name = "superClassId")
public class StockOptionLowLevelSettings extends PlatformSetting {

  /**
   * Holds the same text as the strikeGroupValueGuardDiff property name.
   */
  public static final String STRIKE_GROUP_VALUE_GUARD_DIFF = "strikeGroupValueGuardDiff";

  private Float maxDeltaSingleOrder = 0f;
  private Float diffFromTheoreticInPrice = 0f;
  private Float strikeGroupValueGuardDiff = 0f;
  private Collection<OutStandingPosition> maxOptionOutStandingPositions;
  private Collection<OrderRhythm> deltaRithm;
  private Collection<GeneralStockOptionSettings> generalStockOptionSettings;
  /**
   * Built by fillBaseAssetToOutStandingPositionMap or fillOutStandingPositionMapForNewBaseAsset,
   * not by any setter, and stays null until one of them runs.
   */
  private Map<BaseAsset, OutStandingPosition> baseAssetToOutStandingPositionMap;
  /**
   * Built by fillBaseAssetToGeneralSettingsMap or fillGeneralSettingsForNewBaseAsset, and stays
   * null until one of them runs.
   */
  private Map<BaseAsset, GeneralStockOptionSettings> baseAssetToGeneralSettingsMap;
  private Boolean enableImpliedVolGuard = false;
  private Float impliedVolPoints;
  /**
   * A strike group with no entry reads as inactive. The transient keyword keeps this map out of
   * Java serialization.
   */
  private transient Map<StrikeGroup, Boolean> activateImpliedVolForSGMap = new HashMap<>();
  private Boolean useSGDiffFromTheoreticGuard = false;
  /**
   * The diff-from-theoretic guard starts disabled, with defaults of 10 options, a value of 10 and
   * 5 strikes around the money.
   */
  private Integer sgDiffFromTheoOptionsNum = 10;
  private Float sgDiffFromTheoValue = 10f;
  private Integer sgDiffFromTheoStrikesAroundMoney = 5;
  private transient Map<StrikeGroup, Boolean> activateDiffFromTheoGuardForSGMap = new HashMap<>();

  public StockOptionLowLevelSettings() {}

  /**
   * Leaves generalStockOptionSettings null, so toString throws until it is set, and leaves both
   * lookup maps unbuilt. The primitive maxDeltaSingleOrder is boxed and so can never be null here.
   */
  public StockOptionLowLevelSettings(final float maxDeltaSingleOrder, final Float diffFromTheoreticInPrice,
      final Collection<OrderRhythm> deltaRithm, final List<OutStandingPosition> outStandingPositions) {
    this.maxDeltaSingleOrder = maxDeltaSingleOrder;
    this.diffFromTheoreticInPrice = diffFromTheoreticInPrice;
    this.deltaRithm = deltaRithm;
    maxOptionOutStandingPositions = outStandingPositions;
  }

  @Basic
  public Float getMaxDeltaSingleOrder() {
    return maxDeltaSingleOrder;
  }

  @Transient
  public Float getMaxDeltaSingleOrderInShekels() {
    if (maxDeltaSingleOrder != null) {
      return maxDeltaSingleOrder * 1000 * 100;
    } else {
      return null;
    }
  }

  public void setMaxDeltaSingleOrder(final Float maxAmount) {
    maxDeltaSingleOrder = maxAmount;
  }

  @Basic
  public Float getDiffFromTheoreticInPrice() {
    return diffFromTheoreticInPrice;
  }

  public void setDiffFromTheoreticInPrice(final Float diffFromTheoreticInPrice) {
    this.diffFromTheoreticInPrice = diffFromTheoreticInPrice;
  }

  @Basic
  public Float getStrikeGroupValueGuardDiff() {
    return strikeGroupValueGuardDiff;
  }

  public void setStrikeGroupValueGuardDiff(final Float strikeGroupValueGuardDiff) {
    this.strikeGroupValueGuardDiff = strikeGroupValueGuardDiff;
  }

  /**
   * The relation is owned by the deltaSettings property of OrderRhythm, so that side decides the
   * stored link. All entity operations cascade, and the rows load only on first access.
   */
  @OneToMany(mappedBy = "deltaSettings", cascade = javax.persistence.CascadeType.ALL, fetch = FetchType.LAZY)
  public Collection<OrderRhythm> getDeltaRithm() {
    return deltaRithm;
  }

  public void setDeltaRithm(final Collection<OrderRhythm> deltaRithm) {
    this.deltaRithm = deltaRithm;
  }

  /**
   * Without mappedBy this is a unidirectional one-to-many, which JPA maps through a join table by
   * default. Operations cascade and loading is lazy.
   */
  @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
  public Collection<GeneralStockOptionSettings> getGeneralStockOptionSettings() {
    return generalStockOptionSettings;
  }

  public void setGeneralStockOptionSettings(final Collection<GeneralStockOptionSettings> generalStockOptionSettings) {
    this.generalStockOptionSettings = generalStockOptionSettings;
  }

  /**
   * Throws NullPointerException if the map has not been filled or has no entry for the asset.
   * Unlike the getters below, it has no 0 fallback.
   */
  public float getMaxPositionAndOutstandingDelta(final BaseAsset baseAsset) { return baseAssetToOutStandingPositionMap.get(baseAsset).getMax();  }

  /**
   * Uses the same lookup and fails in the same cases as getMaxPositionAndOutstandingDelta. A null
   * per-strike limit on the found entry reads as 0.
   */
  public float getMaxPerStrike(final BaseAsset baseAsset) {
    final Float maxPerStrike = baseAssetToOutStandingPositionMap.get(baseAsset).getMaxPerStrike();
    return maxPerStrike != null ? maxPerStrike : 0f;
  }

  /**
   * A null limit on the entry reads as 0, but a missing entry still throws.
   */
  public int getMaxSingleOrder(final BaseAsset baseAsset) {
    final Integer maxSingleOrder = baseAssetToOutStandingPositionMap.get(baseAsset).getMaxSingleOrder();
    return maxSingleOrder != null ? maxSingleOrder : 0;
  }

  /**
   * A null limit on the entry reads as 0, but a missing entry still throws.
   */
  public int getMaxNetPosition(final BaseAsset baseAsset) {
    final Integer maxNetPosition = baseAssetToOutStandingPositionMap.get(baseAsset).getMaxNetPosition();
    return maxNetPosition != null ? maxNetPosition : 0;
  }

  /**
   * Asset-specific rows always overwrite, while exchange rows only fill assets that are still
   * absent, so an asset row wins wherever it sits in the collection. Example: an exchange row X
   * covers assets A and B and is followed by a row for A; A then maps to the A row and B maps to
   * X. Of two exchange rows for the same exchange, the first one's entries stay. Rows with neither
   * an asset nor an exchange are skipped. The map is never cleared, so entries from earlier calls
   * survive.
   */
  public void fillBaseAssetToOutStandingPositionMap() {
    if (baseAssetToOutStandingPositionMap == null) {
      baseAssetToOutStandingPositionMap = new HashMap<>();
    }
    if (maxOptionOutStandingPositions != null) {
      for (OutStandingPosition maxOutStandingPosition : maxOptionOutStandingPositions) {
        final BaseAsset baseAsset = maxOutStandingPosition.getBaseAssetInstance();
        final Exchange exchange = maxOutStandingPosition.getExchangeInstance();
        if (baseAsset != null) {
          baseAssetToOutStandingPositionMap.put(baseAsset, maxOutStandingPosition);
        } else if (exchange != null) {
          // The exchange's assets come from BaseAssetUtils. A null result adds nothing.
          final Collection<BaseAsset> baseAssetsByExchange = BaseAssetUtils.getBaseAssetsByExchange(exchange);
          if (baseAssetsByExchange != null) {
            for (BaseAsset exchangeBaseAsset : baseAssetsByExchange) {
              if (!baseAssetToOutStandingPositionMap.containsKey(exchangeBaseAsset)) {
                baseAssetToOutStandingPositionMap.put(exchangeBaseAsset, maxOutStandingPosition);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Applies the same precedence to a single asset. A row for that exact asset replaces any entry,
   * and a row for its exchange is used only when the asset has no entry yet. The exchange check
   * calls newBaseAsset.getExchange(), so the argument must not be null once a row with an exchange
   * is reached.
   */
  public void fillOutStandingPositionMapForNewBaseAsset(final BaseAsset newBaseAsset) {
    if (baseAssetToOutStandingPositionMap == null) {
      baseAssetToOutStandingPositionMap = new HashMap<>();
    }
    if (maxOptionOutStandingPositions != null) {
      for (OutStandingPosition maxOutStandingPosition : maxOptionOutStandingPositions) {
        final BaseAsset baseAsset = maxOutStandingPosition.getBaseAssetInstance();
        final Exchange exchange = maxOutStandingPosition.getExchangeInstance();
        if (baseAsset != null && baseAsset.equals(newBaseAsset)) {
            baseAssetToOutStandingPositionMap.put(newBaseAsset, maxOutStandingPosition);
        } else if (exchange != null && exchange.equals(newBaseAsset.getExchange())
            && !baseAssetToOutStandingPositionMap.containsKey(newBaseAsset)) {
                baseAssetToOutStandingPositionMap.put(newBaseAsset, maxOutStandingPosition);
        }
      }
    }
  }

  /**
   * Returns null for an asset with no entry, and throws NullPointerException if no fill method has
   * built the map yet.
   */
  @Transient
  public GeneralStockOptionSettings getGeneralSettings(final BaseAsset baseAsset) {
    return baseAssetToGeneralSettingsMap.get(baseAsset);
  }

  /**
   * Builds the general-settings map by the rules of fillBaseAssetToOutStandingPositionMap: asset
   * rows overwrite, exchange rows fill only gaps, and existing entries are kept.
   */
  public void fillBaseAssetToGeneralSettingsMap() {
    if (baseAssetToGeneralSettingsMap == null) {
      baseAssetToGeneralSettingsMap = new HashMap<>();
    }
    if (generalStockOptionSettings != null) {
      for (GeneralStockOptionSettings optionSettings : generalStockOptionSettings) {
        final BaseAsset baseAsset = optionSettings.getBaseAssetInstance();
        final Exchange exchange = optionSettings.getExchangeInstance();
        if (baseAsset != null) {
          baseAssetToGeneralSettingsMap.put(baseAsset, optionSettings);
        } else if (exchange != null) {
          final Collection<BaseAsset> baseAssetsByExchange = BaseAssetUtils.getBaseAssetsByExchange(exchange);
          if (baseAssetsByExchange != null) {
            for (BaseAsset exchangeBaseAsset : baseAssetsByExchange) {
              if (!baseAssetToGeneralSettingsMap.containsKey(exchangeBaseAsset)) {
                baseAssetToGeneralSettingsMap.put(exchangeBaseAsset, optionSettings);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Single-asset counterpart of fillBaseAssetToGeneralSettingsMap, following the rules of
   * fillOutStandingPositionMapForNewBaseAsset.
   */
  public void fillGeneralSettingsForNewBaseAsset(final BaseAsset newBaseAsset) {
    if (baseAssetToGeneralSettingsMap == null) {
      baseAssetToGeneralSettingsMap = new HashMap<>();
    }
    if (generalStockOptionSettings != null) {
      for (GeneralStockOptionSettings optionSettings : generalStockOptionSettings) {
        final BaseAsset baseAsset = optionSettings.getBaseAssetInstance();
        final Exchange exchange = optionSettings.getExchangeInstance();
        if (baseAsset != null && baseAsset.equals(newBaseAsset)) {
            baseAssetToGeneralSettingsMap.put(newBaseAsset, optionSettings);
        } else if (exchange != null && exchange.equals(newBaseAsset.getExchange())
            && !baseAssetToGeneralSettingsMap.containsKey(newBaseAsset)) {
                baseAssetToGeneralSettingsMap.put(newBaseAsset, optionSettings);
        }
      }
    }
  }

  /**
   * Owned by the optionSettings property of OutStandingPosition, with all operations cascading and
   * lazy loading. Changing this collection does not update the lookup map until a fill method runs
   * again.
   */
  @OneToMany(cascade=CascadeType.ALL, mappedBy="optionSettings", fetch = FetchType.LAZY)
  public Collection<OutStandingPosition> getMaxOptionOutStandingPositions() {
    return maxOptionOutStandingPositions;
  }

  public void setMaxOptionOutStandingPositions(final Collection<OutStandingPosition> maxOutStandingPositions) {
    this.maxOptionOutStandingPositions = maxOutStandingPositions;
  }

  public Boolean getEnableImpliedVolGuard() {
    return enableImpliedVolGuard;
  }

  public void setEnableImpliedVolGuard(final Boolean enableImpliedVolGuard) {
    this.enableImpliedVolGuard = enableImpliedVolGuard;
  }

  public Float getImpliedVolPoints() {
    return impliedVolPoints;
  }

  public void setImpliedVolPoints(final Float impliedVolPoints) {
    this.impliedVolPoints = impliedVolPoints;
  }

  public Boolean getUseSGDiffFromTheoreticGuard() {
    return useSGDiffFromTheoreticGuard;
  }

  public void setUseSGDiffFromTheoreticGuard(final Boolean useSGDiffFromTheoreticGuard) {
    this.useSGDiffFromTheoreticGuard = useSGDiffFromTheoreticGuard;
  }

  public Integer getSgDiffFromTheoOptionsNum() {
    return sgDiffFromTheoOptionsNum;
  }

  public void setSgDiffFromTheoOptionsNum(final Integer sgDiffFromTheoOptionsNum) {
    this.sgDiffFromTheoOptionsNum = sgDiffFromTheoOptionsNum;
  }

  public Float getSgDiffFromTheoValue() {
    return sgDiffFromTheoValue;
  }

  public void setSgDiffFromTheoValue(final Float sgDiffFromTheoValue) {
    this.sgDiffFromTheoValue = sgDiffFromTheoValue;
  }

  public Integer getSgDiffFromTheoStrikesAroundMoney() {
    return sgDiffFromTheoStrikesAroundMoney;
  }

  public void setSgDiffFromTheoStrikesAroundMoney(final Integer sgDiffFromTheoStrikesAroundMoney) {
    this.sgDiffFromTheoStrikesAroundMoney = sgDiffFromTheoStrikesAroundMoney;
  }

  /**
   * A strike group that was never set, or was set to false, reads as inactive.
   */
  @Transient
  public boolean isSGActiveForDiffFromTheoGuard(final StrikeGroup strikeGroup) {
    final Boolean b = activateDiffFromTheoGuardForSGMap.get(strikeGroup);
    return b != null && b;
  }

  @Transient
  public void setSGActiveForDiffFromTheoGuard(final StrikeGroup strikeGroup, final boolean active) {
    activateDiffFromTheoGuardForSGMap.put(strikeGroup, active);
  }

  /**
   * Uses the same default-to-false lookup on the implied-vol map.
   */
  @Transient
  public boolean isSGActiveForImpliedVolGuard(final StrikeGroup strikeGroup) {
    final Boolean b = activateImpliedVolForSGMap.get(strikeGroup);
    return b != null && b;
  }

  @Transient
  public void setSGActiveForImpliedVolGuard(final StrikeGroup strikeGroup, final boolean active) {
    activateImpliedVolForSGMap.put(strikeGroup, active);
  }

  /**
   * Fills the position map on first use. Throws if generalStockOptionSettings is null. An entry with
   * no outstanding-position entry shows null as its outstanding value.
   */
  @Override
  public String toString() {
    // Fills only when the map is null, so a map built before later collection changes is printed
    // as it stands.
    if (baseAssetToOutStandingPositionMap == null) {
      fillBaseAssetToOutStandingPositionMap();
    }
    String toString = "";
    for (GeneralStockOptionSettings gsos : generalStockOptionSettings) {
      // Rows tied to an exchange have no base asset, so their lookup uses a null key.
      final OutStandingPosition outStandingPosition = baseAssetToOutStandingPositionMap.get(gsos.getBaseAssetInstance());
      toString += toEmailString(gsos) + " \tOutstanding: "
          + (outStandingPosition != null ? outStandingPosition.getMax() : null) + "\n";
    }
    return toString;
  }

  private String toEmailString(final GeneralStockOptionSettings gsos) {
    // Falls back to the exchange through String.valueOf, which gives "null" when neither an asset
    // nor an exchange is set.
    String assetName = gsos.getBaseAssetInstance() != null ? gsos.getBaseAssetInstance().getName()
        : String.valueOf(gsos.getExchangeInstance());
    // Cuts names longer than 15 characters down to their first 15.
    assetName = assetName.substring(0, Math.min(assetName.length(), 15));
    // Pads the name column by length: up to 4 characters get 3 tabs, 5 to 8 get 2, and 9 to 15 get
    // 1. For example, a 6-character name gets 2 tabs.
    int tabs = assetName.length() <= 8 ? assetName.length() <= 4 ? 3 : 2 : 1;
    return "Base Asset: " + assetName + Strings.repeat("\t", tabs) + "Max Delta Single Order: " + gsos.getMaxDeltaSingleOrder() + "\t" + "Max Diff from Theoretic: " + gsos.getDiffFromTheoreticInPrice();
  }

}
