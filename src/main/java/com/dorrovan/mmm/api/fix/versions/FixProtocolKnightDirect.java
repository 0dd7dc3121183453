/*
 * Builds FIX 4.2 new order, cancel/replace and cancel messages for one version string, reusing the
 * side, order type, quantity, price and time-in-force helpers inherited from FixProtocol42. Every
 * message carries the order's account number, and DeliverToCompID is added whenever it is
 * configured. For options, the getSymbol override trims the symbol down to its root, and expiry,
 * strike and put/call are sent as separate fields.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import java.util.Collection;

import org.joda.time.DateTime;

import quickfix.Message;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OrderID;
import quickfix.field.OrigClOrdID;
import quickfix.field.PutOrCall;
import quickfix.field.StrikePrice;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;

public class FixProtocolKnightDirect extends FixProtocol42
{
	public String[] getVersionStrings()
	{
		return new String[] { "Knight" };
	}

	/**
	 * Required fields go into the constructor and the rest are set afterwards; getHandlInst is
	 * added only when deliverToCompID is configured.
	 */
	public Message newOrder( Order order )
	{
		NewOrderSingle newOrderSingle = new NewOrderSingle(
				new ClOrdID( order.getUserReference() ),
				QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC,
				getSymbol( order ),
				getSide( order ),
				new TransactTime(),
				getOrdType( order ) );

		newOrderSingle.set( getQuantity( order.getAmount() ) );

		if( getSymbolSourceId() != null )
		{
			newOrderSingle.setField( getSymbolSourceId() );
		}

		newOrderSingle.setField( getPrice( order.getPrice() ) );

		newOrderSingle.setField( QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE );
		newOrderSingle.setField( getTimeInForce( order ) );
		String accountNumber = order.getAccount().getAccountNumber();
		newOrderSingle.setField( new Account( accountNumber ) );

		newOrderSingle.setField( getTimeInForce( order ) );
		setCFICode( order.getTradable(), newOrderSingle );

		if( order.getTradable().isOption() )
		{
			StockOption option = (StockOption) order.getTradable();
			OptionMonthSettings monthSettings = option.getTradableIdentifier().getMonthSettings();
			Month month = Month.fromString( monthSettings.getMonth() );
			int year = new DateTime( monthSettings.getExpirationDate() ).getYear();
			// Maturity is the expiration year as text followed by the month's jpMonthIndex, and
			// PutOrCall is 1 for a call and 0 for a put.
			newOrderSingle.setField( new MaturityMonthYear( String.valueOf( year ) + month.jpMonthIndex ) );
			newOrderSingle.setField( new StrikePrice( option.getStrikeValue() ) );
			newOrderSingle.setField( new PutOrCall( option.isCall() ? 1 : 0 ) );
		}

		if( deliverToCompID != null )
		{
			newOrderSingle.setField( deliverToCompID );
			newOrderSingle.setField( getHandlInst( order ) );
		}

		return newOrderSingle;
	}

	/**
	 * The new ClOrdID comes from details and OrigClOrdID from the order, and OrderID carries the
	 * order's own id as well. The quantity sent is details.getAmount() exactly as given.
	 */
	public Message replace(Order order, OrderUpdateDetails details)
	{
		OrderCancelReplaceRequest m = new OrderCancelReplaceRequest();

		m.setField(new OrigClOrdID(order.getUserReference()));
		m.setField(new ClOrdID(details.getUserRef()));
		m.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
		m.setField(new TransactTime());

		m.set(new OrderID(order.getId()));

		m.setField(getQuantity(details.getAmount()));
		m.setField(getPrice(details.getPrice()));

		String accountNumber = order.getAccount().getAccountNumber();
		m.setField(new Account(accountNumber));

		m.setField(getSymbol(order));
		m.setField(getSide(order));
		m.setField(QuickFixConstants.COMMON_STOCK_SECURITY_TYPE); // only stocks for now, TODO - generalize
		m.setField(getOrdType(order));

		if(deliverToCompID != null)
			m.setField(deliverToCompID);

		return m;
	}

	/**
	 * Draws a fresh ClOrdID for the cancel itself from the account's orders executor, and points
	 * OrigClOrdID at the order being cancelled.
	 */
	public Message cancel(Order order, OMSAccount account)
	{
		String id = account.getOrdersExecutor().getNextUserRef();
		OrderCancelRequest m = new OrderCancelRequest();
		m.setField(new OrigClOrdID(order.getUserReference()));
		m.setField(new ClOrdID(id));
		m.setField(new TransactTime());
		m.setField(getSymbol(order));
		m.setField(getSide(order));
		m.setField(getQuantity(order.getAmount()));
		m.setField(QuickFixConstants.COMMON_STOCK_SECURITY_TYPE); // TODO - generalize, but now only for stock
		if(deliverToCompID != null)
			m.setField(deliverToCompID);
		String accountNumber = order.getAccount().getAccountNumber();
		m.setField(new Account(accountNumber));
		m.set(new OrderID(order.getId()));
		return m;
	}

	public Collection<Message> getPosition(OMSAccount omsAccount) 
	{
		return null;
	}

	/**
	 * For options, the provider's symbol is cut at its first space, so "ABC 1503 C" becomes "ABC".
	 * An option symbol with no space makes indexOf return -1, and substring then throws.
	 */
	protected Symbol getSymbol( Order order )
	{
		String symbol = symbolProvider.getSymbol( order.getTradable() );

		if( order.getTradable().isOption() )
		{
			symbol = symbol.substring( 0, symbol.indexOf( " " ) );
		}

		return new Symbol( symbol );
	}

}
