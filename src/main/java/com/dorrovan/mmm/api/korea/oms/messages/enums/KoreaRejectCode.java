/*
 * Translates exchange reject codes, carried as strings, into readable English messages. A single
 * static map is filled once, during class initialization, by a helper that the static block calls.
 * The one public method then looks codes up in that map. Lookups never return null: a code with no
 * entry yields a message that repeats the code after a fixed prefix. The map is private and is
 * written only inside the helper, so its contents stay as loaded after initialization.
 */
package com.dorrovan.mmm.api.korea.oms.messages.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and keeps no per-instance state, so callers use it through the class
 * name; creating an instance adds no behavior.
 */
public class KoreaRejectCode {

    /**
     * Keys are the exact code strings, mostly four characters such as "0101" or "E001", and values
     * are the messages. The map is assigned by createCodesMap rather than at declaration, so the
     * field is null until the static block has run; the JVM finishes that block before getCode can
     * be invoked.
     */
    private static Map<String, String> rejectCodes;

    static {
        // Runs once, when the class is first initialized. Because this block is the only caller of
        // createCodesMap, the map is built once and never rebuilt.
        createCodesMap();
    }

    /**
     * Replaces whatever map the field held with a newly filled one, so calling it again would only
     * rebuild identical content. Insertion order carries no meaning because HashMap does not
     * preserve it, so the C000 and E000 entries listed after E011 behave the same as they would
     * anywhere else in the list.
     */
    private static void createCodesMap(){
        // A plain HashMap with default capacity. It resizes as the entries below are added, which
        // costs time only while the class loads.
        rejectCodes = new HashMap<>();
        // Numeric keys keep their leading zero. A caller that parsed the code to an integer and
        // formatted it back as "101" would not match "0101" and would fall through to the unknown
        // message. Entries in this 01 group cover session timing and field format errors.
        rejectCodes.put("0101", "Before the opening of submission of quote");
        rejectCodes.put("0102", "After the trading hours");
        rejectCodes.put("0103", "The submission of quote temporarily suspended");
        rejectCodes.put("0104", "The submission of quote temporarily suspended on specific product");
        rejectCodes.put("0105", "Order price format error");
        rejectCodes.put("0106", "Format error on market marker order type number");
        rejectCodes.put("0107", "Format error on negotiation number(used only in block trading)");
        rejectCodes.put("0108", "Format error on specific negotiation number(used only in block trading)");
        rejectCodes.put("0109", "Order quantity format error");
        rejectCodes.put("0110", "Invalid circuit on order acknowledgement");
        rejectCodes.put("0111", "Cancellation of order after regular market hours");
        rejectCodes.put("0112", "invalid order ID format");
        rejectCodes.put("0113", "Invalid securities price format");
        // The 02 group covers identifiers such as product, side, account, date and order number.
        // Numbers within a group are not contiguous: "0210" has no entry, so getCode("0210")
        // returns "Unknown reject code: 0210".
        rejectCodes.put("0201", "Invalid product code");
        rejectCodes.put("0202", "Input error of classifying BUY/SELL");
        rejectCodes.put("0203", "Invalid Account Number");
        rejectCodes.put("0204", "Invalid Date");
        rejectCodes.put("0205", "Order Media Type Code Error");
        rejectCodes.put("0206", "Invalid Order no.");
        rejectCodes.put("0207", "Duplication of Order ID.");
        rejectCodes.put("0208", "Invalid Regular OFF-hours session type code");
        rejectCodes.put("0209", "Transaction code error");
        rejectCodes.put("0211", "Error on Trust Company Number");
        rejectCodes.put("0212", "Error on Substitute Stock Certificate Account Number");
        // The 03 group covers price range and tick units, and the 04 group below covers quote
        // quantity.
        rejectCodes.put("0301", "Out of normal quote range");
        rejectCodes.put("0302", "Invalid quote price");
        rejectCodes.put("0303", "Invalid quote price unit");
        rejectCodes.put("0304", "Invalid securities price");
        rejectCodes.put("0305", "Invalid securities price unit");
        rejectCodes.put("0401", "Exceeded quantity limit of quotation");
        rejectCodes.put("0402", "Invalid quote quantity");
        // The 05 group covers product or market suspension and restrictions during auction
        // sessions.
        rejectCodes.put("0501", "Suspended Product");
        rejectCodes.put("0502", "Market is temporarily suspended");
        rejectCodes.put("0503", "Input not allowed after closing of the final trading date");
        rejectCodes.put("0504", "Amendment & Cancellation of quotation are not allowed from 1min. Prior to the closing of single auction session");
        rejectCodes.put("0505", "Activating CB (Circuit Breaker)");
        rejectCodes.put("0506", "Spread products cannot be inputted during single auction session");
        rejectCodes.put("0507", "Conditional limit order cannot be inputted after the disclosure of closing price");
        rejectCodes.put("0508", "Inputting quotes not allowed for products whose standard prices are not generated");
        rejectCodes.put("0509", "Trading halt for the underlying asset(s)");
        rejectCodes.put("0510", "Trading halt for product in case of early closing of market");
        // Entries 0601 to 0605 check trust, country and investor classification fields. The 07
        // group below covers quote type and order conditions.
        rejectCodes.put("0601", "Invalid Trust Principal Type Code");
        rejectCodes.put("0602", "Invalid country code");
        rejectCodes.put("0603", "Invalid investor classification code");
        rejectCodes.put("0604", "Invalid foreign investor classification code");
        rejectCodes.put("0605", "Reg. S US citizens retail investors buy quotes are not allowed");
        rejectCodes.put("0701", "Invalid quote type");
        rejectCodes.put("0702", "Input error of order conditions");
        rejectCodes.put("0703", "Conditional limit order cannot be inputted without the closing price");
        rejectCodes.put("0704", "Invalid quote type for limit high/low price");
        rejectCodes.put("0705", "Order type error during the single price auction");
        rejectCodes.put("0706", "Order condition error during the single price auction(IOC/FOK not allowed)");
        // The 08 group covers amend and cancel requests made against an original order, including
        // the remaining quantity.
        rejectCodes.put("0801", "Invalid classification for Amend/Cancel code");
        rejectCodes.put("0802", "Original order ID missing");
        rejectCodes.put("0803", "Original quote not found");
        rejectCodes.put("0804", "No remaining left for Amendment/Cancellation on Original Orders");
        rejectCodes.put("0805", "Quantity exceeded in cancelling/amending orders");
        rejectCodes.put("0806", "Amend/Cancel against cancelled quote");
        rejectCodes.put("0807", "Amend/Cancel against rejected quote");
        rejectCodes.put("0808", "Amendment not allowed for the same price");
        rejectCodes.put("0809", "Amendment not allowed for specific quote type");
        rejectCodes.put("0810", "Invalid Original Order ID");
        rejectCodes.put("0811", "Violation of minimum requirement for remaining quantity after cancellation");
        // The member (09) and branch (10) entries also skip numbers: 0903 to 0906 and 1002 to 1005
        // have no entry and resolve to the unknown message.
        rejectCodes.put("0901", "Invalid Member No.");
        rejectCodes.put("0902", "Member/Account not allowed to trade on the corresponding product");
        rejectCodes.put("0907", "Exceeding the position limit");
        rejectCodes.put("0908", "Restriction to Member's SELL order");
        rejectCodes.put("0911", "Restriction to member company trading");
        rejectCodes.put("1001", "Invalid Branch No.");
        rejectCodes.put("1006", "Restriction to Branch SELL order");
        rejectCodes.put("1007", "Restriction to Branch trading");
        // The 11 group applies to market maker and LP quotes, covering their quote type,
        // condition, quantity and holding limits.
        rejectCodes.put("1101", "Invalid classification for market maker's quote");
        rejectCodes.put("1102", "This contract is not for market making");
        rejectCodes.put("1103", "Not a market maker for this contract");
        rejectCodes.put("1104", "Invalid quote type for LP/MM quote price");
        rejectCodes.put("1105", "Invalid quote condition for LP/MM quote price");
        rejectCodes.put("1106", "Invalid brokerage for LP/MM quote price");
        rejectCodes.put("1107", "Violating the minimum quote quantity for LP ");
        rejectCodes.put("1108", "Violating the normal quote price range for LP");
        rejectCodes.put("1109", "Market making quote may not be inputted during single auction session");
        rejectCodes.put("1110", "Exceeded a total number of listed shares ");
        rejectCodes.put("1111", "Exceeded holding position of LP");
        rejectCodes.put("1112", "No opposite quotes available for LP");
        rejectCodes.put("1113", "Exceeded quote quantity for priority LP quotes");
        rejectCodes.put("1114", "Already submitted priority LP quote ");
        // The 12 group is the largest and covers block trading: negotiation numbers and
        // mismatches, then the EFP, FLEX, treasury-stock agreement and A-Blox checks.
        rejectCodes.put("1201", "Input Error On the Specification of Block Trading");
        rejectCodes.put("1202", "Duplication of Block Trading Quotation");
        rejectCodes.put("1204", "No Agreement found");
        rejectCodes.put("1205", "Incorrect product for block trading");
        rejectCodes.put("1206", "Incorrect trading hours for block trading");
        rejectCodes.put("1207", "Incorrect quote quantity for block trading");
        rejectCodes.put("1208", "Block trading not allowed due to lack of transaction");
        rejectCodes.put("1209", "Counter-party  membership no. input error");
        rejectCodes.put("1210", "Counter-party account no. input error");
        rejectCodes.put("1211", "Block trading agreement completion time input error");
        rejectCodes.put("1212", "Block trading agreement completion time input passed");
        rejectCodes.put("1214", "Violation of quantity range of block trading");
        rejectCodes.put("1215", "Account not allowed for negotiated block trading");
        rejectCodes.put("1216", "Partial Cancellation for Block Trading is not allowed");
        rejectCodes.put("1217", "Invalid Block Trading Negotiation Number");
        rejectCodes.put("1218", "Invalid Block Trading Specific Negotiation Number");
        rejectCodes.put("1219", "Invalid Block Trading Negotiator ID");
        rejectCodes.put("1220", "Some products in the basket are suspended for trading");
        rejectCodes.put("1221", "The execution of block trading completed");
        rejectCodes.put("1222", "Block trading orders not properly cancelled");
        rejectCodes.put("1223", "Negotiation nullified for Block trading orders");
        rejectCodes.put("1225", "Negotiation mismatch: Ask Bid type code error");
        rejectCodes.put("1226", "Negotiation mismatch: Off-Hour type code error");
        rejectCodes.put("1227", "Negotiation mismatch: Block trading type code error");
        rejectCodes.put("1228", "Negotiation mismatch: Member number error");
        rejectCodes.put("1229", "Negotiation mismatch: Order Quantity error");
        rejectCodes.put("1230", "Negotiation mismatch: Order Date error");
        rejectCodes.put("1231", "Negotiation mismatch: Issue Code error");
        rejectCodes.put("1232", "Violated EFP securities price range ");
        rejectCodes.put("1233", "Exceeded EFP position limit");
        rejectCodes.put("1234", "Invalid product for EFP trade");
        rejectCodes.put("1235", "Invalid product for FLEX trade");
        rejectCodes.put("1236", "Block trade report ID error");
        rejectCodes.put("1237", "Block trade EUREX clearing/settlement account error");
        rejectCodes.put("1238", "Block trade discordance of product code error");
        rejectCodes.put("1239", "Block trade discordance of member number error");
        rejectCodes.put("1240", "Block trade discordance of account pass word error");
        rejectCodes.put("1241", "Exceeded block trade quantity limit amount");
        rejectCodes.put("1243", "Invalid time for Block trade consignment rejection report");
        rejectCodes.put("1244", "No quantity available for Block trade consignment rejection report and cancellation");
        rejectCodes.put("1245", "Violation of minimum quantity limit for Block trade");
        rejectCodes.put("1246", "Error of treasury stock ID due to discordance with agreement code");
        rejectCodes.put("1247", "Error of treasury stock trading method due to discordance with agreement code");
        rejectCodes.put("1248", "Error of Negotiator ID due to discordance with agreement code");
        rejectCodes.put("1249", "Error of Quote price due to discordance with agreement code");
        rejectCodes.put("1250", "Error of Selling method code due to discordance with agreement code");
        rejectCodes.put("1251", "Invalid time for A-Blox(in regular trading session)");
        rejectCodes.put("1252", "Invalid time for A-Blox");
        rejectCodes.put("1253", "Invalid contract for A-Blox");
        // The 13 group covers account and margin type, 14 covers after-hours and BUY-IN trading,
        // and 15 covers credit orders.
        rejectCodes.put("1301", "Error in classifying Account");
        rejectCodes.put("1302", "Margin type error");
        rejectCodes.put("1303", "Post-margin account not registered");
        rejectCodes.put("1304", "Not registered for market making account");
        rejectCodes.put("1401", "Product not allowed for trading after-hours");
        rejectCodes.put("1402", "Product not allowed for trading before maker open");
        rejectCodes.put("1403", "Amendment not allowed for trading after-hours");
        rejectCodes.put("1404", "After-hour trading not allowed when voluntary closing");
        rejectCodes.put("1405", "After-hour trading not allowed due to lack of trades");
        rejectCodes.put("1406", "Violation of normal quote range in after-hours");
        rejectCodes.put("1407", "BUY-IN trades not allowed for this product");
        rejectCodes.put("1408", "General BUY-IN quotes not allowed at this time");
        rejectCodes.put("1409", "Daily BUY-IN quotes not allowed at this time");
        rejectCodes.put("1501", "Credit type error");
        rejectCodes.put("1502", "Product not allowed for credit order");
        // The 16 group covers treasury stock quotes, 17 covers program trading, 18 covers short
        // selling and 19 covers program trade reporting and imbalances.
        rejectCodes.put("1601", "Treasury stock report ID error");
        rejectCodes.put("1602", "Trading type error on treasury stock");
        rejectCodes.put("1603", "Error in classifying SELL/BUY on treasury stock");
        rejectCodes.put("1604", "Incorrect treasury stock quote quantity");
        rejectCodes.put("1605", "Incorrect treasury stock quote price");
        rejectCodes.put("1606", "Exceeded limit range of treasury stock quote");
        rejectCodes.put("1607", "Quote type error on treasury stock");
        rejectCodes.put("1608", "Incorrect treasury stock quote condition");
        rejectCodes.put("1609", "Member company error on treasury stocks");
        rejectCodes.put("1610", "Not a time for normal quote on treasury stocks");
        rejectCodes.put("1611", "Not a time to amend treasury stocks");
        rejectCodes.put("1612", "Cancellation against treasury stocks quote not allowed");
        rejectCodes.put("1613", "Order format error on treasury stocks");
        rejectCodes.put("1614", "Treasury stock LP/MM quote type number error");
        rejectCodes.put("1615", "Treasury stock sell type code error ");
        rejectCodes.put("1616", "Treasury stock investor type code error");
        rejectCodes.put("1701", "Invalid type of program trading");
        rejectCodes.put("1702", "Invalid contract for program trading");
        rejectCodes.put("1801", "Sell type code error");
        rejectCodes.put("1802", "Quote price error in short-selling");
        rejectCodes.put("1803", "Quote type error in short-selling");
        rejectCodes.put("1804", "Quote conditions error in short-selling");
        rejectCodes.put("1805", "Short selling not allowed for newly listing shares");
        rejectCodes.put("1806", "Covered short selling from borrowed stocks are not allowed");
        rejectCodes.put("1901", "Program trades registered type code error");
        rejectCodes.put("1902", "Error of reporting code due to single closing price auction");
        rejectCodes.put("1903", "Unable to report post due to no occurrence of imbalance");
        rejectCodes.put("1904", "Exceed standard price for Buy quote error");
        rejectCodes.put("1905", "Buy quote exceeds current price error");
        rejectCodes.put("1906", "Unable to enter Sell Quote due to Sell imbalance");
        rejectCodes.put("1907", "Below Sell quote standard price error");
        rejectCodes.put("1908", "Error of Sell quote below current price");
        rejectCodes.put("1909", "Unable to enter Buy Quote due to Buy imbalance");
        rejectCodes.put("1910", "Index arbitrage trade product error");
        rejectCodes.put("1911", "Index non-arbitrage trade product error");
        rejectCodes.put("1912", "Invalid market order when reporting post");
        // Letter-prefixed keys start here. They are case-sensitive, so "e001" finds nothing while
        // "E001" returns "Contract code error".
        rejectCodes.put("E001", "Contract code error");
        rejectCodes.put("E002", "Order price unit (tick) error");
        rejectCodes.put("E003", "Upper/Lower limit price error");
        rejectCodes.put("E004", "Account information error");
        rejectCodes.put("E005", "Order quantity error");
        rejectCodes.put("E006", "Order id range error");
        rejectCodes.put("E007", "ASk/Bid type code error");
        rejectCodes.put("E008", "Order type error (market, lmt,...)");
        rejectCodes.put("E009", "Order kind error (new, change, delete)");
        rejectCodes.put("E010", "Order condition error");
        rejectCodes.put("E011", "Conditional limit order error");
        // C000 and E000 sit outside the E001 to E011 run but are ordinary keys; their position in
        // this list has no effect on lookup.
        rejectCodes.put("C000", "Invalid data component in communication header");
        rejectCodes.put("E000", "Forced order reject due to prior invalid order in block");
        // The E9xx entries name conditions such as the FEP not being open, margin calls and
        // position limits, rather than errors in a message field.
        rejectCodes.put("E901", "FEP not opened");
        rejectCodes.put("E910", "Total margin call");
        rejectCodes.put("E911", "Cash margin call");
        rejectCodes.put("E912", "Over position limit");
        rejectCodes.put("E920", "Margin calculation failed");
    }

    /**
     * Returns the message text for the given code, not a code. The lookup is an exact equals and
     * hashCode match on the whole string, with no trimming or case folding, so " 0101" with a
     * leading space counts as unknown. The method only reads the map and never changes it. For
     * example, getCode("0505") returns "Activating CB (Circuit Breaker)".
     */
    public static String getCode(String code){
        // HashMap accepts a null key, so a null argument does not throw here; it simply finds no
        // entry and yields null.
        String message = rejectCodes.get(code);

        // A null result means the key is absent, because every value stored by createCodesMap is a
        // non-null string literal.
        if (message == null){
            // The argument is appended exactly as given: a null code produces "Unknown reject
            // code: null", and "9999" produces "Unknown reject code: 9999". Callers can tell a
            // known code from an unknown one only by this prefix, since both come back as plain
            // strings.
            message = "Unknown reject code: " + code;
        }

        // Both branches leave message non-null, so callers need no null check on the result.
        return message;
    }
}
