/*
 * Once a second, reads a position file whose path comes from GlobalProperties. Each line holds one
 * position as at least 18 fields separated by "@@@". The lines become DriverPositions grouped by
 * account and id. Each one is compared with the last position seen for the same account and id,
 * and new or changed ones go to the AgentListener. start sets up the listener, status and
 * last-seen map before the timer first runs.
 */
package com.dorrovan.mmm.api.gen.positions.academy.driver;

import com.dalrolio.capital.model.enums.CashInstrumentType;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.drivers.DriverStatus;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

public class ReplicationAgent {
  private static final Logger log = Logger.getLogger(ReplicationAgent.class);
  /**
   * Set to Online only by start and to Error on a read or close failure; a later successful read
   * does not set it back.
   */
  private DriverStatus status;
  private AgentListener agentListener;
  /**
   * Account number → position id → last position seen. It persists across ticks, and entries are
   * never removed when a line disappears from the file.
   */
  private Map<String, Map<String, DriverPosition>> positions;
  private String filePath;

  /**
   * Enable the driver.
   *
   * @param agentListener notified of every changed position
   *
   * @return true in case the enable started successfully.
   */
  public boolean start(AgentListener agentListener) {
    status = DriverStatus.Online;
    filePath = GlobalProperties.getReplicationSourcePath();
    positions = new HashMap<String, Map<String, DriverPosition>>();
    this.agentListener = agentListener;
    GlobalTimer timer = GlobalTimer.getInstance();
    timer.scheduleTask(new ScheduledTask() {
      public void onTimer() {
        // After an IOException the map holds only the lines parsed before it, possibly none, so
        // later positions report no change that tick.
        Map<String, Map<String, Collection<DriverPosition>>> map = readFromFile(filePath);
        for (Map<String, Collection<DriverPosition>> stringCollectionMap : map.values()) {
          for (Collection<DriverPosition> positionCollection : stringCollectionMap.values()) {
            // Lines sharing an account and id are each compared with the one stored just before
            // them. Example: lines A then B with different amounts; B is reported as changed
            // against A, and on the next tick A is reported again against B.
            for (DriverPosition driverPosition : positionCollection) {
              DriverPosition oldPosition = getOldPosition(driverPosition, positions);
              if (changeHappened(oldPosition, driverPosition)) {
                ReplicationAgent.this.agentListener.positionChanged(driverPosition);
              }
            }
          }
        }
      }
    }, 0, 1000);
    return true;
  }

  /**
   * Each line must split into at least 18 fields. A shorter line throws
   * ArrayIndexOutOfBoundsException, which is not an IOException, so it is not caught here and
   * escapes the timer task.
   */
  private Map<String, Map<String, Collection<DriverPosition>>> readFromFile(String fileLocation) {
    Map<String, Map<String, Collection<DriverPosition>>> positions = new HashMap<String, Map<String, Collection<DriverPosition>>>();
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new FileReader(fileLocation));
      String line = null;
      while ((line = bufferedReader.readLine()) != null) {
        // String.split drops trailing empty fields, so a line ending in empty values yields fewer
        // than 18 elements.
        String[] strings = line.split("@@@");
        // Account and id are taken as written; only the other fields turn the text null into a
        // Java null.
        String account = strings[0];
        String id = strings[1];
        Double startAmount = getDouble(strings[2]);
        Double amountDoneToday = getDouble(strings[3]);
        String symbol = getString(strings[4]);
        String baseAssetName = getString(strings[5]);
        Float basePrice = getFloat(strings[6]);
        String currency = getString(strings[7]);
        String exchange = getString(strings[8]);
        String currencyName = getString(strings[9]);
        String exchangeName = getString(strings[10]);
        String expirationDate = getString(strings[11]);
        Double strike = getDouble(strings[12]);
        String name = getString(strings[13]);
        String tradableTypeName = getString(strings[14]);
        String cashInstrumentTypeName = getString(strings[15]);
        Double activitySum = getDouble(strings[16]);
        Boolean isCall = getBoolean(strings[17]);

        DriverPosition driverPosition = new DriverPosition(account, id, startAmount, amountDoneToday, activitySum, 0d, 0d);
        driverPosition.setSymbol(symbol);
        driverPosition.setBaseAsset(baseAssetName);
        driverPosition.setBasePrice(basePrice != null ? basePrice.doubleValue() : null);
        // The currency and exchange setters below overwrite each other. The final currency is
        // always currencyName, even when null. Exchange ends as the raw exchange value when
        // present, otherwise exchangeName.
        driverPosition.setCurrency(currencyName);
        driverPosition.setExchange(exchangeName);
        driverPosition.setExpirationDate(expirationDate);
        driverPosition.setStrike(strike);
        driverPosition.setName(name);
        driverPosition.setTradableType(TradableType.fromString(tradableTypeName));
        driverPosition.setCashInstrumentType(CashInstrumentType.fromName(cashInstrumentTypeName));
        driverPosition.setExchange(exchangeName);
        if (currency != null) {
          driverPosition.setCurrency(currency);
        }
        if (exchange != null) {
          driverPosition.setExchange(exchange);
        }
        driverPosition.setCurrency(currencyName);
        driverPosition.setCall(isCall);
        // Groups positions by account, then by id, creating each level the first time a key
        // appears.
        Map<String, Collection<DriverPosition>> map = positions.get(account);
        if (map == null) {
          map = new HashMap<String, Collection<DriverPosition>>();
          positions.put(account, map);
        }
        Collection<DriverPosition> positionCollection = map.get(id);
        if (positionCollection == null) {
          positionCollection = new ArrayList<DriverPosition>();
          map.put(id, positionCollection);
        }
        positionCollection.add(driverPosition);
      }
    } catch (IOException e) {
      status = DriverStatus.Error;
      log.error("Exception while reading position from file");
    } finally {
      // Closes the reader on every path; a close failure is treated like a read failure.
      try {
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      } catch (IOException e) {
        status = DriverStatus.Error;
        log.error("Exception while reading position from file");
      }
    }
    return positions;
  }

  /**
   * The text null gives null. Otherwise parseBoolean never throws and is true only for "true" in
   * any letter case, so "yes" gives false.
   */
  private Boolean getBoolean(String string) {
    if (string.equals("null")) {
      return null;
    }
    try {
      return Boolean.parseBoolean(string);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The text null, or text that does not parse, gives null; "12.5" gives 12.5 and "abc" gives
   * null.
   */
  private Double getDouble(String string) {
    if (string.equals("null")) {
      return null;
    }
    try {
      return Double.parseDouble(string);
    } catch (Exception e) {
      return null;
    }
  }

  private Float getFloat(String string) {
    if (string.equals("null")) {
      return null;
    }
    try {
      return Float.parseFloat(string);
    } catch (Exception e) {
      return null;
    }
  }

  private String getString(String string) {
    if (string.equals("null")) {
      return null;
    }
    return string;
  }

  /**
   * Returns the previously stored position and replaces it with the new one in the same call,
   * creating the account's map on first sight. Calling it twice with the same position returns
   * that position the second time.
   */
  public static DriverPosition getOldPosition(DriverPosition driverPosition, Map<String, Map<String, DriverPosition>> positions) {
    Map<String, DriverPosition> map = positions.get(driverPosition.getAccountNumber());
    if (map == null) {
      map = new HashMap<String, DriverPosition>();
      positions.put(driverPosition.getAccountNumber(), map);
    }
    DriverPosition oldPosition = map.get(driverPosition.getId());
    map.put(driverPosition.getId(), driverPosition);
    return oldPosition;
  }

  /**
   * True for a first sighting or when any of the three amounts differ; Objects.equals treats two
   * nulls as equal. Example: start amount 10.0 then 12.0 gives true. Changes to symbol, strike,
   * expiry and other details alone give false.
   */
  public static boolean changeHappened(DriverPosition oldPosition, DriverPosition newPosition) {
    if (newPosition == null) {
      log.error("unsupported state : position can not be null");
      return false;
    }
    if (oldPosition == null) {
      return true;
    }
    if (!Objects.equals(oldPosition.getStartAmount(), newPosition.getStartAmount())) {
      return true;
    }
    if (!Objects.equals(oldPosition.getAmountDoneToday(), newPosition.getAmountDoneToday())) {
      return true;
    }
    if (!Objects.equals(oldPosition.getTotalActivitySum(), newPosition.getTotalActivitySum())) {
      return true;
    }
    return false;
  }
}
