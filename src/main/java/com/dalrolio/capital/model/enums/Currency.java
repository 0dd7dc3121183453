/*
 * Lists currencies with a bloombergName code, a Hebrew display name, a priority number and a
 * display symbol. The symbol is fixed per constant at construction. It is either given as a char
 * or asked from java.util.Currency for a locale, falling back to the constant name when that
 * lookup fails. fromBloombergName and fromName turn strings back into constants by a linear,
 * case-insensitive search.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.entity.PositionPart;

import java.util.Locale;

public enum Currency implements BarakModel, PositionPart {

    GBP("GBP", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\"\u05df\u00bf\u00bd", 1,new Locale("en","gb")),

    EUR("EUR", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd", 2, '€'),

    USD("USD", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd", 3, '$'),

    /**
     * NIS is the constant name but its bloombergName is "ILS", so fromName("NIS") and
     * fromBloombergName("ILS") both find it.
     */
    NIS("ILS", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd", 4, '₪'),

    JPY("JPY", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd", 8, '¥'),

    AUD("AUD", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd \u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd", 3, '$'),

    CHF("CHF", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd \u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd", 7, 'S'),

    BRL("BRL", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd \u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd",9,new Locale("pt","BR")),
    
    RUB("RUB","\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd" , 10, new Locale("ru","ru")),
    
    ZAR("ZAR","\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd" , 11, new Locale("en","ZA")),

	PLN("PLN", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd", 12, new Locale("pl", "PL")),

	UAH("UAH", "hryvnia", 13,new Locale("uk","UA")),

	/**
	 * Priorities repeat (13 here and on UAH and INR, 15 on several others, 3 on USD and AUD), so
	 * priority cannot identify a currency.
	 */
	SGD("SGD", "Singapore$", 13,new Locale("en","SG")),

	INR("INR", "ruppi", 13,new Locale("hi", "IN")),

	KRW("KRW", "Korean won", 14,new Locale("ko","KR")),

	CAD("CAD", "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd \u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd", 6,new Locale("en","CA")),

	/**
	 * GBX uses the same en/gb locale as GBP, so both get the symbol java.util.Currency gives for
	 * that locale.
	 */
	GBX("GBX", "British pence", 15,new Locale("en","gb")),

	DKK("DKK", "Danish Krone", 15,new Locale("da","DK")),

	NOK("NOK", "Norwegian Krone", 15,new Locale("no","NO`")),

	/**
	 * Locales without a country, like this one and BTC's, make java.util.Currency.getInstance
	 * throw, so the symbol falls back to the constant name.
	 */
	SEK("SEK", "Swedish Krona", 15,new Locale("sv")),

	BTC("BTC", "BitCoin", 17,new Locale("en")),

	TWD("TWD", "Taiwan Dollar", 18,new Locale("trv", "TW")),
	
	NZD("NZD", "New Zealand Dollar", 19,new Locale("en", "NZ")),
	
	CNH("CNH", "RMB", 20,new Locale("zh","CN")),
	
	HKD("HKD", "HK$", 21,new Locale("zh","HK")),
	
	MXN("MXN", "MX", 22,new Locale("es","MX"))

	;

    Currency(String bloombergName, String hebName, int priority, Locale locale) {

        this.hebName = hebName;

        // name() is already set when the constructor runs, so name holds the constant name, which
        // fromName matches and the symbol fallback uses.
        this.name = name();

        this.bloombergName = bloombergName;

        this.priority = priority;
        
        try {
			// getSymbol is asked in the same locale, so it can give a local sign rather than the
			// ISO code; any exception, including one for an unsupported country, leaves symbol as
			// the constant name.
			symbol = java.util.Currency.getInstance(locale).getSymbol(locale);
		} catch (Exception e) {
			this.symbol = name;
		}
    }

    Currency(String bloombergName, String hebName, int priority, char s) {

        this.hebName = hebName;

        this.name = name();

        this.bloombergName = bloombergName;

        this.priority = priority;
        
        this.symbol = String.valueOf(s);
    }

    @Display(value = "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd")
    private final transient String name;

    private final transient String hebName;

    private final transient String bloombergName;

    private final transient int priority;

    private transient String symbol;

    public String getName() {

        return name;
    }

    public static Currency fromBloombergName(String s) {

        // Case-insensitive match; a null or unknown code gives null.
        for (Currency c : values())
            if (c.getBloombergName().equalsIgnoreCase(s))
                return c;

        return null;
    }

    public static Currency fromName(String s) {

        for (Currency c : values())
            if (c.getName().equalsIgnoreCase(s))
                return c;

        return null;
    }

    public String getBloombergName() {

        return bloombergName;
    }

    public int getPriority() {

        return priority;
    }
    
    public String getSymbol() {
		return symbol;
	}

    public String getHebName() {
        return hebName;
    }

	public static void main(String[] args) {
		
		// Prints every locale the JVM offers, then its currency wherever getInstance succeeds and
		// returns one; exceptions are ignored so the loop goes on.
		for (Locale locale : Locale.getAvailableLocales()) {		
			System.out.println(locale.getDisplayName() + ", " + locale.getLanguage() + ", " + locale.getCountry());
			java.util.Currency instance;
			try {
				instance = java.util.Currency.getInstance(locale);
				if (instance!=null)
					System.out.println(instance);
			} catch (Exception e) {
			}				
		}
	}

}
