/*
 * Builds FIX 5.0 order messages for the Liffe venue from internal Order objects: new orders,
 * replaces, cancels, a mass cancel per base asset and an all-orders mass status request. newOrder,
 * replace and cancel follow the same path: choose a single-leg or multileg message with matching
 * party groups, set identifiers, price and quantity, set security fields through setSecurityID and
 * the exchange through getExchange, then add the fixed account fields. After that,
 * decorateTradable adds option or future details and addParties attaches one party entry. The
 * exchange codes come from a static map filled once in the static block, and one instance sets the
 * same party and account field objects on every message it builds.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTradableExt;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeBaseAssetExt;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeExchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quickfix.Group;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.AccountType;
import quickfix.field.ClOrdID;
import quickfix.field.CustOrderCapacity;
import quickfix.field.MassCancelRequestType;
import quickfix.field.MassStatusReqID;
import quickfix.field.MassStatusReqType;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.PartySubID;
import quickfix.field.PartySubIDType;
import quickfix.field.Price;
import quickfix.field.SecurityExchange;
import quickfix.field.SecurityID;
import quickfix.field.SecurityIDSource;
import quickfix.field.StrikePrice;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.fix50.Message;
import quickfix.fix50.MultilegOrderCancelReplace;
import quickfix.fix50.NewOrderMultileg;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;
import quickfix.fix50.OrderMassCancelRequest;
import quickfix.fix50.OrderMassStatusRequest;

public class FixProtocolLiffe extends AbstractFixProtocol {

    /**
     * Set on every new, replace, cancel and mass-cancel message, just before the SecurityID or
     * Symbol field.
     */
    public static final SecurityIDSource securityId = new SecurityIDSource("8");

    /**
     * Exchange codes reached only through exchangeMap, keyed by the Liffe exchange of the
     * tradable's or base asset's extension.
     */
    private static final SecurityExchange exchangeLondon = new SecurityExchange("Liffe.L");
    private static final SecurityExchange exchangeParis = new SecurityExchange("Liffe.J");
    private static final SecurityExchange exchangeAmsterdam = new SecurityExchange("Liffe.K");

    /**
     * Account and party fields shared by all messages from this instance; addParties and the three
     * order builders set them unchanged on each message.
     */
    private final AccountType accountType = new AccountType(1);
    private final CustOrderCapacity custOrderCapacity = new CustOrderCapacity(1);
    private final PartyID partyID = new PartyID("");
    private final PartyIDSource partyIDSource = new PartyIDSource('C');
    private final PartyRole partyRole = new PartyRole(22);
    private final PartySubID segregatedType = new PartySubID("SEGREGATED");
    private final PartySubID clientType = new PartySubID("CLIENT");
    private final PartySubIDType customerAccountType = new PartySubIDType(4000); // Customer account
    private final PartySubIDType clientInfoType = new PartySubIDType(4004); // Client info

    /**
     * Holds three entries; a LiffeExchange without an entry makes getExchange return null, and
     * that null is then set on the message.
     */
    private static Map<LiffeExchange, SecurityExchange> exchangeMap = new HashMap<>();

    static {
        exchangeMap.put(LiffeExchange.Amsterdam, exchangeAmsterdam);
        exchangeMap.put(LiffeExchange.London, exchangeLondon);
        exchangeMap.put(LiffeExchange.Paris, exchangeParis);
    }

    @Override
    public String[] getVersionStrings() {
        return new String[] {"Liffe"};
    }

    @Override
    public Message newOrder(Order order) {
        Message msg;
        Group partiesGroup;
        Group partySubIdGroup;
        Group partySubIdGroup2;

        // Multileg tradables need the multileg message and its own party group classes, so the
        // group objects are created together with the message.
        if (order.getTradable().isMultiLeg()) {
            msg = new NewOrderMultileg();

            partiesGroup = new NewOrderMultileg.NoPartyIDs();
            partySubIdGroup = new NewOrderMultileg.NoPartyIDs.NoPartySubIDs();
            partySubIdGroup2 = new NewOrderMultileg.NoPartyIDs.NoPartySubIDs();
        }
        else {
            msg = new NewOrderSingle();
            partiesGroup = new NewOrderSingle.NoPartyIDs();
            partySubIdGroup = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
            partySubIdGroup2 = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
        }

        // The order's user reference becomes ClOrdID here; replace and cancel later send the same
        // reference as OrigClOrdID to point back at this order.
        msg.setField(new ClOrdID(order.getUserReference()));

        msg.setField(new TransactTime());

        // Rounded to the tradable's step precision by getPrice rather than sent as a raw float.
        msg.setField(getPrice(order.getTradable(), order.getPrice()));

        msg.setField(new OrderQty(order.getAmount()));

        msg.setField(securityId);
        // Adds either SecurityID or Symbol, depending on the base asset extension and whether the
        // tradable is multileg.
        setSecurityID(order.getTradable(), msg);

        msg.setField(getOrdType(order));
        msg.setField(getSide(order));
        msg.setField(getTimeInForce(order));

        // Looked up once and reused, because addParties receives the same exchange object.
        SecurityExchange exchange = getExchange(order.getTradable());
        msg.setField(exchange);

        // Accounts
        msg.setField(new Account(order.getAccountString()));
        msg.setField(accountType);
        msg.setField(custOrderCapacity);

        decorateTradable(msg, order.getTradable());

        // Must run on the groups created for this message type, since FIX repeating groups are
        // typed per message.
        addParties(msg, partiesGroup, partySubIdGroup, partySubIdGroup2, order.getAccountString(), exchange);

        return msg;
    }

    // Price as a plain string, rounded to the precision of the tradable's step
    private StringField getPrice(Tradable tradable, float price) {
        // For example, a digitsNum of 2 and a price of 12.5f give "12.50"; toPlainString keeps
        // exponent notation out of the field, and the float is widened to double before rounding.
        int digitsNum = Stuff.calcDigitsNum(tradable.getStep());
        return new StringField(Price.FIELD, BigDecimal.valueOf(price).setScale(digitsNum, BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails updateDetails) {
        Message msg;
        Group partiesGroup;
        Group partySubIdGroup;
        Group partySubIdGroup2;

        if(order.getTradable().isMultiLeg()) {
            msg = new MultilegOrderCancelReplace();
            partiesGroup = new MultilegOrderCancelReplace.NoPartyIDs();
            partySubIdGroup = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
            partySubIdGroup2 = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
        }
        else {
            msg = new OrderCancelReplaceRequest();
            partiesGroup = new OrderCancelReplaceRequest.NoPartyIDs();
            partySubIdGroup = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
            partySubIdGroup2 = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
        }

        // OrigClOrdID carries the reference being replaced, and ClOrdID carries the new reference
        // from updateDetails, so the next replace or cancel must use the updated reference.
        msg.setField(new OrigClOrdID(order.getUserReference()));
        msg.setField(new ClOrdID(updateDetails.getUserRef()));
        msg.setField(new OrderID(order.getId()));
        msg.setField(new TransactTime());
        msg.setField(getPrice(order.getTradable(), updateDetails.getPrice()));
        // The quantity sent is the update amount plus what has already filled; for example, 3
        // filled and an update amount of 7 sends 10.
        msg.setField(new OrderQty(updateDetails.getAmount() + order.getFillAmount()));
        msg.setField(securityId);
        setSecurityID(order.getTradable(), msg);
        msg.setField(getSide(order));
        msg.setField(getTimeInForce(order));

        msg.setField(getOrdType(order));

        SecurityExchange exchange = getExchange(order.getTradable());
        msg.setField(exchange);

        // Accounts
        msg.setField(new Account(order.getAccountString()));
        msg.setField(accountType);
        msg.setField(custOrderCapacity);

        decorateTradable(msg, order.getTradable());

        addParties(msg, partiesGroup, partySubIdGroup, partySubIdGroup2, order.getAccountString(), exchange);

        return msg;
    }

    @Override
    public Message cancel(Order order, OMSAccount omsAccount) {
        Message msg;
        Group partiesGroup;
        Group partySubIdGroup;
        Group partySubIdGroup2;

        // Cancels always use the single-leg OrderCancelRequest, whether or not the tradable is
        // multileg.
        msg = new OrderCancelRequest();
        partiesGroup = new OrderCancelRequest.NoPartyIDs();
        partySubIdGroup = new OrderCancelRequest.NoPartyIDs.NoPartySubIDs();
        partySubIdGroup2 = new OrderCancelRequest.NoPartyIDs.NoPartySubIDs();

        msg.setField(new OrderID(order.getId()));
        msg.setField(new OrigClOrdID(order.getUserReference()));
        // A cancel takes a fresh reference from the account's executor instead of one supplied by
        // the caller.
        msg.setField(new ClOrdID(omsAccount.getOrdersExecutor().getNextUserRef()));

        msg.setField(new TransactTime());
        // The quantity is sent as zero, and no price, order type or time in force is set for a
        // cancel.
        msg.setField(new OrderQty(0));
        msg.setField(securityId);
        setSecurityID(order.getTradable(), msg);
        msg.setField(getSide(order));

        SecurityExchange exchange = getExchange(order.getTradable());
        msg.setField(exchange);

        // Accounts
        msg.setField(new Account(order.getAccountString()));
        msg.setField(accountType);
        msg.setField(custOrderCapacity);

        decorateTradable(msg, order.getTradable());

        addParties(msg, partiesGroup, partySubIdGroup, partySubIdGroup2, order.getAccountString(), exchange);

        return msg;

    }

    @Override
    public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType type) {
        return true;
    }

    @Override
    public List<quickfix.Message> deleteAllOpenOrdersForBaseAsset(OMSAccount omsAccount, TradableType type, BaseAsset baseAsset) {
        // Null when the base asset has no Liffe extension or that extension has no entry for this
        // tradable type.
        StringField productCode = getProductCode(type, baseAsset);

        if (null == productCode) {
            // The caller receives null rather than an empty list when no product code exists.
            return null;
        }

        OrderMassCancelRequest cancelRequest = new OrderMassCancelRequest();
        cancelRequest.setField(new ClOrdID(omsAccount.getOrdersExecutor().getNextUserRef()));
        cancelRequest.setField(new MassCancelRequestType('A'));
        cancelRequest.setField(new TransactTime());
        cancelRequest.setField(securityId);
        // The product code goes in as SecurityID, so the mass cancel covers the whole product
        // rather than a single tradable.
        cancelRequest.setField(productCode);
        // Resolved through the base asset's own Liffe extension, which must be reachable from a
        // TABaseAsset.
        cancelRequest.setField(getExchange(baseAsset));

        List<quickfix.Message> messages = new ArrayList<>();
        messages.add(cancelRequest);
        return messages;
    }

    private StringField getProductCode(TradableType type, BaseAsset baseAsset) {
        // The instanceof test rejects any other extension class registered under the Liffe feed
        // handler type.
        BaseAssetExt baseAssetExt = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Liffe);

        if (null != baseAssetExt && baseAssetExt instanceof LiffeBaseAssetExt) {
            LiffeBaseAssetExt liffeBaseAssetExt = (LiffeBaseAssetExt) baseAssetExt;

            if (!liffeBaseAssetExt.has(type)) {
                return null;
            }

            // Takes the symbol from the per-type entry that the check above confirmed exists.
            return new SecurityID(liffeBaseAssetExt.get(type).symbol);
        }

        return null;
    }

    private void setSecurityID(Tradable tradable, Message message) {
        // The tradable's ext must be a LiffeTradableExt; any other type throws ClassCastException
        // here.
        LiffeTradableExt ext = (LiffeTradableExt) tradable.ext;
        // A base asset flagged useSecurityID, or any multileg tradable, gets a SecurityID from
        // symbolProvider; all other tradables get a Symbol from the base asset's options or
        // futures extension.
        if (ext.baseAssetExt.useSecurityID || tradable.isMultiLeg()) {
            message.setField(new SecurityID(symbolProvider.getSymbol(tradable)));
        }
        else {
            // Every non-option tradable reaching this branch takes the futures symbol.
            String symbol = tradable.isOption() ? ext.baseAssetExt.optionsExt.symbol : ext.baseAssetExt.futuresExt.symbol;
            message.setField(new Symbol(symbol));
        }
    }

    @Override
    protected OrdType getOrdType(Order order) {
        // Starts as limit, so order types not listed in the switch are sent as limit orders.
        OrdType orderType = QuickFixConstants.LIMIT_ORDER_TYPE;

        switch (order.getOrderType()){

            case LMT:
                orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
                break;
            case MARKET:
                orderType = QuickFixConstants.MARKET_ORDER_TYPE;
                break;
            case LMO:
                orderType = QuickFixConstants.MARKET_ORDER_ON_OPEN;
                break;
            default:
                break;
        }

        return orderType;
    }

    @Override
    public Collection<quickfix.Message> getOpenOrders(OMSAccount omsAccount) {
        ArrayList<quickfix.Message> result = new ArrayList<>();

        // A single request asks for the status of all orders, with its ID drawn from the
        // executor's reference sequence.
        OrderMassStatusRequest massStatusReq = new OrderMassStatusRequest();
        massStatusReq.setField(new MassStatusReqID(omsAccount.getOrdersExecutor().getNextUserRef()));
        massStatusReq.setField(new MassStatusReqType(MassStatusReqType.STATUS_FOR_ALL_ORDERS));

        result.add(massStatusReq);

        return result;
    }

    private void decorateTradable(Message msg, Tradable tradable) {
        boolean isOption = tradable.isOption();
        boolean isFuture = tradable.isFuture();

        // Only options and futures get a security type and maturity; other tradables get only the
        // multileg CFI code, and only when they are multileg.
        if (isOption || isFuture) {
            OptionMonthSettings monthSettings;

            if (isOption) {
                // The cast relies on isOption implying StockOption; the future branch relies
                // likewise on isFuture implying Future.
                StockOption option = (StockOption) tradable;
                monthSettings = option.getStrikeGroup().getMonthSettings();

                // tag 167
                msg.setField(QuickFixConstants.OPTION_SECURITY_TYPE);

                // tag 202
                msg.setField(new StrikePrice(option.getStrikeValue()));

                // tag 461
                msg.setField(option.isCall() ? QuickFixConstants.CALL_CFI_CODE : QuickFixConstants.PUT_CFI_CODE);
            }
            else {
                Future future = (Future) tradable;
                monthSettings =  future.getMonthSettings();

                // tag 167
                msg.setField(QuickFixConstants.FUTURE_SECURITY_TYPE);

                // tag 461
                msg.setField(QuickFixConstants.FUTURE_CFI_CODE);
            }

            // tag 200
            Month month = Month.fromString(monthSettings.getMonth());
            // Integer.parseInt throws NumberFormatException when the year string is not numeric.
            int year = Integer.parseInt(monthSettings.getYear());
            int lastMonthDecadeYear = year;
            // The maturity value is the year digits followed directly by the month's jpMonthIndex,
            // with no separator or padding added here.
            msg.setField(new MaturityMonthYear(String.valueOf(lastMonthDecadeYear) + month.jpMonthIndex));
        }
        else {
            if (tradable.isMultiLeg()) {
                msg.setField(QuickFixConstants.MLEG_CFI_CODE);
            }
        }
    }

    private void addParties(Message msg, Group partiesGroup, Group partySubIdGroup, Group partySubIdGroup2, String account, SecurityExchange exchange) {
        // Builds one party entry with two sub-ID entries: the first pairs the client marker with
        // the customer account type, and the second pairs the account string with the client info
        // type.
        partiesGroup.setField(partyID);
        partiesGroup.setField(partyIDSource);
        partiesGroup.setField(partyRole);

        partySubIdGroup.setField(clientType);
        partySubIdGroup.setField(customerAccountType);

        // Each sub-group's fields are set before it is added to the party group, and the party
        // group is added to the message only after both sub-groups.
        partiesGroup.addGroup(partySubIdGroup);

        partySubIdGroup2.setField(new PartySubID(account));
        partySubIdGroup2.setField(clientInfoType);

        partiesGroup.addGroup(partySubIdGroup2);

        msg.addGroup(partiesGroup);
    }

    private SecurityExchange getExchange(Tradable tradable) {
        // The tradable's ext is cast to LiffeTradableExt, and its base asset's exchange is
        // resolved through exchangeMap.
        return getExchange(((LiffeTradableExt)tradable.ext).baseAssetExt.exchange);
    }

    private SecurityExchange getExchange(BaseAsset baseAsset) {
        // Both casts must hold: the base asset must be a TABaseAsset whose liffeExt is a
        // LiffeBaseAssetExt, or a ClassCastException is thrown.
        return getExchange(((LiffeBaseAssetExt)((TABaseAsset)baseAsset).liffeExt).exchange);
    }

    private SecurityExchange getExchange(LiffeExchange exchange) {
        return exchangeMap.get(exchange);
    }

    @Override
    public boolean logMessageSequence() {
        // Always reports true for this protocol.
        return true;
    }

}
