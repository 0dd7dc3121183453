/*
 * Builds the FIX order messages for the JP version string: new orders, cancel/replace requests and
 * a resend request. newOrder and replace create each message with its constructor fields, then
 * hand it to populateOrder or populateCancelReplace. Those add the price, account, time in force
 * and exchange, and call setTradableType and setCFICode for the instrument fields. The exchange
 * for futures and options comes from a per-base-asset extension that the static block attaches
 * when the class loads, so those lookups depend on that block having run first.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.misc.JPMonthSettingsExt;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExtImpl;
import com.dorrovan.mmm.orders.Order;

import org.joda.time.DateTime;

import quickfix.Message;
import quickfix.field.Account;
import quickfix.field.BeginSeqNo;
import quickfix.field.ClOrdID;
import quickfix.field.EndSeqNo;
import quickfix.field.ExDestination;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OrigClOrdID;
import quickfix.field.PutOrCall;
import quickfix.field.StrikePrice;
import quickfix.field.TransactTime;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix44.NewOrderSingle;
import quickfix.fix44.ResendRequest;

public class FixProtocolJP extends FixProtocol44
{
	/**
	 * Holds the exchange symbol that getExchange sends for futures and options on a base asset;
	 * only the static block below creates instances.
	 */
	private static class JPBaseAssetExt extends BaseAssetExtImpl
	{
		public final String exchangeSymbol;

		public JPBaseAssetExt( String exchangeSymbol )
		{
			super( false, false, false, false );
			this.exchangeSymbol = exchangeSymbol;
		}
	}

	/**
	 * Runs once at class load, before any message can be built. getExchange casts jpExt to
	 * JPBaseAssetExt, so a future or option can reach it only through a base asset whose jpExt
	 * holds one, as these six do.
	 */
	static
	{
		TABaseAsset.DAX.jpExt = new JPBaseAssetExt( "XEUR" );
		TABaseAsset.ESX.jpExt = new JPBaseAssetExt( "XEUR" );
		TABaseAsset.MINISP.jpExt = new JPBaseAssetExt( "XCME" );
		TABaseAsset.FTSE.jpExt = new JPBaseAssetExt( "XLIF" );
		TABaseAsset.CAC.jpExt = new JPBaseAssetExt( "XMAT" );
		TABaseAsset.SMI.jpExt = new JPBaseAssetExt( "XEUR" );
	}

	public String[] getVersionStrings()
	{
		return new String[] { "JP" };
	}

	public Message newOrder( Order order )
	{
		NewOrderSingle newOrderSingle = new NewOrderSingle(
				new ClOrdID( order.getUserReference() ),
				getSide( order ),
				new TransactTime(),
				getOrdType( order ) );

		newOrderSingle.set( getQuantity( order.getAmount() ) );
		newOrderSingle.set( getSymbol( order ) );
		return populateOrder( order, newOrderSingle );
	}

	/**
	 * Asks the counterparty to replay from sequence number 1 up to Integer.MAX_VALUE, which covers
	 * every sequence number an int can hold.
	 */
	public Message requestResend()
	{
		return new ResendRequest( new BeginSeqNo( 1 ), new EndSeqNo( Integer.MAX_VALUE ) );
	}

	/**
	 * The old client order ID comes from the order and the new one from details, so the venue can
	 * link the replacement to the live order; the remaining fields are added in
	 * populateCancelReplace.
	 */
	public Message replace( Order order, OrderUpdateDetails details )
	{
		Message message = new OrderCancelReplaceRequest(
				new OrigClOrdID( order.getUserReference() ),
				new ClOrdID( details.getUserRef() ),
				QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE,
				getSymbol( order ),
				getSide( order ),
				new TransactTime(),
				getOrdType( order ) );

		return populateCancelReplace( order, details, message );
	}

	/**
	 * Fills a message that newOrder has already created. Side and symbol are set again here, and
	 * getHandlInst is added only when deliverToCompID is configured.
	 */
	protected Message populateOrder( Order order, Message message )
	{
		if( getSymbolSourceId() != null )
		{
			message.setField( getSymbolSourceId() );
		}

		message.setField( getPrice( order.getPrice() ) );

		message.setField( QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE );
		message.setField( getTimeInForce( order ) );
		message.setField( new Account( order.getAccount().getAccountNumber() ) );

		setTradableType( order.getTradable(), message );
		setCFICode( order.getTradable(), message );

		message.setField( getExchange( order ) );
		message.setField( getSide( order ) );
		message.setField( getSymbol( order ) );

		if( deliverToCompID != null )
		{
			message.setField( deliverToCompID );
			message.setField( getHandlInst( order ) );
		}

		return message;
	}

	protected Message populateCancelReplace( Order order, OrderUpdateDetails details, Message message )
	{
		setTradableType( order.getTradable(), message );

		// A replace states the order's total quantity, so the filled amount is added back. For
		// example, 7 still wanted after 3 filled sends 10.
		message.setField( getQuantity( details.getAmount() + order.getFillAmount() ) );
		message.setField( getPrice( details.getPrice() ) );
		message.setField( new Account( order.getAccount().getAccountNumber() ) );

		message.setField( getExchange( order ) );
		message.setField( getTimeInForce( order ) );
		setCFICode( order.getTradable(), message );

		if( deliverToCompID != null )
		{
			message.setField( deliverToCompID );
		}

		return message;
	}

	/**
	 * Options reach their base asset through the tradable identifier, and futures reach it
	 * directly. Any other tradable, such as a stock, falls back to the jpExchangeSymbol of its own
	 * exchange.
	 */
	private ExDestination getExchange( Order order )
	{
		TABaseAsset baseAsset = null;

		if( order.getTradable().isOption() )
		{
			baseAsset = (TABaseAsset) ( (StockOption) order.getTradable() ).getTradableIdentifier().getBaseAsset();
		}
		else if( order.getTradable().isFuture() )
		{
			baseAsset = (TABaseAsset) ( (Future) order.getTradable() ).getBaseAsset();
		}

		String exchange;
		if( baseAsset != null )
		{
			exchange = ( (JPBaseAssetExt) baseAsset.jpExt ).exchangeSymbol;
		}
		else
		{
			exchange = order.getTradable().getExchange().jpExchangeSymbol;
		}

		return new ExDestination( exchange );
	}

	/**
	 * Stocks get only a security type. Options also get maturity, strike and put/call, and futures
	 * get a ready-made MaturityMonthYear from their month settings extension. Other tradable kinds
	 * add nothing.
	 */
	protected void setTradableType( Tradable tradable, Message message )
	{
		if( tradable.isStock() )
		{
			message.setField( QuickFixConstants.COMMON_STOCK_SECURITY_TYPE );
		}
		else if( tradable.isOption() )
		{
			message.setField( QuickFixConstants.OPTION_SECURITY_TYPE );
			StockOption option = (StockOption) tradable;
			OptionMonthSettings monthSettings = option.getTradableIdentifier().getMonthSettings();
			Month month = Month.fromString( monthSettings.getMonth() );
			int year = new DateTime( monthSettings.getExpirationDate() ).getYear();
			// Maturity is the expiration date's year as text, followed by the month's
			// jpMonthIndex.
			message.setField( new MaturityMonthYear( String.valueOf( year ) + month.jpMonthIndex ) );
			message.setField( new StrikePrice( option.getStrikeValue() ) );
			// FIX PutOrCall uses 1 for a call and 0 for a put.
			message.setField( new PutOrCall( option.isCall() ? 1 : 0 ) );
		}
		else if( tradable.isFuture() )
		{
			message.setField( QuickFixConstants.FUTURE_SECURITY_TYPE );
			final MonthSettingsImpl monthSettings = ( (Future) tradable ).getMonthSettings();
			// The cast requires the future's month settings to carry a JPMonthSettingsExt.
			final JPMonthSettingsExt monthSettingsExt = (JPMonthSettingsExt) monthSettings.ext;
			message.setField( monthSettingsExt.mmy );
		}
	}

	/**
	 * Stocks and any other tradable that is neither an option nor a future get no CFI code.
	 */
	protected void setCFICode( Tradable tradable, Message message )
	{
		if( tradable.isOption() )
		{
			if( ( (StockOption) tradable ).isCall() )
			{
				message.setField( QuickFixConstants.CALL_CFI_CODE );
			}
			else
			{
				message.setField( QuickFixConstants.PUT_CFI_CODE );
			}
		}
		else if( tradable.isFuture() )
		{
			message.setField( QuickFixConstants.FUTURE_CFI_CODE );
		}
	}
}
