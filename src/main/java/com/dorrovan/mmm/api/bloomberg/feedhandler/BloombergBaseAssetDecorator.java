/*
 * Attaches a BloombergExtension to each of a fixed set of TABaseAsset constants. Each extension
 * records the Bloomberg identifier strings for that asset and its option, future and stock
 * capability flags. decorate must run before any code reads a bloombergExt field, or that code
 * sees whatever the field held before. Assets not named here are left untouched, and each call
 * assigns new extension objects, so anything added to the previous ones is lost.
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class BloombergBaseAssetDecorator {

	/**
	 * Static, with no guard against repeat calls. Entries fall into three groups by constructor:
	 * single stocks (four arguments), plain indices (five), and indices with extra future or
	 * weekly-option queries (seven).
	 */
	public static void decorate() {
		// Stock entries use the four-argument constructor. The string becomes underlyingStockId
		// and indexQuery stays null. The flags give hasOptions true, hasFutures false and
		// hasStocks true, and the base class also receives a fourth argument of false.
		TABaseAsset.GAZPROM.bloombergExt = new BloombergExtension("OGZD LI Equity", true, false, true);
		TABaseAsset.LUKOIL.bloombergExt = new BloombergExtension("LKOD LI Equity", true, false, true);
		TABaseAsset.SBER.bloombergExt = new BloombergExtension("SBER LI Equity", true, false, true);
		TABaseAsset.ROSN.bloombergExt = new BloombergExtension("ROSN LI Equity", true, false, true);
		TABaseAsset.VTBR.bloombergExt = new BloombergExtension("VTBR LI Equity", true, false, true);
		TABaseAsset.TATNEFT.bloombergExt = new BloombergExtension("ATAD LI Equity", true, false, true);
		TABaseAsset.MNOD.bloombergExt = new BloombergExtension("MNOD LI Equity", true, false, true);
		TABaseAsset.NVTK.bloombergExt = new BloombergExtension("NVTK LI Equity", true, false, true);
		TABaseAsset.URKA.bloombergExt = new BloombergExtension("URKA LI Equity", true, false, true);
		TABaseAsset.MGNT.bloombergExt = new BloombergExtension("MGNT LI Equity", true, false, true);
		TABaseAsset.SGGD.bloombergExt = new BloombergExtension("SGGD LI Equity", true, false, true);
		TABaseAsset.HYDR.bloombergExt = new BloombergExtension("HYDR LI Equity", true, false, true);
		TABaseAsset.SVST.bloombergExt = new BloombergExtension("SVST LI Equity", true, false, true);
		TABaseAsset.NLMK.bloombergExt = new BloombergExtension("NLMK LI Equity", true, false, true);
		TABaseAsset.FIVE.bloombergExt = new BloombergExtension("FIVE LI Equity", true, false, true);
		TABaseAsset.SSA.bloombergExt = new BloombergExtension("SSA LI Equity", true, false, true);
		// Index entries pass null for underlyingStockId and put the "... Index" string into
		// indexQuery, with all three flags false. Several assets share one query string, such as
		// the next line and this one. Each still gets its own extension object, so changing one
		// does not affect the other.
		TABaseAsset.MSCI_EUROPE_EUREX.bloombergExt = new BloombergExtension(null, "M7EU Index", false, false, false);
		TABaseAsset.MSCI_EUROPE_LIFFE.bloombergExt = new BloombergExtension(null, "M7EU Index", false, false, false);
		TABaseAsset.MSCI_PAN_EURO_LIFFEUS.bloombergExt = new BloombergExtension(null, "MSPE Index", false, false, false);
		// The seven-argument form also sets futureIndexQuery. An empty weekly array leaves
		// weeklyOptionsIndexQuery as the empty map created by the field initializer.
		TABaseAsset.MSCI_EUROPE_PRICE_EUREX.bloombergExt = new BloombergExtension(null, "MXEU Index", "MER", new String[]{}, false, false, false);
		TABaseAsset.MSCI_WORLD_EUREX.bloombergExt = new BloombergExtension(null, "M1WO Index", false, false, false);
		TABaseAsset.MSCI_WORLD_LIFFE.bloombergExt = new BloombergExtension(null, "NDDUWI Index", false, false, false);
		TABaseAsset.MSCI_MINI_WORLD_LIFFEUS.bloombergExt = new BloombergExtension(null, "MXWO Index", false, false, false);
		TABaseAsset.MSCI_WORLD_PRICE_EUREX.bloombergExt = new BloombergExtension(null, "MXWO Index", "MWL", new String[]{}, false, false, false);
		TABaseAsset.MSCI_WORLD_EUR_EUREX.bloombergExt = new BloombergExtension(null, "MBWO Index", false, false, false);
		TABaseAsset.MSCI_US.bloombergExt = new BloombergExtension(null, "M1US Index", false, false, false);
		TABaseAsset.MSCI_EMERGING_EUREX.bloombergExt = new BloombergExtension(null, "M1EF Index", false, false, false);
		TABaseAsset.MSCI_EMERGING_MX.bloombergExt = new BloombergExtension(null, "FTAG01 Index", false, false, false);
		// Unlike the other index entries, this one sets both underlyingStockId (an "... Equity"
		// string) and indexQuery. Its future query matches the one used for the price entry on the
		// next line.
		TABaseAsset.MSCI_EMERGING_LIFFEUS.bloombergExt = new BloombergExtension("EEM US Equity", "MXEF Index", "MES", new String[]{}, false, false, false);
		TABaseAsset.MSCI_EMERGING_PRICE_EUREX.bloombergExt = new BloombergExtension(null, "MXEF Index", "MES", new String[]{}, false, false, false);
		TABaseAsset.MSCI_EMERGING_EUR_EUREX.bloombergExt = new BloombergExtension(null, "MBEF Index", false, false, false);
		TABaseAsset.MSCI_EMERGING_ASIA_EUREX.bloombergExt = new BloombergExtension(null, "M1MS Index", false, false, false);
		TABaseAsset.MSCI_RUSSIA_EUREX.bloombergExt = new BloombergExtension(null, "MXRU Index", false, false, false);
		TABaseAsset.MSCI_KOKUSAI_EUREX.bloombergExt = new BloombergExtension(null, "M1KO Index", false, false, false);
		TABaseAsset.MSCI_KOKUSAI_GTR_EUREX.bloombergExt = new BloombergExtension(null, "M2KO Index", false, false, false);
		TABaseAsset.MSCI_ACWI_EUREX.bloombergExt = new BloombergExtension(null, "M1WD Index", false, false, false);
		TABaseAsset.MSCI_EMU_EUREX.bloombergExt = new BloombergExtension(null, "M7EM Index", false, false, false);
		TABaseAsset.MSCI_EUROPE_USD_EUREX.bloombergExt = new BloombergExtension(null, "M1EU Index", false, false, false);
		TABaseAsset.MSCI_EUROPE_EX_SWISS_EUREX.bloombergExt = new BloombergExtension(null, "M7EUC Index", false, false, false);
		TABaseAsset.MSCI_ASIA_P_EX_JP_EUREX.bloombergExt = new BloombergExtension(null, "M1APJ Index", false, false, false);
		TABaseAsset.MSCI_PACIFIC_EX_JP_EUREX.bloombergExt = new BloombergExtension(null, "M1PCJ Index", false, false, false);
		TABaseAsset.MSCI_PACIFIC_NTR_EUREX.bloombergExt = new BloombergExtension(null, "M1PC Index", false, false, false);
		TABaseAsset.MSCI_PACIFIC_GTR_EUREX.bloombergExt = new BloombergExtension(null, "M2PC Index", false, false, false);
		TABaseAsset.MSCI_JAPAN.bloombergExt = new BloombergExtension(null, "M1JP Index", false, false, false);
		TABaseAsset.ESX.bloombergExt = new BloombergExtension(null, "SX5E Index", false, false, false);
		TABaseAsset.SMI.bloombergExt = new BloombergExtension(null, "SMI Index", false, false, false);
		TABaseAsset.FTSE.bloombergExt = new BloombergExtension(null, "UKX Index", false, false, false);
		TABaseAsset.MINISP.bloombergExt = new BloombergExtension(null, "SPX Index", false, false, false);
		TABaseAsset.NIKKEI255$_CME.bloombergExt = new BloombergExtension(null, "NKY Index", false, false, false);
		TABaseAsset.MININD100.bloombergExt = new BloombergExtension(null, "NDX Index", false, false, false);
		TABaseAsset.CRUDE_OIL_WTI.bloombergExt = new BloombergExtension(null, "CLA Comdty", false, false, false);
		TABaseAsset.MINIDJ.bloombergExt = new BloombergExtension(null, "INDU Index", false, false, false);
		TABaseAsset.DAX.bloombergExt = new BloombergExtension(null, "DAX Index", false, false, false);
		TABaseAsset.MINIDAX.bloombergExt = new BloombergExtension(null, "DAX Index", false, false, false);
		TABaseAsset.CAC.bloombergExt = new BloombergExtension(null, "CAC Index", false, false, false);
		TABaseAsset.IBEX35.bloombergExt = new BloombergExtension(null, "IBEX Index", false, false, false);
		TABaseAsset.FTSEMIB.bloombergExt = new BloombergExtension(null, "FTSEMIB Index", false, false, false);
		TABaseAsset.AEX.bloombergExt = new BloombergExtension(null, "AEX Index", false, false, false);
		// Among the entries from the first index entry to the end, this is the only one with
		// hasOptions true and the only one with weekly queries. The four strings are stored under
		// OptionPeriodType.getByIndex(1) through getByIndex(4), each with " Index" appended;
		// "TWSEA", for example, becomes "TWSEA Index". futureIndexQuery is taken as given and
		// already carries its suffix.
		TABaseAsset.TAIEX.bloombergExt = new BloombergExtension(null, "TWSE Index", "FTA Index", new String[]{"TWSEA", "TWSEB", "TWSED", "TWSEE"}, true, false, false);
		TABaseAsset.MSCI_TW.bloombergExt = new BloombergExtension(null, "TAMSCI Index", false, false, false);
		TABaseAsset.STOXX600.bloombergExt = new BloombergExtension(null, "SXXP Index", false, false, false);
		TABaseAsset.STOXX200LARGE.bloombergExt = new BloombergExtension(null, "LCXP Index", false, false, false);
		TABaseAsset.STOXX200MID.bloombergExt = new BloombergExtension(null, "MCXP Index", false, false, false);
		TABaseAsset.STOXX200SMALL.bloombergExt = new BloombergExtension(null, "SCXP Index", false, false, false);
		TABaseAsset.STOXX600_E.bloombergExt = new BloombergExtension(null, "SXXE Index", false, false, false);
		TABaseAsset.RDX.bloombergExt = new BloombergExtension(null, "RDXUSD Index", false, false, false);
		// The paired ICE and CME entries for each Russell index share the same index and future
		// query strings. They differ only in underlyingStockId, which is null for ICE and an "...
		// Equity" string for CME.
		TABaseAsset.RUSSELL_1000_GROWTH_ICE.bloombergExt = new BloombergExtension(null, "RLG Index", "RGA", new String[]{}, false, false, false);
		TABaseAsset.RUSSELL_1000_GROWTH_CME.bloombergExt = new BloombergExtension("IWF US Equity", "RLG Index", "RGA", new String[]{}, false, false, false);
		TABaseAsset.RUSSELL_1000_VALUE_ICE.bloombergExt = new BloombergExtension(null, "RLV Index", "RVB", new String[]{}, false, false, false);
		TABaseAsset.RUSSELL_1000_VALUE_CME.bloombergExt = new BloombergExtension("IWD US Equity", "RLV Index", "RVB", new String[]{}, false, false, false);
		TABaseAsset.RUSSELL_1000_INDEX_ICE.bloombergExt = new BloombergExtension(null, "RIY Index", "RM", new String[]{}, false, false, false);
		TABaseAsset.RUSSELL_1000_INDEX_CME.bloombergExt = new BloombergExtension("IWB US Equity", "RIY Index", "RM", new String[]{}, false, false, false);
		TABaseAsset.FTSE100_CME.bloombergExt = new BloombergExtension(null, "UKX Index", false, false, false);
		TABaseAsset.FTSE100_USD_CME.bloombergExt = new BloombergExtension(null, "UKXUSD Index", false, false, false);
		TABaseAsset.FTSE_CHINA50_CME.bloombergExt = new BloombergExtension("FXI US Equity", "XIN0I Index", false, false, false);
		TABaseAsset.FTSE_DEVELOP_EUROPE_CME.bloombergExt = new BloombergExtension(null, "AWDEURSE Index", false, false, false);
		TABaseAsset.FTSE_EMERGING_CME.bloombergExt = new BloombergExtension(null, "FTAG01 Index", false, false, false);
		// Sector entries set all three strings. The future query is passed as its own string and
		// does not always equal the prefix of the index query ("IXE Index" pairs with "IXP"). Each
		// must therefore be kept as written rather than derived from the other.
		TABaseAsset.SP_CONSUMER_DISCRETIONARY.bloombergExt = new BloombergExtension("XLY US Equity", "IXY Index", "IXY", new String[]{}, false, false, false);		
		TABaseAsset.SP_ENERGY.bloombergExt = new BloombergExtension("XLE US Equity", "IXE Index", "IXP", new String[]{}, false, false, false);		
		TABaseAsset.SP_FINANCIAL.bloombergExt = new BloombergExtension("XLF US Equity", "IXM Index", "IXA", new String[]{}, false, false, false);		
		TABaseAsset.SP_HEALTH_CARE.bloombergExt = new BloombergExtension("XLV US Equity", "IXV Index", "IXC", new String[]{}, false, false, false);		
		TABaseAsset.SP_INDUSTRIAL.bloombergExt = new BloombergExtension("XLI US Equity", "IXI Index", "IXI", new String[]{}, false, false, false);		
		TABaseAsset.SP_MATERIALS.bloombergExt = new BloombergExtension("XLB US Equity", "IXB Index", "IXD", new String[]{}, false, false, false);		
		TABaseAsset.SP_CONSUMER_STAPLES.bloombergExt = new BloombergExtension("XLP US Equity", "IXR Index", "IXR", new String[]{}, false, false, false);		
		TABaseAsset.SP_TECHNOLOGY.bloombergExt = new BloombergExtension("XLK US Equity", "IXT Index", "IXT", new String[]{}, false, false, false);		
		TABaseAsset.SP_UTILITIES.bloombergExt = new BloombergExtension("XLU US Equity", "IXU Index", "IXS", new String[]{}, false, false, false);		
		// EURIBOR uses the four-argument constructor with an empty string rather than null.
		// indexQuery and futureIndexQuery stay null and every flag is false.
		TABaseAsset.EURIBOR.bloombergExt = new BloombergExtension("", false, false, false);
		// STERLING's extension is built in a local variable because its swapNotesQueries list has
		// to be filled after construction; no constructor accepts those queries. The list starts
		// empty, and the ArrayList keeps the five entries in the order they are added.
		BloombergExtension sterlingExt = new BloombergExtension("", false, false, false);
		sterlingExt.swapNotesQueries.add("bpsfvc1 Curncy");
		sterlingExt.swapNotesQueries.add("bpsfvc2 Curncy");
		sterlingExt.swapNotesQueries.add("bpsfvc3 Curncy");
		sterlingExt.swapNotesQueries.add("bpsfvc4 Curncy");
		sterlingExt.swapNotesQueries.add("bpsfvc5 Curncy");
		// The extension is assigned to STERLING only after all five swap-note queries are in
		// place, so the asset never points at a partly filled list.
		TABaseAsset.STERLING.bloombergExt = sterlingExt;
		TABaseAsset.HSCEI.bloombergExt = new BloombergExtension(null, "HSCEI Index", false, false, false); 
		TABaseAsset.HSCEI_MINI.bloombergExt = new BloombergExtension(null, "HSCEI Index", false, false, false); 
		// These two entries use the seven-argument form with a null futureIndexQuery and an empty
		// weekly array. The result holds the same state as the five-argument form with the same
		// identifier strings.
		TABaseAsset.BDI.bloombergExt = new BloombergExtension(null, "BBDXY Index", null, new String[]{}, false, false, false);
		TABaseAsset.DXY.bloombergExt = new BloombergExtension(null, "DXY Index", null, new String[]{}, false, false, false);
		// This entry has the same index query as NIKKEI255$_CME, and the two TOPIX entries below
		// also share one query string.
		TABaseAsset.NIKKEI255_OSAKA.bloombergExt = new BloombergExtension(null, "NKY Index", false, false, false);
		TABaseAsset.TOPIXMINI.bloombergExt = new BloombergExtension(null, "TPX Index", false, false, false);
		TABaseAsset.TOPIX.bloombergExt = new BloombergExtension(null, "TPX Index", false, false, false);
		TABaseAsset.JPX400.bloombergExt = new BloombergExtension(null, "JPNK400 Index", false, false, false);
	}
}
