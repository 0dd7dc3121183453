/*
 * Maps BME trade type codes to enum constants, each with a flag saying whether the trade should be
 * used. Only the nine codes 0x0000 to 0x0008, which are the automatic trades, have useTrade true;
 * every other constant has false. The codes fall into two runs, 0x0022 to 0x0040 (34 to 64) and
 * 0x03E9 to 0x0406 (1001 to 1030), and none repeats. Lookup goes through the static tradeTypes
 * map, filled once when the class is initialized: tradeTypes.get(0x22) gives BlockTrade with
 * useTrade false. A code not listed gives null from Map.get, so callers must handle a missing
 * entry.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.bme;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDBMETradeType implements IDTradeType {

    AutomaticTrade(0x0000, true),
    /**
     * The extra leading zeros in literals such as 0x00001 do not change the value; this is 1.
     */
    AutomaticTradeComesFromTheContinuousTrading(0x00001, true),
    AutomaticTradeComesFromAnOpeningAuction(0x00002, true),
    AutomaticTradeComesFromAnClosingAuction(0x00003, true),
    AutomaticTradeComesFromVolatilityAuction(0x00004, true),
    AutomaticTradeComesFromManualAuction(0x00005, true),
    AutomaticTradeComesFromAnOpeningAuctionExtended(0x00006, true),
    AutomaticTradeComesFromAnClosingAuctionExtended(0x00007, true),
    AutomaticTradeComesFromATradingPeriodAtClosingPrice(0x00008, true),
    BlockTrade(0x00022, false),
    CommunicatedApplication(0x00023, false),
    AuthorizedApplicationVolume(0x00024, false),
    AuthorizedApplicationCorporateInterest(0x00025, false),
    AuthorizedApplicationExecutionOfContracts(0x00026, false),
    AuthorizedApplicationOther(0x00027, false),
    ApplicationToCaterForLinkedPosition(0x00028, false),
    Validation(0x00029, false),
    AuthorizedValidationVolume(0x0002A, false),
    AuthorizedValidationCorporateInterest(0x0002B, false),
    AuthorizedValidationExecutionOfContracts(0x0002C, false),
    AuthorizedValidationOther(0x0002D, false),
    TransactionBetweenMembersCommunicated(0x0002E, false),
    TransactionBetweenMembersVolume(0x0002F, false),
    TransactionBetweenMembersCorporateInterest(0x00030, false),
    TransactionBetweenMembersExecutionOfContracts(0x00031, false),
    TransactionBetweenMembersOther(0x00032, false),
    TransactionOfExerciseOptions(0x00033, false),
    AgreedBlockTradingMarketTransaction(0x00034, false),
    BlockTradingTransactionByPrice(0x00035, false),
    PublicShareOfferBidTypeTransaction(0x00036, false),
    PublicShareOfferAskTypeTransaction(0x00037, false),
    PublicShareOfferTypeTransaction(0x00038, false),
    SpecialTradesDeltaTypes(0x00039, false),
    NetAssetValueSpecialTrade(0x0003A, false),
    NetAssetValueSpecialTradeForSicavsD2(0x0003B, false),
    NetAssetValueSpecialTradeForSicavsD3(0x0003C, false),
    VWAPSpecialTrade(0x0003D, false),
    SellOut(0x0003E, false),
    SqueezeOut(0x0003F, false),
    EVTransaction(0x00040, false),

    CommunicatedApplication2(0x003E9, false),
    AuthorizedApplicationVolume2(0x003EA, false),
    AuthorizedApplicationCorporateInterest3(0x003EB, false),
    AuthorizedApplicationExecutionOfContracts2(0x003EC, false),
    AuthorizedApplicationOther2(0x003ED, false),
    Validation2(0x003EE, false),
    AuthorizedValidationVolume2(0x003EF, false),
    AuthorizedValidationCorporateInterest2(0x003F0, false),
    /**
     * Hex digits are case-insensitive, so 0x003f1 is 1009, the next code after 0x003F0.
     */
    AuthorizedValidationExecutionOfContracts2(0x003f1, false),
    AuthorizedValidationOther2(0x003F2, false),
    TransactionBetweenMembersCommunicated2(0x003F3, false),
    TransactionBetweenMembersAuthorized(0x003F4, false),
    TransactionBetweenMembersVolume2(0x003F5, false),
    TransactionBetweenMembersCorporateInterest2(0x003F6, false),
    TransactionBetweenMembersExecutionOfContracts2(0x003F7, false),
    TransactionBetweenMembersOther2(0x003F8, false),
    ApplicationToCaterForLinkedPosition2(0x003F9, false),
    TransactionToCaterForLinkedPosition(0x003FA, false),
    TransactionOfExerciseOptions2(0x003FB, false),
    AgreedBlockTradingMarketTransaction2(0x003FC, false),
    PublicShareOfferBidTypeTransaction2(0x003FD, false),
    PublicShareOfferAskTypeTransaction2(0x003FE, false),
    PublicShareOfferTypeTransaction2(0x003FF, false),
    SpecialTradesDeltaTypes2(0x00400, false),
    VWAPSpecialTrade2(0x00401, false),
    ForcedBuying(0x00402, false),
    ForcedSelling(0x00403, false),
    NetAssetValueSpecialTradeD1(0x00404, false),
    NetAssetValueSpecialTradeD2(0x00405, false),
    NetAssetValueSpecialTradeD3(0x00406, false);

    public final int id;
    public final boolean useTrade;
    /**
     * Declared above the static block so the map exists before the loop fills it; moved below it,
     * the initializer would run later and the loop would throw NullPointerException. The map is
     * public, static and not final, so anything can add to it or replace it.
     */
    public static Map<Integer, IDBMETradeType> tradeTypes = new HashMap<>();

    static {
        for (IDBMETradeType idlseTradeType : IDBMETradeType.values()) {
            // The int id is autoboxed to an Integer key; because every id is different, each
            // constant gets its own entry and the map ends with one entry per constant.
            tradeTypes.put(idlseTradeType.id, idlseTradeType);
        }
    }

    @Override
    public boolean isUseTrade() {
        return useTrade;
    }

    IDBMETradeType(int a_id, boolean a_useTrade) {
        id = a_id;
        useTrade = a_useTrade;
    }
}
