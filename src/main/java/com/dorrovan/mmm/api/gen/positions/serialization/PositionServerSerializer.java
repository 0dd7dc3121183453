/*
 * Converts portfolios, tradables and deals to and from delimiter-separated text held in bytes or
 * strings. A deal is written as comma-separated fields followed by its tradable, whose own fields
 * use '#' so the whole tradable fills one comma field; a deal list joins deals with '$'. Each
 * deserialize method reads fields back by position, so the field order in a serialize method and
 * its reverse must change together.
 */
package com.dorrovan.mmm.api.gen.positions.serialization;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.TradableBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PositionServerSerializer {


    /**
     * The portfolio form is just its name encoded with the platform default charset, which
     * deserializePortfolio also uses to decode.
     */
    public static byte[] serialize(PortfolioBean portfolioBean) {
        return portfolioBean.portfolioName.getBytes();
    }

    public static PortfolioBean deserializePortfolio(byte[] bytes) {
        return new PortfolioBean(new String(bytes));
    }

    /**
     * A standalone tradable uses ',' between its fields, unlike the '#' used when it is embedded
     * in a deal.
     */
    public static byte[] serialize(TradableBean tradableBean) {
        StringBuilder sb = new StringBuilder();
        serialize(tradableBean, sb, ",");
        return sb.toString().getBytes();
    }

    public static TradableBean deserializeTradable(byte[] bytes) {
        return deserializeTradable(new String(bytes), ",");
    }

    public static byte[] serialize(DealBean dealBean) {
        return serializeToString(dealBean).getBytes();
    }

    /**
     * Field order: id, action char, amount, price, portfolio, account, time in millis, aggregated
     * flag 1 or 0, optional order id, then the tradable; deserializeDeal reads by these positions.
     */
    private static String serializeToString(DealBean dealBean) {
        StringBuilder sb = new StringBuilder(dealBean.getDealID())
                .append(",").append(dealBean.getAction().getChar())
                .append(",").append(dealBean.getAmount())
                .append(",").append(dealBean.getPrice())
                .append(",").append(dealBean.getPortfolioName())
                .append(",").append(dealBean.getAccount().accountName)
                .append(",").append(dealBean.getDate().getTime())
                .append(",").append(dealBean.isAggregated() ? "1" : "0")
                .append(",");
        // A null order id is left out entirely rather than written empty, so the piece count tells
        // the reader whether it is present.
        if (null != dealBean.getOrderID()) {
            sb.append(dealBean.getOrderID())
                    .append(",");
        }
        serialize(dealBean.getTradable(), sb, "#");
        return sb.toString();
    }

    public static DealBean deserializeDeal(String str) {
        String[] split = str.split(",");
        // Eight fixed fields plus the tradable give nine pieces; an order id makes ten, so more
        // than nine means split[8] is the order id and split[9] the tradable.
        boolean hasOrderId = split.length > 9;
        String id = split[0];
        BuySell action = BuySell.getFromChar(split[1].charAt(0));
        int amount = Integer.parseInt(split[2]);
        float price = Float.parseFloat(split[3]);
        String portfolioName = split[4];
        String accountName = split[5];
        Date timeStamp = new Date(Long.parseLong(split[6]));
        boolean isAggregated = split[7].equals("1");
        String orderID = hasOrderId ? split[8] : null;
        TradableBean tradable = deserializeTradable(hasOrderId ? split[9] : split[8], "#");
        return new DealBean(id, orderID, tradable, action, amount, price,
                new PortfolioBean(portfolioName), new AccountBean(accountName),
                timeStamp, isAggregated);
    }

    private static void serialize(TradableBean tradableBean, StringBuilder sb, String sep) {
        Date expDate = tradableBean.getExpirationDate();
        sb.append(tradableBean.getTradableId())
                .append(sep).append(tradableBean.getTradableName())
                .append(sep).append(expDate != null ? expDate.getTime() : 0)
                .append(sep).append(tradableBean.getType().name())
                .append(sep).append(tradableBean.getBaseAsset() != null ? tradableBean.getBaseAsset() : "")
                .append(sep).append(tradableBean.getExchange());
    }

    private static TradableBean deserializeTradable(String str, String sep) {
        String[] split = str.split(sep);
        String tradableId = split[0];
        String tradableName = split[1];
        long dateMilli = Long.parseLong(split[2]);
        // An expiration of 0, as written for a null date, reads back as null.
        Date expDate = dateMilli > 0 ? new Date(dateMilli) : null;
        TradableType type = TradableType.valueOf(split[3]);
        // A blank fifth field, written for a null base asset, reads back as null.
        String baseAsset = !split[4].trim().isEmpty() ? split[4] : null;
        String exchange = split[5];
        return new TradableBean(tradableId, tradableName, type, 0, expDate, baseAsset, exchange);
    }

    public static String serialize(List<DealBean> deals) {
        StringBuilder sb = new StringBuilder();
        for (DealBean deal : deals) {
            sb.append(serializeToString(deal));
            // Every deal, including the last one, is followed by '$'.
            sb.append("$");
        }
        return sb.toString();
    }

    public static List<DealBean> deserializeDeals(String str) {
        List<DealBean> deals = new ArrayList<>();
        // String.split drops the trailing empty piece left by the final "$". An empty input would
        // still yield one empty piece, so it returns the empty list before splitting.
        if (str.isEmpty()) {
            return deals;
        }
        // '$' is a regex end anchor, so it is escaped for String.split.
        String[] split = str.split("\\$");
        for (String singleDeal : split) {
            DealBean deal = deserializeDeal(singleDeal);
            deals.add(deal);
        }
        return deals;
    }
}
