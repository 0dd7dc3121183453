/*
 * Maps the JSE feed's numeric instrument status codes onto enum constants, each holding its own
 * code and a TradingPhase. At class load the static block stores every constant at the array slot
 * given by its code, so each code is written only once, in the constructor call. translate reads
 * that array and turns any failure, such as an out-of-range code, into null.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.jse;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

//From the Interactive API
public enum IDJseInstrumentStatus implements IDInstrumentStatus
  {
      Trading(0,TradingPhase.Normal),
      OpeningAuctionCall(1, TradingPhase.BeforePreTrade),
      PostClose(2, TradingPhase.TradingBreak),
      Closed(3, TradingPhase.Closed),
      ClosingAuctionCall(4, TradingPhase.Closing),
      /**
       * No phase is given here, so getTradingPhase returns null for this status, as it also does
       * for Suspended.
       */
      VolatilityAuctionCall(5, null),
      ReOpeningAuctionCall(6, TradingPhase.Auction),
      Pause(12, TradingPhase.TradingBreak),
      FuturesCloseOut(16, TradingPhase.Closing),
      IntradDayAuctionCall(21, TradingPhase.Auction),
    EndOfPostClose(24, TradingPhase.Auction),
    PreTrading(25, TradingPhase.PreTrade),
    Suspended(99, null),
    Inactive(100, TradingPhase.Closed),
    Halted(108, TradingPhase.TradingBreak);
    
      public final int index;
      public final TradingPhase tradingPhase;
      
  	  public TradingPhase getTradingPhase() {
  		return tradingPhase;
  	  }
  	  
  	  public String getName(){
  		return name();
  	  }

	
      IDJseInstrumentStatus(int index, TradingPhase tradingPhase)
      {
          this.index = index;
          this.tradingPhase = tradingPhase;
      }
      
      /**
       * Sized 110 so that the largest code, 108, fits. A new constant with a code of 110 or more
       * would throw during class initialisation.
       */
      private static final IDJseInstrumentStatus[] mappings;
      static
      {
          mappings = new IDJseInstrumentStatus[110];
          for(int i = 0; i < mappings.length; i++)
              mappings[i] = null;
  
          IDJseInstrumentStatus statuses[] = values();
          // If two constants shared a code, the one declared later would overwrite the earlier
          // one's slot.
          for(IDJseInstrumentStatus status : statuses)
              mappings[status.index] = status;
      }
  
      /**
       * Example: translate(12) returns Pause, and translate(7) returns null because no constant
       * has code 7. translate(200) or translate(-1) also returns null, because the catch turns the
       * ArrayIndexOutOfBoundsException into null.
       */
      public static IDJseInstrumentStatus translate(int index)
      {
          try
          {
              return mappings[index];
          }
          catch(Exception exception)
          {
              return null;
          }
      }
}
