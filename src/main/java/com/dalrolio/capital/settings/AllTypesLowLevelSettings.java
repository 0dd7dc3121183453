/*
 * Persisted subclass of PlatformSetting holding order-rate, real-delta and throttle guard limits,
 * stored in its own AllTypesLowLevelSettings table and joined to the parent row by superClassId.
 * Each value is a plain getter and setter pair with no checks between fields, and only the
 * constructor sets values beyond the field defaults. The order-rate and delta fields are
 * primitives while the throttle fields are wrappers, so only the throttle values can be set to
 * null.
 */
package com.dalrolio.capital.settings;

import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "AllTypesLowLevelSettings")
@PrimaryKeyJoinColumn(name="superClassId")
public class AllTypesLowLevelSettings extends PlatformSetting {

    /**
     * Starts false here, but the constructor switches it on, so every new instance has the
     * per-second guard enabled.
     */
    private boolean enableMaxOrdersPerSecGuard = false;
    private int maxOrdersPerSecNormal;
    /**
     * No default is given, so the auction-mode limit stays 0 until it is set.
     */
    private int maxOrdersPerSecAuction;
    /**
     * The real-delta guard is off by default and its money limit, maxRealDeltaInMoney, starts at
     * 0.
     */
    private boolean enableRealDeltaGuard = false;
    private float maxRealDeltaInMoney;
    /**
     * Both throttle groups pair an enable flag with a maximum order count and a window in minutes,
     * all starting as off, 0 and 0.
     */
    private Boolean enableShortTermThrottleGuard = false;
    private Integer shortTermThrottleMaxOrders = 0;
    private Float shortTermThrottleMinutes = 0f;
    private Boolean enableLongTermThrottleGuard = false;
    private Integer longTermThrottleMaxOrders = 0;
    private Float longTermThrottleMinutes = 0f;


    /**
     * Runs on every construction: a new object gets the per-second guard on with a normal-mode
     * limit of 100 orders, and values loaded from a stored row then replace these.
     */
    public AllTypesLowLevelSettings() {
        setEnableMaxOrdersPerSecGuard(true);
        setMaxOrdersPerSecNormal(100);

    }

    public int getMaxOrdersPerSecNormal() {
        return maxOrdersPerSecNormal;
    }

    public void setMaxOrdersPerSecNormal(int maxOrdersPerSecNormal) {
        this.maxOrdersPerSecNormal = maxOrdersPerSecNormal;
    }

    public int getMaxOrdersPerSecAuction() {
        return maxOrdersPerSecAuction;
    }

    public void setMaxOrdersPerSecAuction(int maxOrdersPerSecAuction) {
        this.maxOrdersPerSecAuction = maxOrdersPerSecAuction;
    }

    public boolean getEnableMaxOrdersPerSecGuard() {
        return enableMaxOrdersPerSecGuard;
    }

    public void setEnableMaxOrdersPerSecGuard(boolean enableMaxOrdersPerSecGuard) {
        this.enableMaxOrdersPerSecGuard = enableMaxOrdersPerSecGuard;
    }

    public boolean getEnableRealDeltaGuard() {
        return enableRealDeltaGuard;
    }

    public void setEnableRealDeltaGuard(boolean enableRealDeltaGuard) {
        this.enableRealDeltaGuard = enableRealDeltaGuard;
    }

    public float getMaxRealDeltaInMoney() {
        return maxRealDeltaInMoney;
    }

    public void setMaxRealDeltaInMoney(float maxRealDeltaInMoney) {
        this.maxRealDeltaInMoney = maxRealDeltaInMoney;
    }

    public Boolean getEnableShortTermThrottleGuard() {
        return enableShortTermThrottleGuard;
    }

    public void setEnableShortTermThrottleGuard(Boolean enableShortTermThrottleGuard) {
        this.enableShortTermThrottleGuard = enableShortTermThrottleGuard;
    }

    public Integer getShortTermThrottleMaxOrders() {
        return shortTermThrottleMaxOrders;
    }

    public void setShortTermThrottleMaxOrders(Integer shortTermThrottleMaxOrders) {
        this.shortTermThrottleMaxOrders = shortTermThrottleMaxOrders;
    }

    public Float getShortTermThrottleMinutes() {
        return shortTermThrottleMinutes;
    }

    public void setShortTermThrottleMinutes(Float shortTermThrottleMinutes) {
        this.shortTermThrottleMinutes = shortTermThrottleMinutes;
    }

    public Boolean getEnableLongTermThrottleGuard() {
        return enableLongTermThrottleGuard;
    }

    public void setEnableLongTermThrottleGuard(Boolean enableLongTermThrottleGuard) {
        this.enableLongTermThrottleGuard = enableLongTermThrottleGuard;
    }

    public Integer getLongTermThrottleMaxOrders() {
        return longTermThrottleMaxOrders;
    }

    public void setLongTermThrottleMaxOrders(Integer longTermThrottleMaxOrders) {
        this.longTermThrottleMaxOrders = longTermThrottleMaxOrders;
    }

    public Float getLongTermThrottleMinutes() {
        return longTermThrottleMinutes;
    }

    public void setLongTermThrottleMinutes(Float longTermThrottleMinutes) {
        this.longTermThrottleMinutes = longTermThrottleMinutes;
    }
}
