/*
 * Writes a CSV row to an appended file each time a tradable's book changes within its top levels
 * or a ticker event arrives. registerFeedHandler attaches a bid/ask listener whose full-book
 * callbacks go through applyChanges and commitTradable, while tickerChanged produces deal rows.
 * Both paths update a per-tradable Line snapshot held in lastLines and queue its text onto a
 * single-thread executor. Rows are queued only while file is set, so start has to open the writer
 * first, and end drains the queue before flushing and closing.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.modules.api.context.NewOptionModuleContext;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class RecordingsCSVWriter extends ModuleImpl <Tradable, NewOptionModuleContext>{

	private static final Logger log = Logger.getLogger(RecordingsCSVWriter.class);

	private File file = null;
	/**
	 * Number of book levels per side written in each row and compared when deciding whether a
	 * change earns a row.
	 */
	private static final int csvLayers = GlobalProperties.getInstance().getCsvLayers();
	/**
	 * When false, no book listener is attached, so rows come only from ticker events.
	 */
	private static final boolean saveTC = GlobalProperties.getInstance().shouldCSVSaveTradableChange();

	private final Map<Tradable,Line> lastLines;
	/**
	 * Separates every field of a row; it is also the lock object for lazy creation in getInstance.
	 */
	private static final String DELIM = ", \t ";
	private BufferedWriter fileWriter;
	private Set<FeedHandler> registeredFeedHandlers = new HashSet<FeedHandler>();

	/**
	 * A single thread, so rows reach the file in the order they were queued.
	 */
	private final ExecutorService writeToFileExecutor = Executors.newFixedThreadPool(1);

	private static RecordingsCSVWriter instance = null;
	public static RecordingsCSVWriter getInstance() {
		if (instance == null) {
			synchronized (DELIM){
				if (instance == null){
					instance = new RecordingsCSVWriter();
					log.info("Created RecordingsCSVWriter instance");
				}
			}
		}
		return instance;
	}

	private RecordingsCSVWriter() {
		lastLines = new HashMap<Tradable,Line>();
	}

	public void registerFeedHandler(FeedHandler feedHandler){
		// The set makes repeated registration of the same handler attach only one listener.
		if (false == registeredFeedHandlers.contains(feedHandler)) {
			registeredFeedHandlers.add(feedHandler);
			if (saveTC) {			
				feedHandler.registerLast(new RawBidAskChangeListener() {

					// The per-level overloads are left empty; rows are built only from the
					// full-book callbacks below.
					@Override public void bidChanged(Tradable tradable, BarakTimestamp timeStamp,
							QuoteAction qAction, int layer, float price, int amountDelta, int newAmount, boolean tickerDriven,  NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {}

					@Override public void askChanged(Tradable tradable, BarakTimestamp timeStamp,
							QuoteAction qAction, int layer, float price, int amountDelta, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {}

					@Override
					public void bidChanged(Tradable tradable, BarakTimestamp timeStamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {
						applyChanges(tradable, timeStamp, newQuotes, BidAsk.bid);
					}

					@Override
					public void askChanged(Tradable tradable, BarakTimestamp timeStamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {
						applyChanges(tradable, timeStamp, newQuotes, BidAsk.ask);
					}
				});
			}

		}
	}
	public void start(File file){
		// A null file or the file object already in use is ignored; a different file gets a new
		// writer that appends to its existing contents.
		if (file != null && file != this.file){
			this.file = file;
			try {
				this.fileWriter = new BufferedWriter(new FileWriter(file, true) // append to file, 800k char buffer
						, 819200);
			} catch (IOException e) {
				PlatformUIUtils.reportErrorMsg("Could not start recording CSV writer", e);
			}
		}
	}
	public void end(){
		// Cleared first so applyChanges and tickerChanged stop queuing rows while the queue
		// drains.
		this.file = null;
		if (this.fileWriter != null){
			try {
				// waits for the rows already queued on the writer thread
				writeToFileExecutor.submit(() -> null).get();
				this.fileWriter.flush();
				this.fileWriter.close();
			} catch (IOException | InterruptedException | java.util.concurrent.ExecutionException e) {
				PlatformUIUtils.reportErrorMsg("Could not stop recording CSV writer", e);
			}
		}
		// Cleared even when closing failed, so appendToCSV queues nothing until start opens a
		// writer again.
		this.fileWriter = null;
	}
	private void applyChanges(final Tradable tradable,final BarakTimestamp timeStamp,final NativeQuote[] newQuotes,final BidAsk bid)
	{
		// Read once into a local so the check uses a single value even if end clears the field
		// meanwhile.
		final File fileToUse = file;
		if (fileToUse != null){
			if (false == lastLines.containsKey(tradable)){
				lastLines.put(tradable, new Line(tradable));
			}
			if (isValidQuotes(tradable,newQuotes)) {
				commitTradable(tradable, timeStamp, newQuotes,bid);
			}
		}
	}

	private void commitTradable(Tradable tradable, BarakTimestamp timeStamp,
			NativeQuote[] newQuotes, BidAsk bidAsk) {
		Line lastLine = lastLines.get(tradable);
		// The stored side holds the previous state, because Line copies amounts and prices into
		// its own quote objects instead of keeping the caller's arrays.
		final NativeQuote[] oldQuotes = (bidAsk.equals(BidAsk.bid) ? lastLine.getBids() : lastLine.getAsks());
		if (isRelevantChange(oldQuotes,newQuotes)){
			lastLine.setTime(timeStamp);
			if (bidAsk.equals(BidAsk.bid)){
				lastLine.setBids(newQuotes);
				// Implied values are read from the tradable at this moment, not from the quote
				// arrays.
				lastLine.impliedBidChanged(tradable.getImpliedBidAmount(),tradable.getImpliedBid());
			} else if (bidAsk.equals(BidAsk.ask)){
				lastLine.setAsks(newQuotes);
				lastLine.impliedAskChanged(tradable.getImpliedAskAmount(),tradable.getImpliedAsk());
			}
			appendLineToCSV(lastLine);
		}
	}

	/**
	 * Once active, a line stays active. Example: a first bid update whose level 0 amount is 0
	 * returns false and writes nothing; a later one with amount 5 activates the line, and every
	 * update after it qualifies.
	 */
	private boolean isValidQuotes(final Tradable tradable, final NativeQuote[] newQuotes)
	{
		if (lastLines.get(tradable).isActive()) {
			return true;
		}
		if (newQuotes[0].amount > 0){ // starting writing only after first valid bid!  (for avoiding nulls in bid level 0)
			lastLines.get(tradable).setActive();
		}
		return lastLines.get(tradable).isActive();
	}

	/**
	 * Example with csvLayers 3: an old side of depth 5 and a new side of depth 2 compare only
	 * levels 0 and 1. Equality rests on NativeQuote.equals.
	 */
	private boolean isRelevantChange(final NativeQuote[] oldQuotes, final NativeQuote[] newQuotes)
	{
		// Compares only the levels that both arrays have, up to csvLayers.
		for (int i=0;i<csvLayers && i<oldQuotes.length && i<newQuotes.length;i++){
			if (!oldQuotes[i].equals(newQuotes[i])) {
				return true; // relevant
			}
		}
		return false; // not relevant
	}

	@Override public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
		final File fileToUse = file;
		if (fileToUse != null){
			Tradable tradable = ticker.getTradable();
			// A line first created here is active at once only when no book listener exists; with
			// book rows enabled, it waits for a valid level 0 quote.
			if (false == lastLines.containsKey(tradable)){
				Line line = new Line(tradable);
				if (saveTC == false){
					line.setActive();
				}
				lastLines.put(tradable, line);
			}
			Line lastLine = lastLines.get(tradable);
			lastLine.tickerChanged(ticker);
			// Deal rows are written even for an inactive line, unlike book rows.
			appendDealLineToCSV(lastLine);
		}
	}


	private void appendDealLineToCSV(final Line line)
	{
		appendToCSV(line,true);
	}

	private void appendLineToCSV(final Line line)
	{
		if (line.isActive()){
			appendToCSV(line,false);
		}
	}
	private void appendToCSV(final Line line, boolean isDeal)
	{
		if (fileWriter != null){
			// The text is built on the calling thread so the row shows the Line as it is now, not
			// after later updates mutate it. The trailing flag is 1 for a deal row and 0 for a
			// book change.
			final String msg = line.toString() + DELIM + ((isDeal ? 1 : 0 )+"\n");
			writeToFileExecutor.submit(new Callable<Object>(){
				@Override public Object call() throws Exception {
					try {
						// Errors are logged and swallowed so one failed write does not stop later
						// rows.
						fileWriter.append(msg);
					} catch (Exception e) {
						log.error("Could not write line to csv", e);
					}
					return true;
				}
			});
		}
	}

	/**
	 * Snapshot of the last row written for one tradable: time, book levels, implied quotes, last
	 * deal and aggressor side.
	 */
	private static class Line{
		private Tradable tradable;
		private Long time;
		private NativeQuote[] bids;
		private NativeQuote[] asks;
		private NativeQuote impBid;
		private NativeQuote impAsk;
		private int qLast;
		private float lastPrice;
		private BuySell aggSide;
		private boolean active;

		public Line(Tradable tradable){
			this.tradable = tradable;
			// Levels are preallocated to market depth so setBids and setAsks overwrite them in
			// place.
			int depth = tradable.getMarketDepth();
			bids = new NativeQuote[depth];
			asks = new NativeQuote[depth];
			for (int i=0;i<depth;i++){
				bids[i] = new NativeQuote();
				asks[i] = new NativeQuote();
			}
			impBid = new NativeQuote();
			impAsk = new NativeQuote();
			active = false;
		}
		public Tradable getTradable() {
			return tradable;
		}
		public Long getTime() {
			return time;
		}
		public NativeQuote[] getBids() {
			return bids;
		}
		public NativeQuote[] getAsks() {
			return asks;
		}
		public boolean isActive() {
			return active;
		}
		public void setActive() {
			this.active = true;
		}
		public void setTime(BarakTimestamp timeStamp) {
			setTime(timeStamp.millis);
		}
		private void setTime(long millis) {
			this.time = millis;
		}
		public void setBids(NativeQuote[] newBids) {
			// Copies field by field into the preallocated quotes; levels beyond the length of
			// newBids keep their previous values.
			int i=0;
			for (NativeQuote quote : newBids){
				bids[i].amount = quote.amount;
				bids[i++].price = quote.price;
			}
		}
		public void setAsks(NativeQuote[] newAsks) {
			int i=0;
			for (NativeQuote quote : newAsks){
				asks[i].amount = quote.amount;
				asks[i++].price = quote.price;
			}
		}
		public void impliedBidChanged(int impliedBidAmount, Float impliedBid) {
			impBid.amount = impliedBidAmount;
			// null when the tradable has no implied price
			impBid.price = impliedBid == null ? 0 : impliedBid;
		}

		public void impliedAskChanged(int impliedAskAmount, Float impliedAsk) {
			impAsk.amount = impliedAskAmount;
			// null when the tradable has no implied price
			impAsk.price = impliedAsk == null ? 0 : impliedAsk;
		}

		public void tickerChanged(Ticker ticker) {
			setTime(ticker.getTimeInMillis());
			lastPrice = ticker.getTradable().getLastDealPrice();
			qLast = ticker.getTradable().getLastDealVolume();
			aggSide = ticker.aggSide;
		}

		@Override public String toString() 
		{
			if (asks == null || bids == null || impAsk == null || impBid == null){
				return null;
			}
			// Each of the csvLayers levels writes bid amount, bid price, ask price and ask amount.
			// A side shorter than csvLayers is padded with zeros: depth 1 with csvLayers 2 pads
			// level 1 with 0, 0.0, 0.0, 0.
			String layersStr = "";
			for (int i=0; i<csvLayers; i++){
				/*
				 * write bid level
				 */
				if (i < bids.length){
					layersStr += bids[i].amount + DELIM + bids[i].price + DELIM;
				} else {
					layersStr += "0"+ DELIM+ "0.0"+ DELIM;
				}
				/*
				 * write ask level
				 */
				if (i < asks.length){
					layersStr += asks[i].price + DELIM + asks[i].amount + DELIM;
				} else {
					layersStr += "0.0"+DELIM+"0"+DELIM;
				}
			}
			// The row starts with the display name and the time, first as a GMT date-time and then
			// as raw millis. It ends with last quantity, last price, aggressor side, and that
			// side's sign: 1 for buy, -1 for sell, 0 when none.
			return this.tradable.getNameForDisplay() + DELIM + new DateTime(time, DateTimeZone.forID("GMT"))
					+ DELIM + time	+ DELIM
					+ layersStr
					+ impBid.amount + DELIM + impBid.price + DELIM // bid is written amount first, ask is written price first
					+ impAsk.price + DELIM + impAsk.amount + DELIM 
					+ qLast + DELIM + lastPrice + DELIM + aggSide 
					+ DELIM + (aggSide!=null ? (aggSide.isBuy() ? "1" : "-1") : "0") ;
		}
	}

	@Override
	public Set<TradableGroup> createTradableGroups() {
		// Returns an empty set, so the module defines no tradable groups of its own.
		return new HashSet<TradableGroup>();
	}

	@Override
	public boolean isInterested(Tradable tradable) {
		// Accepts every tradable and rejects deals, orders and positions.
		return true;
	}
	@Override
	public boolean isInterested(Deal deal) {
		return false;
	}
	@Override
	public boolean isInterested(Order order) {
		return false;
	}
	@Override
	public boolean isInterested(Position position) {
		return false;
	}
	@Override
	public void connected() {
		
	}

}
