/*
 * Builds FIX messages for the LSE version string: quote requests, new orders, cancel/replace and
 * cancel requests, and an order mass status request. Orders, replaces and cancels share
 * setInstrumentFields. It writes the tradable type, a strategy security type or maturity day where
 * needed, and a symbol taken from the base asset's extension or the multi-leg's external code.
 * Prices go out as text in FIX tag 44, with as many decimals as the tradable's tick step needs.
 * Quote request and mass status IDs come from one static counter shared by all instances.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetExtension;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.joda.time.DateTime;

import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.MassStatusReqID;
import quickfix.field.MassStatusReqType;
import quickfix.field.MaturityDay;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OpenClose;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PutOrCall;
import quickfix.field.QuoteReqID;
import quickfix.field.Rule80A;
import quickfix.field.SecurityRequestType;
import quickfix.field.SecurityType;
import quickfix.field.StrikePrice;
import quickfix.field.Symbol;
import quickfix.field.TimeInForce;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;
import quickfix.fix42.QuoteRequest;
import quickfix.fix42.SecurityDefinitionRequest;
import quickfix.fix43.OrderMassStatusRequest;

public class FixProtocolLSE extends AbstractFixProtocol
{
	/**
	 * Shared by every instance and sent unchanged as Rule80A on each new order and each replace.
	 */
	private static Rule80A rule80 = new Rule80A( 'F' );

	public String[] getVersionStrings()
	{
		return new String[] { "LSE" };
	}

	/**
	 * Sends one NoRelatedSym group holding security type, symbol and quantity. For options,
	 * maturity month and day, strike and put/call are added to the same group.
	 */
	public Message quoteRequest( Tradable tradable, int amount )
	{
		QuoteRequest m = new QuoteRequest();
		m.setField( new QuoteReqID( generateNextQuoteRequestID() ) );

		QuoteRequest.NoRelatedSym group = new QuoteRequest.NoRelatedSym();

		group.set( getSecurityType( tradable ) );
		group.set( getSymbol( tradable ) );
		group.set( new OrderQty( amount ) );

		if( tradable.isOption() )
		{
			StockOption option = (StockOption) tradable;
			OptionMonthSettings monthSettings = option.getTradableIdentifier().getMonthSettings();
			Month month = Month.fromString( monthSettings.getMonth() );
			int year = new DateTime( monthSettings.getExpirationDate() ).getYear();
			// The day comes from getDate() on the expiration date and is sent as text, so 7
			// becomes "7".
			Integer maturityDay = option.getTradableIdentifier().getMonthSettings().getExpirationDate().getDate();

			group.set( new MaturityMonthYear( String.valueOf( year ) + month.jpMonthIndex ) );
			group.set( new MaturityDay( maturityDay.toString() ) );
			group.set( new StrikePrice( option.getStrikeValue() ) );
			group.set( new PutOrCall( option.isCall() ? 1 : 0 ) );
		}

		m.addGroup( group );
		return m;
	}

	/**
	 * Static, so all instances draw IDs from one sequence. Because the counter uses
	 * incrementAndGet, the first ID is generated from 1 and concurrent callers each get a distinct
	 * value.
	 */
	protected final static StandardUserRefGenerator userRefGenerator = new StandardUserRefGenerator();

	protected final static AtomicLong userReferenceCounter = new AtomicLong( 0 );

	private String generateNextQuoteRequestID()
	{
		return userRefGenerator.generate( userReferenceCounter.incrementAndGet() );
	}

	/**
	 * Multi-leg tradables are sent as a strategy; every other tradable uses the superclass
	 * mapping.
	 */
	protected SecurityType getSecurityType( Tradable tradable )
	{
		if( tradable.isMultiLeg() )
		{
			return QuickFixConstants.STRATEGY_SECURITY_TYPE;
		}
		else
		{
			return super.getSecurityType( tradable );
		}
	}

	/**
	 * ClOrdID is the order's own user reference, which replace and cancel later send back as
	 * OrigClOrdID.
	 */
	public Message newOrder( Order order )
	{
		NewOrderSingle m = new NewOrderSingle();
		m.setField( new Account( order.getAccountString() ) );
		m.setField( new ClOrdID( order.getUserReference() ) );

		setInstrumentFields( m, order.getTradable() );

		m.setField( new OrderQty( order.getAmount() ) );
		m.setField( getSide( order ) );

		OrdType ordType = getOrdType( order );
		m.setField( ordType );
		m.setField( getTimeInForce( order ) );
		m.setField( getTransactTime( order ) );

		m.setField( rule80 );
		m.setField( getOpenClose( order ) );

		if( !QuickFixConstants.AT_THE_OPENING_ORDER_TYPE.equals( ordType ) )
		{
			// for opening orders, no price is sent
			m.setField( getPrice( order.getTradable(), order.getPrice() ) );
		}

		return m;
	}

	/**
	 * Every order goes out as a limit order unless a subclass overrides this method. The
	 * at-the-opening check in newOrder only takes effect for such an override.
	 */
	protected OrdType getOrdType( Order order )
	{
		return QuickFixConstants.LIMIT_ORDER_TYPE;
	}

	/**
	 * The LMT execution type maps to the while-connected time in force; other execution types keep
	 * the superclass choice.
	 */
	protected TimeInForce getTimeInForce( Order order )
	{
		if( ExecutionType.LMT.equals( order.getExecutionType() ) )
		{
			return QuickFixConstants.WHILE_CONNECTED_TIME_IN_FORCE;
		}
		else
		{
			return super.getTimeInForce( order );
		}
	}

	public Message replace( Order order, OrderUpdateDetails details )
	{
		OrderCancelReplaceRequest m = new OrderCancelReplaceRequest();

		m.setField( new Account( order.getAccountString() ) );
		m.setField( new OrigClOrdID( order.getUserReference() ) );
		m.setField( new ClOrdID( details.getUserRef() ) );

		setInstrumentFields( m, order.getTradable() );

		// A replace states the order's total quantity, so the filled amount is added back. For
		// example, 4 still wanted after 6 filled sends 10.
		m.setField( new OrderQty( details.getAmount() + order.getFillAmount() ) );
		m.setField( getPrice( order.getTradable(), details.getPrice() ) );
		m.setField( getSide( order ) );
		m.setField( getOrdType( order ) );
		m.setField( getTimeInForce( order ) );
		m.setField( getTransactTime( order ) );
		m.setField( rule80 );
		m.setField( getOpenClose( order ) );

		return m;
	}

	public Message cancel( Order order, OMSAccount account )
	{
		OrderCancelRequest m = new OrderCancelRequest();

		m.setField( new OrderID( order.getId() ) ); // TODO - is this needed?
		m.setField( new OrigClOrdID( order.getUserReference() ) );
		m.setField( new ClOrdID( account.getOrdersExecutor().getNextUserRef() ) );
		setInstrumentFields( m, order.getTradable() );
		// Quantity is the order amount plus the filled amount, counted the same way as in replace.
		m.setField( new OrderQty( order.getAmount() + order.getFillAmount() ) );
		m.setField( getSide( order ) );
		m.setField( getTransactTime( order ) );

		return m;
	}

	/**
	 * Shared by newOrder, replace and cancel so all three describe the instrument the same way.
	 * Multi-legs get a strategy security type, and options add the expiration day.
	 */
	private void setInstrumentFields( Message m, Tradable tradable )
	{
		setTradableType( tradable, m );

		if( tradable.isMultiLeg() )
		{
			m.setField( QuickFixConstants.STRATEGY_SECURITY_TYPE );
		}
		else if( tradable.isOption() )
		{
			Integer maturityDay = ( (StockOption) tradable ).getTradableIdentifier().getMonthSettings().getExpirationDate().getDate();
			m.setField( new MaturityDay( maturityDay.toString() ) );
		}

		m.setField( getSymbol( tradable ) );
	}

	/**
	 * Options and futures use the option or future symbol from the base asset's tmxExt, which must
	 * be an MXBaseAssetExtension. Multi-legs use the external code from their MXHSVTradableExt.
	 * Any other tradable gets null.
	 */
	protected Symbol getSymbol( Tradable tradable )
	{
		if( tradable.isOption() )
		{
			String baseSymbol = ( (MXBaseAssetExtension) ( (TABaseAsset) ( (StockOption) tradable ).getBaseAsset() ).tmxExt ).getOptionSymbol();
			return new Symbol( baseSymbol );
		}
		else if( tradable.isFuture() )
		{
			String baseSymbol = ( (MXBaseAssetExtension) ( (TABaseAsset) ( (Future) tradable ).getBaseAsset() ).tmxExt ).getFutureSymbol();
			return new Symbol( baseSymbol );
		}
		else if( tradable.isMultiLeg() )
		{
			return new Symbol( ( (MXHSVTradableExt) tradable.ext ).externalCode );
		}

		return null;
	}

	/**
	 * Open means the position and order direction have the same sign, e.g. long 5 and buying gives
	 * 'O', long 5 and selling gives 'C'; a flat position gives 'O'.
	 */
	private OpenClose getOpenClose( Order order )
	{
		if( order.getTradable().isMultiLeg() )
		{
			MultiLeg multiLeg = (MultiLeg) order.getTradable();

			Boolean[] open = new Boolean[multiLeg.getLegs().length];

			for( Future leg : multiLeg.getLegs() )
			{

				open[0] = leg.getPosition().getPositionValue() * multiLeg.getAction( 0 ).getMult() * order.getBuySell().getMult() > 0;
			}

			return new OpenClose( getOpenCloseCode( open ) );
		}
		else
		{
			boolean open = order.getTradable().getPosition().getPositionValue() * order.getBuySell().getMult() >= 0;
			return new OpenClose( open ? 'O' : 'C' ); // 'O' is for open and 'C' is for close
		}
	}

	private char getOpenCloseCode( Boolean[] open )
	{
		// TODO - treat the case of mixed open/close positions!!!!
		return 'O';
	}

	/**
	 * The digit count comes from Stuff.calcDigitsNum applied to the tick step at this price.
	 * BigDecimal.valueOf widens the float to a double first, so with 2 digits, 12.345f becomes
	 * 12.345000267028809 and rounds half up to 12.35. toPlainString keeps the tag 44 text free of
	 * exponent notation.
	 */
	private StringField getPrice( Tradable t, float price )
	{
		int digitsNum = Stuff.calcDigitsNum( t.getStep( price ) );
		return new StringField( 44, BigDecimal.valueOf( price ).setScale( digitsNum, BigDecimal.ROUND_HALF_UP ).toPlainString() );
	}

	public Message securityDefinitionRequest( String symbol, TradableType tradableType, String exchange )
	{
		SecurityDefinitionRequest m = new SecurityDefinitionRequest();
		m.setField( new SecurityRequestType( 3 ) );
		return m;
	}

	/**
	 * Returns a single request for the status of all orders. Its ID comes from the same counter as
	 * the quote request IDs, so the two kinds of ID share one sequence.
	 */
	public Collection<Message> getOpenOrders( OMSAccount omsAccount )
	{
		List<Message> messages = new ArrayList<Message>();
		OrderMassStatusRequest orderMassStatusRequest = new OrderMassStatusRequest(
				new MassStatusReqID( generateNextQuoteRequestID() ), new MassStatusReqType( MassStatusReqType.STATUS_FOR_ALL_ORDERS ) );

		messages.add( orderMassStatusRequest );
		return messages;
	}
}
