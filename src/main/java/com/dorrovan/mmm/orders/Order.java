/*
 * Holds one order's mutable state (identity, tradable, price, side, amounts, fill totals, status
 * and many public routing and latency flags) and turns a newer snapshot of the same order into a
 * Deal. Every constructor ends in the one that takes a tradable id, which seeds originalAmount and
 * sendTimeInMillis from amount and timeInMillis and builds the simulation extension. When an
 * update arrives, fillFromSelectively copies the incoming order's fields into this one and,
 * midway, calls tryToDiscoverDeal, which compares the old and new fill totals to work out the
 * traded quantity and price. Equality and hashing rest on userReference alone.
 */
package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.cme.oms.CMEAuditTrail;
import com.dorrovan.mmm.api.simlight.light.OrderSimLightExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.latency.OrderLatencyTracker;
import com.dorrovan.mmm.quoting.CoverInformation;
import com.dorrovan.mmm.quoting.QuotingEventInput;
import com.dorrovan.mmm.utils.guards.immediate.ImmediateGuardFeatureDescriptor;

import java.util.Date;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class Order implements QuotingEventInput, IOrder {

    private static final Logger log = Logger.getLogger(Order.class);

    private String id;
    private String originalID; // this is relevant only to orders that will be queued on the OMNET
    // oms and the order is registered under a temporary ID, thus the need for an original id
    private String tradableId;
    /**
     * Creation time, taken from market time unless a constructor receives one; fillFromSelectively
     * overwrites it with the incoming order's value, while sendTimeInMillis keeps its own value.
     */
    private long timeInMillis;
    private long sendTimeInMillis;
    private int originalAmount; // for orders sent to the oms, original amount is captured.
    // when potential deals are detected in the system, current amount will decrease, with original
    // amount staying the same.
    private int amount;
    /**
     * Cumulative filled quantity; tryToDiscoverDeal treats any growth in it between snapshots as a
     * new deal.
     */
    private int fillAmount;
    /**
     * Stays zero unless an iceberg constructor or setIcebergAmount supplies a value.
     */
    private int icebergAmount = 0;
    /**
     * Average price over all fillAmount units, not the price of the last fill; a deal's price is
     * backed out of the change in amount times average.
     */
    private float averageFillPrice;
    private float price;
    private OrderStatus orderStatus;
    private BuySell buySell;
    private BuySell fillAggressor;

    private String userReference;
    private ExecutionType executionType; // how this order should be handled
    private Tradable tradable;
    private OrderType orderType;
    /**
     * Copied across by fillFromSelectively together with the status.
     */
    private long approvedTimeStampNanos;

    private CoverInformation coverInformation;
    private boolean updatePending; // indicates that the order is in the middle of an update.
    private boolean isConditionallyCancelled;


    // set when the order was crossed over from conditionally cancelled to approved.
    private boolean isCrossOverFromCCToApproved = false;
    private Account account;

    private boolean externalOrder = false;



    //Sivron info
    private String portfolio ; // Portfolio Name
    public OrderExt orderExt = null;
    /**
     * Final and created in the base constructor from the initial amount; fillFromSelectively may
     * overwrite its amount, but the object itself is never replaced.
     */
    public final OrderSimLightExt simExt;
    /**
     * Null unless assigned; when set, tryToDiscoverDeal records the deal discovery time in its
     * timeTags.
     */
    public OrderLatencyTracker tracker = null;
    public Order orderToReplace = null;
    public Order orderToBeReplacedWith = null;
    public int orgOSPAmountContrib = 0;

    private String sivronRef = null;

    /**
     * Only ever incremented, through increaseCounter; nothing here resets it.
     */
    private int updateCounter = 0;

    private long sendingTimeForLatencyProfiling = 0;
    private boolean isSingleLegOfSpread = false;
    private int singleLegLastShares = 0;
    public Order origMLegOrder = null; // original mleg order; used when an order is created within the scope of a mleg order
    public int numOfLegsForDeal; // defaults to 0 for non mleg orders

    public boolean isSellShort = false;
    public ImmediateGuardFeatureDescriptor imdtGFeat_hunt = null; // immediate guard features for hunting
    public ImmediateGuardFeatureDescriptor imdtGFeat_quote = null; // immediate guard features for quoting
    public boolean isKoreaUpdate = false;
    public long fmrSeq = 0;

    public long getSendingTimeForLatencyProfiling() {
        return sendingTimeForLatencyProfiling;
    }

    public void setSendingTimeForLatencyProfiling(long currentTime) {
        sendingTimeForLatencyProfiling = currentTime;
    }







    /**
     * Shortest form: it defaults the order type to LMT and goes through the id-less chain, so id
     * stays null until setId or fillFromSelectively sets it.
     */
    public Order(Tradable tradable, int amount, float price, BuySell buySell, Account account, ExecutionType executionType, String userReference) {
        this(tradable, amount, price, buySell, account, executionType, userReference, OrderType.LMT /*default*/);
    }

    public Order(Tradable tradable, int amount, float price, BuySell buySell, Account account, ExecutionType executionType,
                 String userReference, OrderType orderType) {
        this(null, tradable, amount, price, buySell, account, executionType, userReference, orderType);
    }

    public Order(Tradable tradable, int amount, float price, BuySell buySell, Account account, ExecutionType executionType,
                 String userReference, OrderType orderType, int icebergAmount) {
        this(null, tradable, amount, price, buySell, account, executionType, userReference, orderType, icebergAmount);
    }

    /**
     * Stamps the order with the current market time and starts it in status Sent.
     */
    public Order(String id, Tradable tradable, int amount, float price, BuySell buySell, Account account, ExecutionType executionType, String userReference, OrderType orderType) {
        this(id, tradable, MarketTimeManager.instance.getMarketTime(), amount, price, OrderStatus.Sent, buySell, account, executionType, userReference, orderType);
    }

    /**
     * Same as the constructor above but passes the iceberg amount through instead of 0.
     */
    public Order(String id, Tradable tradable, int amount, float price, BuySell buySell, Account account, ExecutionType executionType, String userReference, OrderType orderType, int icebergAmount) {
        this(id, tradable, MarketTimeManager.instance.getMarketTime(), amount, price, OrderStatus.Sent, buySell, account, executionType, userReference, orderType, icebergAmount);
    }

    /**
     * Calls tradable.getStringID() before delegating, so tradable must not be null here; the
     * Tradable reference is stored afterwards because the base constructor leaves it unset.
     */
    public Order(String id, Tradable tradable, long timeInMillis, int amount, float price, OrderStatus orderStatus, BuySell buySell,
                 Account account, ExecutionType executionType, String userReference, OrderType orderType) {
        this(id, tradable.getStringID(), timeInMillis, amount, price, orderStatus, buySell, account, executionType, userReference, orderType, 0);
        this.tradable = tradable;
    }

    public Order(String id, Tradable tradable, long timeInMillis, int amount, float price, OrderStatus orderStatus, BuySell buySell,
                 Account account, ExecutionType executionType, String userReference, OrderType orderType, int icebergAmount) {
        this(id, tradable.getStringID(), timeInMillis, amount, price, orderStatus, buySell, account, executionType, userReference, orderType, icebergAmount);
        this.tradable = tradable;
    }

    /**
     * For restoring a known order: the chain first sets originalAmount to amount and fill to zero,
     * then the three explicit values overwrite them, e.g. amount 4, originalAmount 10, fillAmount
     * 6.
     */
    public Order(String id, Tradable tradable, long timeInMillis, int amount, float price, OrderStatus orderStatus, BuySell buySell,
                 Account account, ExecutionType executionType, String userReference, OrderType orderType,
                 int originalAmount, int fillAmount, float averageFillPrice) {
        this(id, tradable, timeInMillis, amount, price, orderStatus, buySell, account, executionType, userReference, orderType);
        this.originalAmount = originalAmount;
        this.fillAmount = fillAmount;
        this.averageFillPrice = averageFillPrice;
    }

    /**
     * Base constructor for all the others; tradable stays null here and icebergAmount is taken as
     * given. originalAmount starts equal to amount, sendTimeInMillis equal to timeInMillis, and
     * portfolio starts as an empty string rather than null.
     */
    public Order(String id, @NotNull String tradableId, long timeInMillis, int amount, float price, OrderStatus orderStatus, BuySell buySell, Account account,
                 ExecutionType executionType, String userReference, OrderType orderType, int icebergAmount) {
        this.orderType = orderType;
        this.executionType = executionType;
        this.userReference = userReference;
        this.id = id;
        this.tradableId = tradableId;
        this.timeInMillis = timeInMillis;
        this.sendTimeInMillis = timeInMillis;
        this.amount = amount;
        this.price = price;
        this.orderStatus = orderStatus;
        this.buySell = buySell;
        this.account = account;
        this.originalAmount = amount;
        this.icebergAmount = icebergAmount;
        this.portfolio = "";
        this.simExt = new OrderSimLightExt(amount);

    }

    public String toString() {
        // The tradable name is appended only once a Tradable is attached, so orders built from a
        // bare tradable id print without it.
        return " #" + id + " URef: " + userReference + ' ' + this.buySell + ' ' + orderStatus + (this.getTradable() != null ? " tradable: " + getTradable().getNameForDisplay() : "") + " price : " + price + " amount : " + amount +
                " originalAmount : " + originalAmount + " fillAmount: " + fillAmount + " fillAvgPrice:" + averageFillPrice + " orderType:" + orderType + " executionType:" + executionType;
    }

    public String getId() {
        return id;
    }

    public String getTradableId() {
        return tradableId;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public long getSendTimeInMillis() {
        return sendTimeInMillis;
    }

    /**
     * Lets the send time diverge from timeInMillis, which the constructors set to the same value.
     */
    public void setSendTimeInMillis(long sendTimeInMillis) {
        this.sendTimeInMillis = sendTimeInMillis;
    }

    public int getAmount() {
        return amount;
    }

    public int getFillAmount() {
        return fillAmount;
    }

    public int getIcebergAmount() {
        return icebergAmount;
    }

    public float getAverageFillPrice() {
        return averageFillPrice;
    }

    public float getPrice() {
        return price;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public BuySell getBuySell() {
        return buySell;
    }

    public Account getAccount() {
        return account;
    }

    public String getAccountString() {
        // Dereferences account directly, so the order needs an account; getAccount(Account) covers
        // the null case for callers with a fallback. Deal discovery calls this as well.
        return account.getAccountNumber();
    }

    public boolean isBuy() {
        return buySell.isBuy();
    }

    public boolean isSell() {
        return buySell.isSell();
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getUserReference() {
        return userReference;
    }

    public void setId(String ID) {
        this.id = ID;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public ExecutionType getExecutionType() {
        return executionType;
    }

    public void setTradable(Tradable tradable) {
        this.tradable = tradable;
    }

    public Tradable getTradable() {
        return tradable;
    }

    /**
     * Two orders are equal when their userReference strings match, whatever their id, status or
     * amounts; only objects of exactly the same class can compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o != null && getClass() == o.getClass())) return false;

        Order order = (Order) o;

        return userReference.equals(order.userReference);

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing userReference only, using -1 when it is null.
        return (userReference != null ? userReference.hashCode() : -1);
    }

    public int getOriginalAmount() {
        return originalAmount;
    }

    /**
     * Merges an incoming snapshot of the same order into this one and returns the Deal implied by
     * the change in fills, or null when the filled quantity did not grow.
     */
    public Deal fillFromSelectively(Order order) {
        if (this.log.isDebugEnabled()) {
            this.log.debug(DateUtils.getFullTime() + " - Inside Order.fillFrom - Order is : " + this + "Other order is : " + order);
        }
        // Tested before orderStatus is overwritten below; only a Sent order meeting an Approved
        // snapshot takes over the snapshot's simulated amount.
        if (this.orderStatus == OrderStatus.Sent && order.orderStatus == OrderStatus.Approved) {// a sent order that got approved takes over the simulated amount
            this.simExt.amount = order.simExt.amount;
        }
        this.id = order.id;
        this.tradableId = order.tradableId;
        this.tradable = order.tradable;
        this.timeInMillis = order.timeInMillis;
        this.price = order.price;
        this.orderStatus = order.orderStatus;
        this.approvedTimeStampNanos = order.approvedTimeStampNanos;

        // Must run after the identity fields are copied, because the Deal reads id, tradable and
        // status from this order, yet before fillAmount and averageFillPrice are overwritten,
        // because those still hold the old totals it subtracts; run later, the difference would be
        // zero and no deal would be found.
        Deal possibleDeal = this.tryToDiscoverDeal(order);

        this.amount = order.amount;
        this.fillAmount = order.fillAmount;
        this.averageFillPrice = order.averageFillPrice;
        this.originalAmount = order.originalAmount;
        this.fmrSeq = order.fmrSeq;
        // Assigns the incoming order's audit-trail reference, so both orders point at the same
        // object.
        this.cmeAuditTrailExt = order.cmeAuditTrailExt;

        return possibleDeal;
    }

    /**
     * Takes this order's current fill totals as the old values and the other order's as the new
     * ones.
     */
    private Deal tryToDiscoverDeal(Order otherOrder) {
        int newFillAmount = otherOrder.fillAmount;
        float newAverageFillPrice = otherOrder.averageFillPrice;
        int oldFillAmount = this.fillAmount;
        float oldAverageFillPrice = this.averageFillPrice;

        return tryToDiscoverDeal(this, otherOrder, newFillAmount, newAverageFillPrice, oldFillAmount, oldAverageFillPrice);
    }

    /**
     * Static so callers can pass fill totals directly. Returns null unless newFillAmount exceeds
     * oldFillAmount, so an unchanged or shrinking fill yields no deal.
     */
    public static Deal tryToDiscoverDeal(Order srcOrder, Order otherOrder, int newFillAmount, float newAverageFillPrice, int oldFillAmount, float oldAverageFillPrice) {
        Deal possibleDeal = null;

        int dealAmount = newFillAmount - oldFillAmount;
        if (dealAmount > 0) {
            if (srcOrder.tracker != null) {
                srcOrder.tracker.timeTags.put("DealDiscoverTime", System.nanoTime());
            }

            // The deal price is the cost of the new fills divided by their quantity: old 10 at
            // average 100 and new 15 at average 102 give (1530 - 1000) / 5 = 106. When the two
            // averages are equal that average is returned as is, skipping float products that
            // could round away from it.
            float dealPrice = newAverageFillPrice == oldAverageFillPrice ?
                    newAverageFillPrice :
                    ((newFillAmount * newAverageFillPrice) - (oldFillAmount * oldAverageFillPrice)) / dealAmount;
            possibleDeal = new Deal(srcOrder.getId(), srcOrder.getTradableId(), dealAmount, dealPrice, srcOrder.getBuySell(), srcOrder.getOrderStatus(),
                    srcOrder.getAccountString(), new Date(MarketTimeManager.instance.getMarketTime()), srcOrder);
            possibleDeal.setOrderType(srcOrder.getExecutionType());
            // Marked full when the incoming snapshot has no amount left.
            possibleDeal.setFullDeal(otherOrder.getAmount() == 0);
            possibleDeal.setTradable(srcOrder.getTradable());
            // The aggressor side comes from the incoming snapshot, not from this order.
            possibleDeal.setAggSide(otherOrder.getFillAggressor());

            log.info("###Inside Order.fillFrom - discovered a deal : " + possibleDeal);
        }
        return possibleDeal;
    }

    public void setExecutionType(ExecutionType executionType) {
        this.executionType = executionType;
    }

    public void setApprovedTimeStampNanos(long approvedTimeStampNanos) {
        this.approvedTimeStampNanos = approvedTimeStampNanos;
    }

    public long getApprovedTimeStampNanos() {
        return approvedTimeStampNanos;
    }

    public CoverInformation getCoverInformation() {
        return coverInformation;
    }

    public void setCoverInformation(CoverInformation coverInformation) {
        this.coverInformation = coverInformation;
    }

    public String getOriginalID() {
        return originalID;
    }

    public void setOriginalID(String originalID) {
        this.originalID = originalID;
    }

    public void setTradableId(String tradableId) {
        this.tradableId = tradableId;
    }

    public void setOriginalAmount(int originalAmount) {
        this.originalAmount = originalAmount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setBuySell(BuySell buySell) {
        this.buySell = buySell;
    }

    public void setUserReference(String userReference) {
        this.userReference = userReference;
    }

    public void setIcebergAmount(int icebergAmount) {
        this.icebergAmount = icebergAmount;
    }

    public boolean isApproved() {
        // Needs both the Approved status and an assigned id; an Approved order with no id counts
        // as not approved.
        return orderStatus.isApproved() && id != null;
    }

    /**
     * Ranks orders for OrderChangedComparator: 1 for no remaining amount, 3 for canceled or
     * rejected, 2 otherwise. Amount is checked first, so a canceled order with amount 0 ranks 1.
     */
    public int getOrderingValue() {
        if (this.getAmount() == 0) {
            return 1;
        }
        if (this.getOrderStatus() == OrderStatus.Canceled || this.getOrderStatus() == OrderStatus.Rejected) {
            return 3;
        }
        return 2;
    }

    public void setFillAmount(int fillAmount) {
        this.fillAmount = fillAmount;
    }

    public void setAverageFillPrice(float averageFillPrice) {
        this.averageFillPrice = averageFillPrice;
    }

    public boolean isUpdatePending() {
        return updatePending;
    }

    public void setUpdatePending(boolean updatePending) {
        this.updatePending = updatePending;
    }

    public boolean isConditionallyCancelled() {
        return isConditionallyCancelled;
    }

    public void setConditionallyCancelled(boolean conditionallyCancelled) {
        isConditionallyCancelled = conditionallyCancelled;
    }

    public boolean isCrossOverFromCCToApproved() {
        return isCrossOverFromCCToApproved;
    }

    public void setCrossOverFromCCToApproved(boolean crossOverFromCCToApproved) {
        isCrossOverFromCCToApproved = crossOverFromCCToApproved;
    }

    /**
     * Falls back to defaultAccount only when no account is set.
     */
    public Account getAccount(Account defaultAccount) {
        return getAccount() != null ? getAccount() : defaultAccount;
    }

    public boolean isExternalOrder() {
        return externalOrder;
    }

    public void setExternalOrder(boolean externalOrder) {
        this.externalOrder = externalOrder;
    }

    public String getSivronRef() {
        return sivronRef;
    }

    public void setSivronRef(String sivronRef) {
        this.sivronRef = sivronRef;
    }

    /**
     * @return portfolio name
     */
    public String getPortfolio() {
        return this.portfolio;
    }

    /**
     * @param portfolio  portfolio name
     */
    public void setPortfolio(String portfolio) {
        this.portfolio = portfolio;
    }

    public int getUpdateCounter()
    {
        return updateCounter;
    }

    public void increaseCounter()
    {
        updateCounter++;
    }

    public boolean isSingleLegOfSpread() {
        return isSingleLegOfSpread;
    }

    public void setSingleLegOfSpread(boolean singleLegOfSpread) {
        isSingleLegOfSpread = singleLegOfSpread;
    }

    public int getSingleLegLastShares() {
        return singleLegLastShares;
    }

    public void setSingleLegLastShares(int singleLegLastShares) {
        this.singleLegLastShares = singleLegLastShares;
    }

    public BuySell getFillAggressor() {
        return this.fillAggressor;
    }

    public void setFillAggressor(BuySell fillAggressor) {
        this.fillAggressor = fillAggressor;
    }

    public boolean shouldRejectOrder = false;
    public String rejectOrderMessage = null;
    public long timeForPending = 0;
    public boolean notifiedOnPending = false;
    public boolean isGTCAck = false;
    public int lastShares = 0;
    public int myPositionOnBook = -1;
    public CMEAuditTrail.CMEAuditTrailExt cmeAuditTrailExt;
    public String clientRef = null;
    public boolean isMidOrder = false;
    public boolean isImmediateDelete = false;
    public int omnetLeftAmount = -1; // -1 indicates not relevant


    /**
     * Standalone check of the deal-price formula: both averages are 99.155, so the equal-averages
     * branch prints 99.155 for the one unit between 13 and 14 filled, with no product subtraction.
     */
    public static void main(String[] args) {

        float oldFillPrice = 99.155f;
        int oldFillAmount = 13;
        float newFillPrice = 99.155f;
        int newFillAmount = 14;

        int dealAmount = newFillAmount - oldFillAmount;
        float dealPrice = newFillPrice == oldFillPrice ?
                newFillPrice :
                ((newFillAmount * newFillPrice) - (oldFillAmount * oldFillPrice)) / dealAmount;

        System.out.println(dealPrice);
    }
}
