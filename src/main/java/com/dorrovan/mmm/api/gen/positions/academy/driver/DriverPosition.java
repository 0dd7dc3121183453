/*
 * Mutable record of one account's position in one instrument. Account number, id and the three
 * amounts come from the constructor; instrument details are set later through setters.
 * ReplicationAgent keys these by account number and id. It treats a position as changed only when
 * start amount, amount done today or activity sum differ.
 */
package com.dorrovan.mmm.api.gen.positions.academy.driver;

import com.dalrolio.capital.model.enums.CashInstrumentType;
import com.dalrolio.capital.model.enums.TradableType;

public class DriverPosition {
  private String expirationDate;
  private TradableType tradableType;
  private CashInstrumentType cashInstrumentType;
  /**
   * Together with accountNumber, identifies the position in ReplicationAgent's map of last-seen
   * positions.
   */
  private String id;
  // hold by amount
  private Double startAmount;
  private Double amountDoneToday;
  /**
   * Read back through getTotalActivitySum; AcademyDriver stores the negated server total here.
   */
  private Double activitySum;

  // tradable
  private String symbol;
  private String exchange;

  private String accountNumber;

  private String baseAsset;
  private Double basePrice;
  private String currency;

  private Double strike;
  private String name;
  private Boolean call;

  /**
   * Both callers pass 0d for basePrice and strike; ReplicationAgent then replaces them through
   * setBasePrice and setStrike, possibly with null.
   */
  public DriverPosition(String accountNumber, String id, Double startAmount, Double amountDoneToday, Double activitySum, Double basePrice, Double strike) {
    this.accountNumber = accountNumber;
    this.id = id;
    this.startAmount = startAmount;
    this.amountDoneToday = amountDoneToday;
    this.activitySum = activitySum;
    this.basePrice = basePrice;
    this.strike = strike;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public void setBaseAsset(String baseAssetName) {
    this.baseAsset = baseAssetName;
  }

  public void setExpirationDate(String expirationDate) {
    this.expirationDate = expirationDate;
  }

  public void setStrike(Double strike) {
    this.strike = strike;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTradableType(TradableType tradableType) {
    this.tradableType = tradableType;
  }

  public void setCashInstrumentType(CashInstrumentType cashInstrumentType) {
    this.cashInstrumentType = cashInstrumentType;
  }

  public String getId() {
    return id;
  }

  public Double getStartAmount() {
    return startAmount;
  }

  public Double getAmountDoneToday() {
    return amountDoneToday;
  }

  public String getSymbol() {
    return symbol;
  }

  public void setExchange(String exchange) {
    this.exchange = exchange;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public String getBaseAsset() {
    return baseAsset;
  }

  public Double getBasePrice() {
    return basePrice;
  }

  public String getCurrency() {
    return currency;
  }

  public String getExchange() {
    return exchange;
  }

  public String getExpirationDate() {
    return expirationDate;
  }

  public Double getStrike() {
    return strike;
  }

  public String getName() {
    return name;
  }

  public TradableType getTradableType() {
    return tradableType;
  }

  public CashInstrumentType getCashInstrumentType() {
    return cashInstrumentType;
  }

  public Double getTotalActivitySum() {
    return activitySum;
  }

  /**
   * Returns null whatever value setCall stored.
   */
  public String isCall() {
    return null;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setCall(Boolean call) {
    this.call = call;
  }

  public void setBasePrice(Double basePrice) {
    this.basePrice = basePrice;
  }
}
