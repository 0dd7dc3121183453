package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.quoting.CoverInformation;

/**
 * Accessors for order state, including OMS ids, amounts, status and cover data.
 */
public interface OrderInterface {

    public String getId();

    public void setId(String ID);

    public String getOriginalID();

    /*** this is relevant only to orders that will be queued on the OMNET
     * oms and the order is registered under a temporary ID, thus the need for an original id
     */
    public void setOriginalID(String originalID);

    public String getTradableId();

    public void setTradableId(String tradableId);

    public long getTimeInMillis();

    /*** for orders sent to the oms, original amount is captured.
     * when potential deals are detected in the system, current amount will decrease, with original
     * amount staying the same.
     */
    public int getOriginalAmount();

    /*** for orders sent to the oms, original amount is captured.
     * when potential deals are detected in the system, current amount will decrease, with original
     * amount staying the same.
     */
    public void setOriginalAmount(int originalAmount);

    public int getAmount();

    public void setAmount(int amount);

    public float getPrice();

    public void setPrice(float price);

    public OrderStatus getOrderStatus();

    public void setOrderStatus(OrderStatus orderStatus);

    public BuySell getBuySell();

    public void setBuySell(BuySell buySell);

    public String getAccountString();

    public Account getAccount();

    public String getUserReference();

    public void setUserReference(String userReference);

    public ExecutionType getExecutionType();

    public void setExecutionType(ExecutionType executionType);

    public Tradable getTradable();

    public void setTradable(Tradable tradable);

    public OrderType getOrderType();

    /**
     * The approved time stamp here has no unit in its name, unlike the nanosecond value kept by
     * Order.
     */
    public long getApprovedTimeStamp();

    public void setApprovedTimeStamp(long approvedTimeStamp);

    public CoverInformation getCoverInformation();

    public void setCoverInformation(CoverInformation coverInformation);

    /**
     * Rank used to sort changed orders; lower comes first.
     */
    public int getOrderingValue();
}
