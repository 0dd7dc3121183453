/*
 * A JPA entity mapped to the ordersAndDealsSnapshot table. Each row stores one set of order and
 * deal counters together with its timestamp and the station, runner, prefix and account it belongs
 * to. The mapping annotations sit on the getters, so values are read and written through the
 * accessors.
 */
package com.dorrovan.mmm.modules.ui.guards.settings;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ordersAndDealsSnapshot")
public class OrdersAndDealsSnapshot {
    /**
     * Null until the row is first saved; the id is then generated with the AUTO strategy.
     */
    private Integer snapshotId;
    /**
     * The market time of the last save; callers compare only its calendar day.
     */
    private Date timestamp;
    /**
     * The importer fills this with the station's IP address.
     */
    private String exporterId;
    private String runnerName;
    private String quoterPrefix;
    private String account;
    /**
     * The counters start at 0L, so a new instance can be used directly as the starting point of a
     * sum.
     */
    private Long newOrdersCount = 0L;
    private Long updateOrdersCount = 0L;
    private Long deleteOrdersCount = 0L;
    private Long totalOrdersCount = 0L;
    private Long dealsInOptionsCount = 0L;
    /**
     * Holds the deal-to-orders ratio with its fraction dropped, as set by the exporter.
     */
    private Long dealToOrdersCount = 0L;

    @Id
    @GeneratedValue(strategy= GenerationType.AUTO)
    public Integer getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Integer snapshotId) {
        this.snapshotId = snapshotId;
    }

    /**
     * No column names are given on any property, so each maps to the column named by the
     * provider's default naming.
     */
    @Basic
     public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Basic
    public String getExporterId() {
        return exporterId;
    }

    public void setExporterId(String exporterId) {
        this.exporterId = exporterId;
    }

    @Basic
    public String getRunnerName() {
        return runnerName;
    }

    public void setRunnerName(String runnerName) {
        this.runnerName = runnerName;
    }

    @Basic
    public String getQuoterPrefix() {
        return quoterPrefix;
    }

    public void setQuoterPrefix(String quoterPrefix) {
        this.quoterPrefix = quoterPrefix;
    }

    @Basic
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Basic
    public Long getNewOrdersCount() {
        return newOrdersCount;
    }

    public void setNewOrdersCount(Long newOrdersCount) {
        this.newOrdersCount = newOrdersCount;
    }

    @Basic
    public Long getUpdateOrdersCount() {
        return updateOrdersCount;
    }

    public void setUpdateOrdersCount(Long updateOrdersCount) {
        this.updateOrdersCount = updateOrdersCount;
    }

    @Basic
    public Long getDeleteOrdersCount() {
        return deleteOrdersCount;
    }

    public void setDeleteOrdersCount(Long deleteOrdersCount) {
        this.deleteOrdersCount = deleteOrdersCount;
    }

    @Basic
    public Long getTotalOrdersCount() {
        return totalOrdersCount;
    }

    public void setTotalOrdersCount(Long totalOrdersCount) {
        this.totalOrdersCount = totalOrdersCount;
    }

    @Basic
    public Long getDealsInOptionsCount() {
        return dealsInOptionsCount;
    }

    public void setDealsInOptionsCount(Long dealsInOptionsCount) {
        this.dealsInOptionsCount = dealsInOptionsCount;
    }

    @Basic
    public Long getDealToOrdersCount() {
        return dealToOrdersCount;
    }

    public void setDealToOrdersCount(Long dealToOrdersCount) {
        this.dealToOrdersCount = dealToOrdersCount;
    }
}
