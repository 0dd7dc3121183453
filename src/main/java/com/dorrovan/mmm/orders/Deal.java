/*
 * Represents one execution against an order or quote. It carries the side, quantity, price,
 * account and timing, and feeds them into position tracking in two ways.
 * addToTradablePositionVolume adds the deal's absolute size and value to the tradable's online
 * position. getDealBean builds the bean for the positions server once and caches it on the
 * instance. The portfolio comes from the originating order first, then from originalQuote, and
 * equality ignores the order ID.
 */
package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.TradableBean;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.gen.positions.utils.AdditionalDealDataCoverInformation;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.quoting.CoverInformation;
import com.dorrovan.mmm.quoting.QuotingEventInput;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Date;
import java.util.Random;

public class Deal implements QuotingEventInput
{
    protected String orderID;
    protected String tradableId;
    protected int amount;
    protected float price;
    protected BuySell buySell;
    protected BuySell aggSide;
    protected OrderStatus orderStatus;
    protected String accountString;
    protected String date;
    protected float filled;
    protected boolean fullDeal;
    protected Tradable tradable;
    protected ExecutionType orderType;
    protected Order originalOrder;
    protected Date fullDate;
    protected boolean isCrossOverFromCCToApproved = false;
    protected boolean dealFromPositionServer = false;
    protected boolean isImmediateDeal = false;
    

    /**
     * Fallback source of the portfolio when originalOrder is null; see getPortfolio.
     */
    public TwoSidedQuote originalQuote = null;

    /**
     * Built lazily by getDealBean and reused on every later call, so fields changed after the
     * first call are not reflected in it.
     */
    private DealBean dealBean = null;
    /**
     * Read once when the class loads. In getDealBean it decides between a fresh random id with
     * this order ID as the reference, or the order ID itself.
     */
    private static boolean positionServerResendMessage = GlobalProperties.getInstance().positionServerResendMessage();
    public int positionsServerResendCounter = 1;            

    public Deal(String orderID, String tradableId, int amount, float price, BuySell buySell, OrderStatus orderStatus, String accountString, String time, Order originalOrder)
    {
        this.orderID = orderID;
        this.tradableId = tradableId;
        this.amount = amount;
        this.price = price;
        this.buySell = buySell;
        this.orderStatus = orderStatus;
        this.accountString = accountString;
        this.date = time;
        this.originalOrder = originalOrder;
        // fullDate is stamped with the current market time at construction, not parsed from the
        // time string, so date and fullDate can come from different sources.
        this.fullDate = new Date(MarketTimeManager.instance.getMarketTime());        
    }

    public Deal(String orderID, String tradableId, int amount, float price, BuySell buySell, OrderStatus orderStatus, String accountString, Date time, Order originalOrder)
    {
        this.orderID = orderID;
        this.tradableId = tradableId;
        this.amount = amount;
        this.price = price;
        this.buySell = buySell;
        this.orderStatus = orderStatus;
        this.accountString = accountString;
        // Here the two agree: date is the HH:mm:ss rendering of the same Date stored in fullDate.
        this.date = DateUtils.getTimeDate(time, "HH:mm:ss");
        this.originalOrder = originalOrder;
        this.fullDate = time;
    }

    public String getOrderID()
    {
        return orderID;
    }

    public String getTradableId()
    {
        return tradableId;
    }

    public int getAmount()
    {
        return amount;
    }

    public float getPrice()
    {
        return price;
    }

    public BuySell getBuySell()
    {
        return buySell;
    }

    public OrderStatus getOrderStatus()
    {
        return orderStatus;
    }


    @Override
    public String toString()
    {
        // A null tradable prints an empty name rather than failing.
        return buySell + " price: " + price + " name:" + (tradable != null ? tradable.getName() : "") + " amount:" + amount + " orderType " + orderType + " account : " + accountString + "  Deal:" + orderID;
    }

    public String getAccountString()
    {
        return accountString;
    }

    public boolean isBuy()
    {
        // buySell must be set; a null side throws NullPointerException here and in isSell.
        return buySell.isBuy();
    }

    public boolean isSell()
    {
        return buySell.isSell();
    }

    public void setFullDeal(boolean fullDeal)
    {
        this.fullDeal = fullDeal;
    }

    public boolean isFullDeal()
    {
        return fullDeal;
    }

   public  void setTradable(Tradable tradable)
    {
        this.tradable = tradable;
    }

    public Tradable getTradable()
    {
        return tradable;
    }

    public boolean originatedFrom(Order order)
    {
        // The argument must not be null, since equals is called on it; a null originalOrder simply
        // yields false.
        return order.equals(originalOrder);
    }

    public String getDate()
    {
        return date;
    }

    public Date getFullDate()
    {
        return fullDate;
    }

    public void setOrderType(ExecutionType orderType)
    {
        this.orderType = orderType;
    }

    public ExecutionType getOrderType()
    {
        return orderType;
    }

    public Order getOriginalOrder()
    {
        return originalOrder;
    }

    public void setOriginalOrder(Order originalOrder)
    {
        this.originalOrder = originalOrder;
    }

    public boolean isCrossOverFromCCToApproved()
    {
        return isCrossOverFromCCToApproved;
    }

    public void setCrossOverFromCCToApproved(boolean isCrossOverFromCCToApproved)
    {
        this.isCrossOverFromCCToApproved = isCrossOverFromCCToApproved;
    }


    public void addToTradablePositionVolume()
    {
        // Without a tradable there is no position to update, so the call does nothing.
        if (tradable != null)
        {
                SimplePosition onlinePosition = tradable.getPosition().getOnlinePosition();
                // Amounts are added as absolute values, so a negative amount still grows volume.
                // Example: amount -5, price 2.0 and multiplier 100 add 5 to volume and 1000 to
                // volume value.
                onlinePosition.setVolume(onlinePosition.getVolume() + Math.abs(amount));
                onlinePosition.setVolumeValue(onlinePosition.getVolumeValue() + Math.abs(amount * price * tradable.getMoneyMultiplier()));
                // Any side for which isBuy is false is counted as sell volume.
                if (isBuy())
                {
                    onlinePosition.setBuyVolume(onlinePosition.getBuyVolume() + Math.abs(amount));
                }
                else
                {
                    onlinePosition.setSellVolume(onlinePosition.getSellVolume() + Math.abs(amount));
                }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Deal))
            return false;

        Deal deal = (Deal) o;

        // orderID, dates, status and the tradable object are not compared, so distinct fills with
        // identical terms are equal.
        if (amount != deal.amount)
            return false;
        if (Float.compare(deal.price, price) != 0)
            return false;
        if (accountString != null ? !accountString.equals(deal.accountString) : deal.accountString != null)
            return false;
        if (buySell != deal.buySell)
            return false;
        if (orderType != deal.orderType)
            return false;
        if (tradableId != null ? !tradableId.equals(deal.tradableId) : deal.tradableId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes only the fields equals() compares, so equal deals hash alike.
        int result = tradableId != null ? tradableId.hashCode() : 0;
        result = 31 * result + amount;
        // -0.0f compares equal to +0.0f here, so both hash to 0. equals uses Float.compare and
        // tells them apart, which still keeps equal deals hashing alike.
        result = 31 * result + (price != +0.0f ? Float.floatToIntBits(price) : 0);
        result = 31 * result + (buySell != null ? buySell.hashCode() : 0);
        result = 31 * result + (accountString != null ? accountString.hashCode() : 0);
        result = 31 * result + (orderType != null ? orderType.hashCode() : 0);
        return result;
    }


    public boolean isDealFromPositionServer()
    {
        return dealFromPositionServer;
    }

    public void setDealFromPositionServer(boolean dealFromPositionServer)
    {
        this.dealFromPositionServer = dealFromPositionServer;
    }

    public boolean isImmediateDeal()
    {
        return isImmediateDeal;
    }

    public void setIsImmediateDeal(boolean iS_IMMEDIATE_DEAL)
    {
        this.isImmediateDeal = iS_IMMEDIATE_DEAL;
    }

    public DealBean getDealBean(String portfolioName, SymbolProvider symbolProvider)
    {
        // Only the first call's portfolioName and symbolProvider matter; later calls return the
        // cached bean unchanged.
        if (dealBean == null)
        {
            // With the resend flag on, the id is an underscore plus a random number from 0 to
            // 99999, and the order ID moves to the reference field. Otherwise the order ID is the
            // deal id and there is no reference.
            String dealId = positionServerResendMessage ? "_" + String.valueOf( new Random().nextInt(100000)) : getOrderID();
            String referenceDealId = positionServerResendMessage ? getOrderID() : null;
            TradableBean tradableBean = TradableBean.createTradableBean(getTradable(), symbolProvider);
            // The quantity is sent as an absolute value; the direction travels separately as the
            // BuySell side.
            dealBean = new DealBean(dealId, referenceDealId, tradableBean, getBuySell(), Math.abs(getAmount()), getPrice(), new PortfolioBean(portfolioName), new AccountBean(getAccountString()), getFullDate(), false);

            if (getOriginalOrder() != null)
            {
                CoverInformation coverInformation = getOriginalOrder().getCoverInformation();
                // Extra deal data is attached only when the order's cover information is of this
                // type; other cover types add nothing.
                if(coverInformation instanceof AdditionalDealDataCoverInformation)
                {
                    dealBean.setDealAdditionalData(((AdditionalDealDataCoverInformation)coverInformation).additionalDealData);
                }
            }
        }
        return dealBean;
    }

    public String getPortfolio()
    {
        // The original order's portfolio wins. The quote is consulted only when there is no order,
        // and null is returned if neither exists.
        return getOriginalOrder() != null
                ? getOriginalOrder().getPortfolio()
                : originalQuote != null
                ? originalQuote.getPortfolio()
                : null;
    }

    public BuySell getAggSide() {
        return aggSide;
    }

    public void setAggSide(BuySell aggSide) {
        this.aggSide = aggSide;
    }
}
