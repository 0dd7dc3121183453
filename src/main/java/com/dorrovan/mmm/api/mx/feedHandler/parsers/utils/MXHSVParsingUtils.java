/*
 * Converts between the feed's compact field encodings and model values. It pads fields, expands
 * one-digit years against the market clock, looks up currency and error codes in static maps, and
 * encodes and decodes prices and sizes that carry a trailing power-of-ten indicator character. It
 * also turns month codes into months and option types, and maps trading phases to and from status
 * characters and trading statuses. encodePrice pairs with getFraction/getPrice, and encodeSize
 * pairs with getVolume, through the indicator characters described below.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.utils;

import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.ExpiryMonth;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MXHSVParsingUtils {
    /**
     * Pads with blanks through Stuff.pad.
     */
    public static String pad(final String orig, final int charNum) {
        return Stuff.pad(orig, ' ', charNum);
    }

    public static String pad(final int orig) {
        // default pad of Protocol
        return pad(orig, 9);
    }

    /**
     * Pads with '0' characters through Stuff.pad.
     */
    public static String pad(final int orig, final int charNum) {
        return Stuff.pad(orig, '0', charNum);
    }

    /**
     * Full year of the feed's one-digit year, in the decade of the market time; a digit below the
     * market year's last digit is in the next decade, e.g. 0 in 2029 gives 2030.
     */
    public static String getYear(final Object yearDigit) {
        // The year comes from the market time kept by MarketTimeManager, not from the system
        // clock.
        Calendar marketDate = Calendar.getInstance();
        marketDate.setTimeInMillis(MarketTimeManager.instance.getMarketTime());
        int marketYear = marketDate.get(Calendar.YEAR);
        int digit = Integer.parseInt(yearDigit.toString().trim());
        return String.valueOf(marketYear - marketYear % 10 + digit + (digit < marketYear % 10 ? 10 : 0));
    }
    /**
     * Currency codes by feed letter; getCurrency returns null for any letter not listed.
     */
    private static Map<Character, Currency> currencies = new HashMap<Character, Currency>();
    static {
        currencies.put('B', Currency.GBP);
        currencies.put('C', Currency.CAD);
        currencies.put('D', Currency.DKK);
        currencies.put('E', Currency.CHF);
        currencies.put('F', Currency.EUR);
        currencies.put('N', Currency.NOK);
        currencies.put('S', Currency.SEK);
        currencies.put('U', Currency.USD);
        currencies.put('Y', Currency.JPY);
        currencies.put('X', Currency.GBX);
    }

    /**
     * Text for protocol error codes; getError returns null for a code not listed.
     */
    private static Map<Integer, String> errors = new HashMap<Integer, String>();
    static {
        errors.put(1, "Unknown Message Type");
        errors.put(2, "Invalid Message Length");
        errors.put(3, "Invalid Characters");
        errors.put(100, "Invalid Protocol Version");
        errors.put(101, "Already Logged In");
        errors.put(102, "Not Logged In");
        errors.put(103, "Invalid Line Name");
        errors.put(104, "Maximum Number of Retransmission Request Reached");
        errors.put(105, "Invalid Sequence Number");
        errors.put(106, "Continuous Feed Request in Progress");
        errors.put(107, "Cannot Process Legacy Mode Command. TCP Mode Already in Use");
        errors.put(108, "Cannot Process TCP Mode Command. Legacy Mode Already in Use");
    }

    /**
     * A digit d gives 10^-d, e.g. '2' gives 0.01. A letter gives the negative factor: it is
     * shifted down so that 'A' reads as '0', which makes 'A' give -1 and 'C' give -0.01. The sign
     * of the factor carries the sign of the price.
     */
    public static float getFraction(final char c) {
        boolean isPositive = '0' <= c && c <= '9';
        final int code = Character.getNumericValue(c + (isPositive ? 0 : ('0' - 'A')));
        return (isPositive ? 1 : -1) * (float) Math.pow(10, -code);
    }

    /**
     * Inverse of getFraction for powers of ten: a scale of 100 gives '2', and -100 gives 'A' + 2 =
     * 'C', which getFraction reads back as -0.01.
     */
    private static Character getFractionIndicatorCode(final double fraction) {
        if (fraction >= 0){
            int bullshitPower = (int) Math.log10(fraction);
            return (char) ('0' + bullshitPower);
        }else {
            return (char) ('A' + (int) Math.log10(Math.abs(fraction)));
        }
    }

    /**
     * Letter for the number of digits dropped from a size; getVolumeMultiplier reads it back as 10
     * to the power of letter minus 'A'.
     */
    private static Character getIndicatorCode(final int digitsToRemove) {
        return (char) ('A' + digitsToRemove);
    }

    public static Currency getCurrency(final char c) {
        return currencies.get(c);
    }

    public static String getError(final int errorCode) {
        return errors.get(errorCode);
    }

    /**
     * A call code goes through the call table, a put code through the put table, and any other
     * code yields null.
     */
    public static Month getOptionMonth(Character monthCode) {
        ExpiryMonth month = null;
        if (isCallMonthCode(monthCode)){
            month = EurexMonthCodes.CallExpiryMonths.translate(monthCode);
        }else if (isPutMonthCode(monthCode)){
            month = EurexMonthCodes.PutExpiryMonths.translate(monthCode);
        }
        // ExpiryMonth is converted to Month by constant name, so both enums must use the same
        // names.
        return month != null ? Month.fromString(month.name()) : null;
    }

    public static Month getFutureMonth(Character monthCode) {
        ExpiryMonth month = EurexMonthCodes.FutureExpiryMonths.translate(monthCode);
        return month != null ? Month.fromString(month.name()) : null;
    }

    public static boolean isCallMonthCode(Character monthCode) {
        return EurexMonthCodes.isCallMonthCode(monthCode);
    }

    public static boolean isPutMonthCode(Character monthCode) {
        return EurexMonthCodes.isPutMonthCode(monthCode);
    }

    /**
     * Scales the raw integer by the indicator factor, e.g. 54225 with '2' gives 542.25, then
     * passes the product and a 0.005 tolerance to Stuff.removeFloatBullshit.
     */
    public static float getPrice(int price, char fractionIndicator) {
        return Stuff.removeFloatBullshit(price * getFraction(fractionIndicator), 0.005F);
    }

    /**
     * Prints sample encodings of prices and sizes to standard output.
     */
    public static void main(String[] args){
        System.out.println("25.5: " + encodePrice(25.5F, 6));
        System.out.println("25.555: " + encodePrice(25.555F, 6));
        System.out.println("542.25: " + encodePrice(542.25F, 6));
        System.out.println("-542.25: " + encodePrice(-542.25F, 6));
        System.out.println("-25.25625: " + encodePrice(-25.25625F, 6));
        System.out.println("-252.560: " + encodePrice(-252.56F, 6));
        System.out.println("-1          : " + encodePrice(-1F, 6));
        System.out.println("-.1         : " + encodePrice(-0.1F, 6));
        System.out.println("-.01       : " + encodePrice(-0.01F, 6));
        System.out.println("-.001     : " + encodePrice(-0.001F, 6));
        System.out.println("-.0001   : " + encodePrice(-0.0001F, 6));
        System.out.println("-.00001 : " + encodePrice(-0.00001F, 6));
        System.out.println("-.000001: " + encodePrice(-0.000001F, 6));


        System.out.println("124872: " + encodeSize(124872, 5));
        System.out.println("8457188: " + encodeSize(8457188, 5));
        System.out.println("2558487797: " + encodeSize(255848779, 5));
    }

    /**
     * For example, if two fraction digits are counted for 542.25, the scale is 100 and the result
     * is 54225 padded with '0' to 6 characters plus '2'. For -542.25 the scale is -100, the
     * product is positive again, and the indicator is 'C'.
     */
    public static String encodePrice(float price, int digits){
        int fracDigitsInNum = Stuff.calcDigitsNum(price, 7);
        // Integer digits are taken as the ceiling of log10, e.g. 25.5 gives 2 and 542.25 gives 3.
        int intDigitsInNum = (int) Math.ceil(Math.log10(Math.abs(price)));

        if (intDigitsInNum + fracDigitsInNum > digits) {
            // too many digits: keep only the fraction digits that still fit
            double fraction = Math.signum(price) * Math.pow(10, (digits - intDigitsInNum));
            return pad((int)Math.round((price*fraction - 0.01)), digits) + "" + getFractionIndicatorCode(fraction);
        }else{
            // Multiplying by the signed scale makes the encoded number non-negative; the sign
            // lives only in the indicator letter.
            double fraction = Math.signum(price) * Math.pow(10, fracDigitsInNum);
            return pad((int)Math.round(price*fraction), digits) + "" + getFractionIndicatorCode(fraction);
        }
    }

    /**
     * Returns the size padded to digitsAvailable when it fits; otherwise it returns the leading
     * digitsAvailable - 1 digits followed by an indicator letter.
     */
    public static String encodeSize(int size, int digitsAvailable){
        // Digit count comes from log10 rounded down plus one, so an exact power of ten such as 1000
        // counts as 4 digits.
        int digitsInNum = (int) Math.floor(Math.log10(size)) + 1;
        if (digitsInNum <= digitsAvailable){
            return pad(size, digitsAvailable);
        }else{
            // One place is kept for the letter, so at least two digits are always removed and the
            // letter is at least 'C', the lowest letter getVolumeMultiplier decodes. For example,
            // 8457188 with 5 places has 7 digits, so 3 are removed, giving "8457D", which decodes
            // to 8457000.
            int digitsToRemove = digitsInNum - (digitsAvailable - 1);
            // The int cast truncates, so dropped digits are cut off rather than rounded, e.g.
            // 124872 becomes "1248C", which is 124800.
            return (int)(size*Math.pow(10, -digitsToRemove)) + "" + getIndicatorCode(digitsToRemove);
        }
    }

    /**
     * Any code that is neither a call nor a put month code is treated as a future.
     */
    public static OptionType getOptionTypeByMonthExpiryCode(Character code){
        if (EurexMonthCodes.isCallMonthCode(code)){
            return OptionType.Call;
        }else if (EurexMonthCodes.isPutMonthCode(code)){
            return OptionType.Put;
        }else{
           return OptionType.Future;
        }
    }

    /**
     * When the last character is a multiplier letter it is stripped and the rest is scaled;
     * otherwise the whole string must parse as an integer.
     */
    public static int getVolume(String volume){
        final int volumeMultiplier = getVolumeMultiplier(volume.charAt(volume.length()-1));
        if (volumeMultiplier != 1){
            return Integer.parseInt(volume.substring(0, volume.length()-1)) * volumeMultiplier;
        }else{
            return Integer.parseInt(volume);
        }
    }

    public static int getVolume(int volume, char volumeMarker){
        return volume * MXHSVParsingUtils.getVolumeMultiplier(volumeMarker);
    }

    /**
     * Only 'C' to 'J' scale, from 10^2 to 10^9; any other character gives 1.
     */
    public static int getVolumeMultiplier(char volumeMarker) {
        if ('C' <= volumeMarker && volumeMarker <= 'J'){
            return (int) Math.pow(10, volumeMarker - 'A');
        }else{
            return 1;
        }
    }

    /**
     * A null argument throws NullPointerException on unboxing; a blank gives null; any character
     * not listed is read as Closed.
     */
    public static TradingPhase getTradingPhase(Character statusMarket) {
        switch (statusMarket){
            case 'Y': return TradingPhase.PreTrade;
            case 'O': return TradingPhase.Open;
            case 'T': return TradingPhase.Normal;
            // Both 'R' and 'S' map to Auction, so 'S' does not survive a round trip, because
            // Auction encodes back as 'R'.
            case 'R': return TradingPhase.Auction;
            case 'S': return TradingPhase.Auction;
            case 'H': return TradingPhase.TradingBreak;
            case ' ': return null;
            default: return TradingPhase.Closed;
        }
    }

    /**
     * A null phase encodes as a blank, which the character overload decodes back to null.
     */
    public static Character getTradingPhase(TradingPhase tradingPhase) {
        if (tradingPhase == null)
            return ' ';
        switch (tradingPhase){
            case PreTrade: return 'Y';
            case Open: return 'O';
            case Normal: return 'T';
            case TradingBreak: return 'H';
            case Auction: return 'R';
            case Closed: return 'C';
            default: return ' ';
        }
    }

    /**
     * The switch throws NullPointerException for a null phase.
     */
    public static TradingStatus getTradingStatus(TradingPhase tradingPhase){
        switch (tradingPhase){
            case PreTrade: return TradingStatus.TradingBreakPreTrade;
            case Open: return TradingStatus.Traded;
            case Normal: return TradingStatus.Traded;
            case TradingBreak: return TradingStatus.TradingBreak;
            case Auction: return TradingStatus.TemporaryTradingBreak;
            case Closed: return TradingStatus.Suspension;
            default: return TradingStatus.NotTraded;
        }
    }
}
