/*
 * Shared predicates and transformers over positions: filters for options, stocks, bonds, OTC
 * trades, head-company ownership and non-zero amounts, plus extractors for identifier, account,
 * bank, company, portfolio, amounts, dates, driver id, type and currency. The option and stock
 * filters, and both non-zero-amount filters, first require a non-null instrument before looking at
 * the identifier or amounts. The transformers handle missing data differently: some substitute an
 * empty string, null or a default currency, while others call through to the identifier or account
 * directly. The casting transformers throw ClassCastException for non-option positions, so
 * filtering with isOptionPosition first keeps them to positions they can handle.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.Account;
import com.dalrolio.capital.model.entity.Bank;
import com.dalrolio.capital.model.entity.Company;
import com.dalrolio.capital.model.entity.Instrument;
import com.dalrolio.capital.model.entity.InstrumentIdentifier;
import com.dalrolio.capital.model.entity.Portfolio;
import com.dalrolio.capital.model.entity.Position;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.TradablePosition;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OptionSign;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.valuetypes.StrikeMonthPair;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

abstract public class TradablePositionClosures {

	public static final Predicate<TradablePosition> isOptionPosition = new Predicate<TradablePosition>() {
		@Override
		public boolean evaluate(TradablePosition positio) {
			// A position with a null identifier fails instanceof and is not treated as an option,
			// even when it has an instrument.
			return (positio.getInstrument() != null && 
					positio.getInstrumentIdentifier() instanceof StockOptionTradableIdentifier);
		}
	};
	
	public static final Predicate<TradablePosition> isOtcPosition = new Predicate<TradablePosition>() {
		@Override
		public boolean evaluate(TradablePosition position) {
			return position.isOTC();
		}
	};
	
	public static final Predicate<TradablePosition> isStock= new Predicate<TradablePosition>() {
		@Override
		public boolean evaluate(TradablePosition position) {
			// Same shape as isOptionPosition, but the identifier must be a
			// StockTradableIdentifier.
			return position.getInstrument() != null && 
					position.getInstrumentIdentifier() instanceof StockTradableIdentifier;
		}
	};

	public static final Predicate<TradablePosition> isBond= new Predicate<TradablePosition>() {
		public boolean evaluate(TradablePosition position){
			return position.isBond();
		}
	};
	
	// True if the owner company or any of its ancestors is marked as a head company.
	public static final Predicate<TradablePosition> headCompanyPosition = new Predicate<TradablePosition>() {
		@Override
		public boolean evaluate(TradablePosition tradablePosition) {
			Account account = tradablePosition.getAccountInstance();
			Company c = account.getOwnerCompany();
			// Walks from the owner company up through getParent() until a head company is found or
			// the chain ends, so a null owner company gives false at once.
			while (c != null) {
				// The flag can be null, and comparing a null flag to true would unbox it and
				// throw, so null is skipped; for example, a child with a null flag and a parent
				// flagged true makes the loop move to the parent and return true.
				if (c.getHeadCompany() != null) {
					if (c.getHeadCompany() == true)
						return true;
				}
				c = c.getParent();
			}
			return false;
		}
	};
	
	public static final Transformer<TradablePosition, OptionSign> getOptionSign = new Transformer<TradablePosition, OptionSign>() {
		@Override
		public OptionSign transform(TradablePosition object) {
			// The net amount (start plus today's done amount) decides the sign: a positive amount is
			// Long, while zero or negative is Short.
			return (object.getFixedStartAmount() + object.getFixedAmountDoneToday()) > 0 ? OptionSign.Long : OptionSign.Short;
		}
	};
	
	public static final Transformer<TradablePosition, StockOptionTradableIdentifier> stockOptionTradableIdentifier = 
			new Transformer<TradablePosition, StockOptionTradableIdentifier>() {
		@Override
		public StockOptionTradableIdentifier transform(TradablePosition object) {
			// Unchecked cast: a stock, bond or other identifier throws ClassCastException here.
			return (StockOptionTradableIdentifier) object.getInstrumentIdentifier();
		}
	};
	
	public static final Transformer<TradablePosition, InstrumentIdentifier> instrumentIdentifier =
			new Transformer<TradablePosition, InstrumentIdentifier>() {
		@Override
		public InstrumentIdentifier transform(TradablePosition object) {
			return object.getInstrumentIdentifier();
		}
	};
	
	public static final Transformer<TradablePosition, String> getAccount = new Transformer<TradablePosition, String>() {
		@Override
		public String transform(TradablePosition object) {
			return object.getAccount();
		}
	};
	
	public static final Transformer<TradablePosition, Account> getAccountInstance = new Transformer<TradablePosition, Account>() {
		@Override
		public Account transform(TradablePosition object) {
			return object.getAccountInstance();
		}
	};
	
	public static final Transformer<TradablePosition, String> tradableName = new Transformer<TradablePosition, String>() {
		@Override
		public String transform(TradablePosition object) {
			// Calls getName() on the identifier directly, so the position must have one.
			return object.getInstrumentIdentifier().getName();
		}
	};

	public static final Transformer<TradablePosition, StrikeMonthPair> getStrikeMonth = new Transformer<TradablePosition, StrikeMonthPair>() {
		@Override
		public StrikeMonthPair transform(TradablePosition obj) {
			// Converts the option's stored month text through Month.fromString and pairs it with
			// the strike; both casts assume an option identifier.
			return new StrikeMonthPair(
					Month.fromString((((StockOptionTradableIdentifier) obj.getInstrumentIdentifier()).getMonthSettings().getMonth())),
					((StockOptionTradableIdentifier) obj.getInstrumentIdentifier()).getStrike());
		}
	};
	
	public static final Transformer<Position, BaseAsset> getBaseAsset = new Transformer<Position, BaseAsset>() {
		@Override
		public BaseAsset transform(Position object) {
			// Accepts any Position, not only tradable ones.
			InstrumentIdentifier id = object.getInstrumentIdentifier();
			  if (id instanceof StockOptionTradableIdentifier) {
			    return ((StockOptionTradableIdentifier)id).getBaseAsset();
			  } else {
			    // Non-option positions map to null, so callers grouping by base asset get a null
			    // key for them.
			    return null;
			  }
		}
		
	};
	
	public static final Transformer<TradablePosition, String> positionPortfolioName = new Transformer<TradablePosition, String>() {
		@Override
		public String transform(TradablePosition object) {
			// Empty string is the default when there is no holding portfolio or it has no name;
			// the account itself is used without a null check here.
			String portfolioName = "";
			Portfolio port = object.getAccountInstance().getHoldingPortfolio();
			if (port != null && port.getName() != null)
				portfolioName = port.getName();
			return portfolioName;
		}
	};

	public static final Transformer<TradablePosition, Portfolio> portfolio = new Transformer<TradablePosition, Portfolio>() {
		@Override
		public Portfolio transform(TradablePosition object) {
			Account acc = object.getAccountInstance();
			// A missing account gives a null portfolio, unlike positionPortfolioName, which calls
			// through to the account directly.
			return acc != null ? acc.getHoldingPortfolio() : null;
		}
	};
	
	public static final Transformer<TradablePosition, String> tradableId = new Transformer<TradablePosition, String>() {
		@Override
		public String transform(TradablePosition object) {
			return object.getInstrumentIdentifier().getId();
		}
	};
	
	public static final Transformer<TradablePosition, Bank> bank = new Transformer<TradablePosition, Bank>() {
		@Override
		public Bank transform(TradablePosition object) {
			return object.getAccountInstance().getBank();
		}
	};
	
	public static final Transformer<TradablePosition, String> bankName = new Transformer<TradablePosition, String>() {
		@Override
		public String transform(TradablePosition object) {
			Bank bank = object.getAccountInstance().getBank();
			// A missing bank maps to an empty name.
			return (bank != null ? bank.getName() : "");
		}
	};
	
	public static final Transformer<TradablePosition, String> companyName = new Transformer<TradablePosition, String>() {
		@Override
		public String transform(TradablePosition object) {
			Company company = object.getAccountInstance().getOwnerCompany();
			// A missing owner company maps to an empty name.
			return (company != null ? company.getName() : "");
		}
	};
	
	public static final Transformer<TradablePosition, Double> startAmount = new Transformer<TradablePosition, Double>() {
		@Override
		public Double transform(TradablePosition object) {
			// The start amount is autoboxed into a Double.
			return object.getFixedStartAmount();
		}
	};
	
	public static final Predicate<TradablePosition> notEmptyAmounts = new Predicate<TradablePosition>() {
		@Override
		public boolean evaluate(TradablePosition object) {
			// The position counts as non-empty if any of the three amounts is non-zero; for
			// example, start 0, done today 0 and activity 5 passes, while all three at 0 fails.
			return (object.getInstrument() != null &&
					(object.getFixedStartAmount() != 0 ||
					object.getFixedAmountDoneToday() != 0 ||
					object.getFixedActivitySum() != 0));
		}
	};
	
	public static final Predicate<TradablePosition> notEmptyStartAmounts = new Predicate<TradablePosition>() {
		@Override
		public boolean evaluate(TradablePosition object) {
			// Only the start amount counts, so a position with start 0 fails even if it traded
			// today.
			return (object.getInstrument() != null &&
					object.getFixedStartAmount() != 0);
		}
	};
	
	public static final Predicate<Position> isTradablePosition = new Predicate<Position>() {
		public boolean evaluate(Position position) {
			// Defined on Position, so it can filter general positions; a null instrument gives
			// false.
			return (position.getInstrument() != null &&
					position.getInstrument().isTradable());  
		};
	};
	
	public static final Transformer<TradablePosition, Instrument> getInstrument = new Transformer<TradablePosition, Instrument>() {
		@Override
		public Instrument transform(TradablePosition object) {
			return object.getInstrument();
		}
	};

	public static final Transformer<TradablePosition, Date> getLastUpdateDate = new Transformer<TradablePosition, Date>() {
		@Override
		public Date transform(TradablePosition object) {
			return object.getLastUpdate();
		}
	};
	
	public static final Transformer<TradablePosition, Integer> getDriverId = new Transformer<TradablePosition, Integer>() {
		@Override
		public Integer transform(TradablePosition object) {
			// The driver id is boxed into an Integer.
			return object.getDriverId();
		}
	};

	public static final Transformer<TradablePosition, TradableType> getTradableType = new Transformer<TradablePosition, TradableType>() {
		@Override
		public TradableType transform(TradablePosition object) {
			// Reads the type from the identifier, not from the instrument.
			return object.getInstrumentIdentifier().getTradableType();
		}
	};
	
	public static final Transformer<TradablePosition, Currency> currency = new Transformer<TradablePosition, Currency>() {
		@Override
		public Currency transform(TradablePosition object) {
			// Instrument is dereferenced directly, so positions without one throw here.
			Currency currency = object.getInstrument().getCurrencyEnum();
			// A null currency falls back to Currency.NIS.
			return currency != null ? currency : Currency.NIS;
		}
	};
	
	public static Transformer<List<TradablePosition>, Iterator<TradablePosition>> fromList = new Transformer<List<TradablePosition>, Iterator<TradablePosition>>() {
		public Iterator<TradablePosition> transform(List<TradablePosition> tradablePositions) {
			// Returns the list's own iterator, so no copy is made.
			return tradablePositions.iterator();
		}
	};
	
}
