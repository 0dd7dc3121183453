/*
 * Maps numeric EOBI template ids to enum constants, each constant carrying its ids through a
 * varargs constructor. A static initializer builds one shared lookup map from every constant's
 * ids, and translate turns a received template id into its constant, giving null for ids with no
 * entry.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.messages;

import java.util.HashMap;
import java.util.Map;

public enum EOBIMessageTypes
{
	PacketHeader (13004),
	HeartBeat (13001),
	OrderAdd (13100),
	TopOfBook (13504),
	OrderModify (13101),
	OrderModifySamePriority (13106),
	OrderDelete (13102),
	
	OrderMassDelete (13103),
	PartialOrderExecution (13105),
	FullOrderExecution (13104),
	AuctionBestBid(13500),
	AuctionClearingPrice(13501),
	ExecutionSummary(13202),
	QuoteRequest(13503),
	CrossRequest(13502),
	TradeReport(13201),
	TradeReversal(13200),
	ProductStateChange(13300),
	InstrumentStateChange(13301),
	AddComplexInstrument(13400),
	ProductSummary (13600),
	SnapshotOrder (13602),
	InstrumentSummary(13601),
	
	 UnknownTestMessage(1); // test message with id 1

	
	 private Integer[] ids;
	
	/**
	 * Varargs lets a constant take several ids; every constant here passes exactly one.
	 */
	EOBIMessageTypes  (Integer... keys) {		// => "..." -> Variable-length parameters
		this.ids = keys;
	}
	
	/**
     *  maps integer keys to the corresponding enum entries (maps keys to the corresponding entries.)
     */
    private final static Map<Integer, EOBIMessageTypes> mappingsByKey = new HashMap<>();
    static {
        // Runs once at class load, after all constants exist; if two constants shared an id, the
        // later one in declaration order would win.
        for (EOBIMessageTypes type : EOBIMessageTypes.values()) {
            for (Integer key : type.ids) {
                mappingsByKey.put(key, type);
            }
        }
    }

    
    public static EOBIMessageTypes translate(int key) {
       try
       {
    	// The int is boxed to Integer for the lookup; an id with no entry, such as 9999, yields
    	// null from HashMap.get.
    	return (mappingsByKey.get(key));
       }
       catch (Exception ex)
       {
    	   return(null);
       }
    }
    
    public static EOBIMessageTypes getByType(char type) {
    	return (mappingsByKey.containsKey(type)? mappingsByKey.get(type) : null);
    }

   
}
