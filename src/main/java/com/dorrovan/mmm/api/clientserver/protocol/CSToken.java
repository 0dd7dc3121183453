/*
 * Maps numeric protocol key ids to named tokens and back. toString gives the id as text, and
 * translate looks an id up in a table built once when the enum is loaded.
 */
package com.dorrovan.mmm.api.clientserver.protocol;

public enum CSToken {
   
   Username(5028),
   Password(5029),
   QueryCommand(5022),
   QueryTag(5026),
   QueryStatus(5001),
   Topic(5023),
   ModuleStatus(2001),
   GuardManagerStatus(2010),
   GuardManagerGWStatus(2011),
   Symbol(5),
   OrderID(3001),
   OrderAction(3002),
   OrderAmount(3003),
   OrderOriginalAmount(3004),
   OrderFillAmount(3005),
   OrderPrice(3006),
   OrderAvgFillPrice(3007),
   OrderStatus(3008),
   OrderAccount(3009),
   OrderType(3010),
   OrderExecutionType(3011),
   OrderUserReference(3012),
   PlatformMsgSeverity(4001),
   PlatformMsg(4002),
   
   PropertyChangeCategory(6001),
   PropertyChangePath(6002),
   PropertyChangeValue(6003),
   PropertyChangeType(6004),
   
   MTFTrendTrade(7001),
   
   LTOrderApprovedDiff(7011),
   LTInsideBookDiff(7012),
   
   BHRFutureBasketBalance(8001),
   BHRMonthIndex(8002),
   BHRPricePercent(8003),
   BHROrderType(8004),
   
   ;

   
   /**
    * Ids must be unique and lie between 0 and 9999; with a duplicate, translate returns the
    * constant declared later, and an id of 10000 or more fails class initialisation.
    */
   public final int id;
   
   private CSToken(int id) {
      this.id = id;
   }
   
   @Override
   public String toString() {
      return String.valueOf(id);
   }

   private final static CSToken[] tokenMappings;
   static {
      tokenMappings = new CSToken[10000];
      final int numTokenMappings = tokenMappings.length;
      for (int i = 0; i < numTokenMappings; i++) {
         tokenMappings[i] = null;
      }
      
      for ( CSToken token : values() )
         tokenMappings[token.id] = token;
      
   }
   
   /**
    * Returns null for ids outside the table or without a constant; for example, 3008 gives
    * OrderStatus, 6 gives null and 10000 gives null.
    */
   public static CSToken translate(int token) {
      if ( token < 0 || token >= tokenMappings.length )
         return null;
      
      return tokenMappings[token];
   }

}
