/*
 * Models a price grid with one fixed increment that ignores the price, side and tradable, and
 * predefines many shared named instances as static constants. Callers read the increment through
 * the StepStrategy methods and snap prices to multiples of it with the getClosestPrice variants.
 * An instance's name and current step are written by saveToDB and read back row by row by
 * loadFromDB. Identity rests on the name alone, so equals and hashCode ignore the step and the
 * editable flag. The step is mutable even on the shared constants, so setStep on one of them
 * changes rounding for every holder of that instance.
 */
package com.dorrovan.mmm.model.baseasset.steps;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.model.baseasset.dynamic.DynamicBaseAssetDBUtils;
import com.dorrovan.mmm.modules.utils.Stuff;

import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConstantStepStrategy implements StepStrategy {
	/**
	 * Each constant pairs a display name, which is also its equality and persistence key, with a
	 * fixed tick; the constants are shared singletons rather than copies, so state changed on one
	 * is seen everywhere it is used.
	 */
	public static final ConstantStepStrategy TAStepStrategyFutures = new ConstantStepStrategy("TA futures", 20);
	public static final ConstantStepStrategy EurexSOStepStrategyOptions = new ConstantStepStrategy("EurexSS options", 0.01);
	public static final ConstantStepStrategy EurexSOStepStrategyFutures = new ConstantStepStrategy("EurexSS futures", 0.0001);
	public static final ConstantStepStrategy EurexStepStrategyOptions = new ConstantStepStrategy("Eurex options", 0.1);
	public static final ConstantStepStrategy DAXStepStrategyFutures = new ConstantStepStrategy("DAX futures", 0.5);
	public static final ConstantStepStrategy ESXStepStrategyFutures = new ConstantStepStrategy("ESX futures", 1);
	public static final ConstantStepStrategy GBLStepStrategyFutures = new ConstantStepStrategy("GBL futures", 0.01);
	public static final ConstantStepStrategy SMIStepStrategyFutures = new ConstantStepStrategy("SMI futures", 1);
	public static final ConstantStepStrategy RDXStepStrategyFutures = new ConstantStepStrategy("DAX futures", 0.5);
    public static final ConstantStepStrategy GBMStepStrategyFutures = new ConstantStepStrategy("GBM futures", 0.01);
    public static final ConstantStepStrategy BTPStepStrategyFutures = new ConstantStepStrategy("BTP futures", 0.01);
    public static final ConstantStepStrategy GBXStepStrategyFutures = new ConstantStepStrategy("GBX futures", 0.02);
    public static final ConstantStepStrategy GBSStepStrategyFutures = new ConstantStepStrategy("GBS futures", 0.005);
    public static final ConstantStepStrategy ESBStepStrategyFutures = new ConstantStepStrategy("ESB futures", 0.01);
    public static final ConstantStepStrategy OATStepStrategyFutures = new ConstantStepStrategy("OAT futures", 0.01);
	public static final ConstantStepStrategy EurexFxStepStrategyOptions = new ConstantStepStrategy("Forex options", 0.00005);
	public static final ConstantStepStrategy EurexFxStepStrategyFutures = new ConstantStepStrategy("Forex futures and spreads", 0.00005);
	public static final ConstantStepStrategy FTSEStepStrategyOptions = new ConstantStepStrategy("FTSE options", 0.5);
	public static final ConstantStepStrategy FTSEStepStrategyFutures = new ConstantStepStrategy("FTSE futures", 0.5);
	public static final ConstantStepStrategy CACStepStrategyOptions = new ConstantStepStrategy("CAC options", 0.1);
	public static final ConstantStepStrategy CACStepStrategyFutures = new ConstantStepStrategy("CAC futures", 0.5);
	public static final ConstantStepStrategy AEXStepStrategyFutures = new ConstantStepStrategy("AEX futures", 0.05);
	public static final ConstantStepStrategy MiniSPAndNasdaq100StepStrategyFutures = new ConstantStepStrategy("MiniSPAndNasdaq futures", .25);
	public static final ConstantStepStrategy MiniSP400MIDStepStrategyFutures = new ConstantStepStrategy("MiniSP400MID futures", .1);
	public static final ConstantStepStrategy MiniDJStepStrategyFutures = new ConstantStepStrategy("MiniDJ futures", 1.0d);
	public static final ConstantStepStrategy MiniSPStepStrategySpreads = new ConstantStepStrategy("MiniSP spreads", .05d);
	public static final ConstantStepStrategy NIKKEI255$StepStrategyFutures = new ConstantStepStrategy("NIKKEI255$ futures", 5);
	/**
	 * Has the same name "Forex options" and the same step as EurexFxStepStrategyOptions, so equals
	 * returns true between the two and both give the same hashCode, making them one key in any
	 * hash-based collection.
	 */
	public static final ConstantStepStrategy CMEFxStepStrategyOptions = new ConstantStepStrategy("Forex options", 0.00005);
	public static final ConstantStepStrategy CMEFxStepStrategyFutures = new ConstantStepStrategy("CME Forex futures and spreads", 0.0001);
	public static final ConstantStepStrategy CMEFxStepStrategySpreads = new ConstantStepStrategy("Forex spreads", 0.00005);
    public static final ConstantStepStrategy CMEFxJPYStepStrategyFutures = new ConstantStepStrategy("Forex JPY futures", 0.0000005);
	public static final ConstantStepStrategy CMEFxJPYStepStrategySpreads = new ConstantStepStrategy("Forex JPY spreads", 0.0000005);
    public static final ConstantStepStrategy CMEFxEURGBPStepStrategySpreads = new ConstantStepStrategy("Forex EURGBP spreads", 0.000025);
    public static final ConstantStepStrategy CMEFxILSStepStrategySpreads = new ConstantStepStrategy("Forex ILS spreads", 0.000005);
	public static final ConstantStepStrategy CMEEuropeFxStepStrategyFutures = new ConstantStepStrategy("Europe Forex futures and spreads", 0.00005);
	public static final ConstantStepStrategy CMEEuropeFxStepStrategySpreads = new ConstantStepStrategy("Europe Forex spreads", 0.00001);
	public static final ConstantStepStrategy CMEEuropeJPYStepStrategyFutures = new ConstantStepStrategy("Europe Forex JPY futures", 0.005);
	public static final ConstantStepStrategy CMEEuropeJPYStepStrategySpreads = new ConstantStepStrategy("Europe Forex JPY spreads", 0.001);
	public static final ConstantStepStrategy CMEEURODOLLARStrategyFutures = new ConstantStepStrategy("CME eurodollar futures and spreads", .005);
	public static final ConstantStepStrategy CMEEURODOLLARPacksBundles = new ConstantStepStrategy("CME eurodollar packs and bundles", .0025);
	public static final ConstantStepStrategy CMET1UStrategyFutures = new ConstantStepStrategy("CME T1U futures and spreads", .0025);
	public static final ConstantStepStrategy CME1EStrategyFutures = new ConstantStepStrategy("CME 1E", .01);
	public static final ConstantStepStrategy CMEGasOilStrategyFutures = new ConstantStepStrategy("CME GasOil futures", .05);
	public static final ConstantStepStrategy CMEFTSEUSDFutures = new ConstantStepStrategy("CME FTSE USD futures", .1);
	public static final ConstantStepStrategy CMEFTSEChina50Futures = new ConstantStepStrategy("CME FTSE China50 futures", 5.0d);
	public static final ConstantStepStrategy CMEIBOVStrategyFutures = new ConstantStepStrategy("CME IBOV", 5);
	public static final ConstantStepStrategy CMEIBOVStrategyOptions = new ConstantStepStrategy("CME IBOV options", 1.0);
	public static final ConstantStepStrategy OsakaStepStrategyFutures = new ConstantStepStrategy("Osaka futures", 5);
	public static final ConstantStepStrategy OsakaStepStrategyLargeFutures = new ConstantStepStrategy("Osaka Large futures", 10);
	public static final ConstantStepStrategy OsakaStepStrategySpreads = new ConstantStepStrategy("Osaka spreads", 1);
	public static final ConstantStepStrategy OsakaTopixMiniStepStrategyFutures = new ConstantStepStrategy("Osaka Topix Mini futures", 0.25);
	public static final ConstantStepStrategy OsakaTopixStepStrategyFutures = new ConstantStepStrategy("Osaka Topix futures", 0.5);
	public static final ConstantStepStrategy IBEXStepStrategyOptions = new ConstantStepStrategy("IBEX options", 1);
	public static final ConstantStepStrategy IBEXStepStrategyFutures = new ConstantStepStrategy("IBEX futures", 1);
	public static final ConstantStepStrategy IBEXStepStrategyFuturesMini = new ConstantStepStrategy("IBEX MINI futures", 5);
	public static final ConstantStepStrategy IBEXStepStrategySpreads = new ConstantStepStrategy("IBEX spreads", 0.5);
	public static final ConstantStepStrategy IBEXStepStrategyStockOptions = new ConstantStepStrategy("IBEX stock options", 0.01);
	public static final ConstantStepStrategy IBEXStepStrategyStockDiv = new ConstantStepStrategy("IBEX stock div", 0.001);
	public static final ConstantStepStrategy UXStepStrategyOptionsAndFutures = new ConstantStepStrategy("UX options and futures", 0.10);
	public static final ConstantStepStrategy SPYStepStrategy = new ConstantStepStrategy("SPY", 0.01);
	public static final ConstantStepStrategy DefaultLifeStepStrategyFutures = new ConstantStepStrategy("Default Life futures", 0.01);
	public static final ConstantStepStrategy DefaultLifeStepStrategyOptions = new ConstantStepStrategy("Default Life options", 0.01);
	public static final ConstantStepStrategy DefaultLifeStepStrategySpreads = new ConstantStepStrategy("Default spreads", 0.01);
	public static final ConstantStepStrategy EuriborStepStrategyFutures = new ConstantStepStrategy("Euribor futures and spreads", 0.005);
	public static final ConstantStepStrategy LiffeStepStrategySterlingPB = new ConstantStepStrategy("Sterling PB", 0.25);
	public static final ConstantStepStrategy LiffeStepStrategyEuriborPB = new ConstantStepStrategy("Euribor PB", 0.25);
	public static final ConstantStepStrategy LifeHalfTickStepStrategyFutures = new ConstantStepStrategy("Half Tick futures", 0.005);	
	public static final ConstantStepStrategy NiftySGXStepStrategyFutures = new ConstantStepStrategy("Nifty SGX futures", 0.5);
	public static final ConstantStepStrategy NiftySGXStepStrategyOptions = new ConstantStepStrategy("Nifty SGX options", 0.1);
	public static final ConstantStepStrategy NiftySGXStepStrategySpreads = new ConstantStepStrategy("Nifty SGX spreads", 0.5);
	public static final ConstantStepStrategy MSCISGXStepStrategy = new ConstantStepStrategy("MSCI SGX", 0.1);
	public static final ConstantStepStrategy NikkeiSGXStepStrategyOptions = new ConstantStepStrategy("NIKKEI SGX options", 1);
	public static final ConstantStepStrategy NikkeiSGXStepStrategyFutures = new ConstantStepStrategy("NIKKEI SGX futures", 5);
	public static final ConstantStepStrategy NikkeiSGXStepStrategySpreads = new ConstantStepStrategy("NIKKEI SGX spreads", 1);
	public static final ConstantStepStrategy INRUSDStepStrategyFutures = new ConstantStepStrategy("INRUSD SGX spreads", 0.01);
	public static final ConstantStepStrategy A50StepStrategyFutures = new ConstantStepStrategy("A50 SGX spreads", 2.5);
	public static final ConstantStepStrategy KRXStepStrategyFutures = new ConstantStepStrategy("KRX futures", 0.05);
	public static final ConstantStepStrategy ItalyStepStrategyFutures = new ConstantStepStrategy("Italy futures", 5);
	public static final ConstantStepStrategy OsloStepStrategyFutures = new ConstantStepStrategy("Oslo futures", 0.1);
	public static final ConstantStepStrategy SFEDefaultStepStrategyFuturesSpreads = new ConstantStepStrategy("SFE futures", 0.01);
	public static final ConstantStepStrategy SFEXTStepStrategyFuturesSpreads = new ConstantStepStrategy("SFE XT futures", 0.005);
	public static final ConstantStepStrategy NasdaqOMXStepStrategyFutures = new ConstantStepStrategy("NasdaqOMX futures", 0.25);
	public static final ConstantStepStrategy TSXStepStrategyFutures = new ConstantStepStrategy("TSX futures", 0.1);
	public static final ConstantStepStrategy TSXStepStrategySpreads = new ConstantStepStrategy("TSX spreads", 0.01);
	public static final ConstantStepStrategy MXTickStepStrategy = new ConstantStepStrategy("MX Tick", 0.01);
	public static final ConstantStepStrategy MXHalfTickStepStrategy = new ConstantStepStrategy("MX 1/2 Tick", 0.005);
	public static final ConstantStepStrategy TIBORStepStrategyFutures = new ConstantStepStrategy("TIBOR futures", 0.005);
	public static final ConstantStepStrategy TSEDefaultStepStrategyFutures = new ConstantStepStrategy("TSE futures", 0.01);
	public static final ConstantStepStrategy MSCIEuropeStepStrategyFutures = new ConstantStepStrategy("MSCIEurope", 0.05);
	public static final ConstantStepStrategy MSCIPanEuropeStepStrategyFutures = new ConstantStepStrategy("MSCIPanEurope", 0.1);
	public static final ConstantStepStrategy MSCIWorldStepStrategyFutures = new ConstantStepStrategy("MSCIWorld", 1);
	public static final ConstantStepStrategy MSCIWorldPriceStepStrategyFutures = new ConstantStepStrategy("MSCIWorldPrice", 0.5);
	public static final ConstantStepStrategy MSCIMiniWorldStepStrategyFutures = new ConstantStepStrategy("MSCIMiniWorld", 0.1);
	public static final ConstantStepStrategy MSCIEmergingStepStrategyFutures = new ConstantStepStrategy("MSCIEmerging", 0.1);
	public static final ConstantStepStrategy MSCIEmergingPriceStepStrategyFutures = new ConstantStepStrategy("MSCIEmergingPrice", 0.5);
	public static final ConstantStepStrategy TaiwanStepStrategyFutures = new ConstantStepStrategy("Taiwan futures", 1);
	public static final ConstantStepStrategy RussellStepStrategyFutures = new ConstantStepStrategy("Russell futures", 0.1);
	public static final ConstantStepStrategy RussellStepStrategySpreads = new ConstantStepStrategy("Russell spreads", 0.05);

	public static final ConstantStepStrategy ErisStepStrategyFutures = new ConstantStepStrategy("Eris futures", 5);

	public static final ConstantStepStrategy DefaultStepStrategyOptions = new ConstantStepStrategy("Default options", 0.1);
	public static final ConstantStepStrategy DefaultStepStrategyFutures = new ConstantStepStrategy("Default futures", 0.5);

	/**
	 * The only field that equals, hashCode and toString use, and the key handed to the database
	 * utility on save.
	 */
	private final String name;
    /**
     * Not final, unlike name: setStep can replace it after construction, and every method that
     * returns or rounds by the step reads this field at call time.
     */
    private double step;
	/**
	 * Starts true for every new instance, including ones rebuilt by loadFromDB, since the flag is
	 * neither saved nor loaded; this class only stores and reports it and does not consult it in
	 * setStep.
	 */
	private boolean editable = true;

    /**
     * No check is made on step; a zero step would make the rounding methods divide by zero, which
     * in floating point gives infinity or NaN rather than an exception.
     */
    public ConstantStepStrategy(String name, double step) {
		this.name = name;
        this.step = step;
    }

	@Override
	public String getName() {
		return name;
	}

	@Override
    public double getStep(double price, BuySell direction, Tradable tradable) {
        return step;
    }

	@Override
	public double getStepDown(double price, Tradable tradable) {
		return step;
	}

	@Override
	public double getStepUp(double price, Tradable tradable) {
		return step;
	}

	@Override
	public StepStrategyType getStepStrategyType() {
		return StepStrategyType.constant;
	}

	/**
	 * Both rounding methods read the step through this getter, so a setStep call changes their
	 * grid from then on.
	 */
	public double getStep() {
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }

	@Override
	public void saveToDB(){
		DynamicBaseAssetDBUtils.saveConstantStepStrategy(name, step);
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public float getClosestPrice(float price, Tradable tradable) {
		return Stuff.round(price, getStep());
	}

	@Override
	public float getClosestPrice(float price, final RoundingMode mode, Tradable tradable) {
		double step = getStep();
		// Number of whole steps nearest to the price; the division is done in double because step
		// is a double.
		long roundedPriceInSteps = Math.round(price / step);
		final float fPrice;
		// If the price lies within 1% of a step of a grid point, that point is used regardless of
		// mode, so float noise does not push it a full tick: 99.99999 with step 0.5 gives
		// 199.99998 steps, rounded to 200, off by 0.00002, so 100.0 is returned instead of
		// flooring to 99.5.
		if (Math.abs(roundedPriceInSteps - price / step) < 0.01) {
			fPrice = (float)(roundedPriceInSteps * step);
		} else if (mode == RoundingMode.DOWN) { //floor
			fPrice = (float)(Math.floor(price / step) * step);
		} else if (mode == RoundingMode.UP) { //ceiling
			fPrice = (float)(Math.ceil(price / step) * step);
		} else {
			// Only off-grid prices reach this branch, so a mode such as HALF_UP returns normally
			// for a price already on the grid and throws only when the price lies between ticks.
			throw new UnsupportedOperationException("Rounding mode : " + mode + " is not supported");
		}
		return fPrice;
	}

	@Override
	public float getClosestPriceNew(float price, final RoundingMode mode, Tradable tradable) {
		float step = (float)getStep();
		final float fPrice;
		// With both operands float, Math.round takes the float overload and returns an int, which
		// is widened to long here.
		long roundedPriceInSteps = Math.round(price / step);
		// Near-grid tolerance is 0.005 of a step here against 0.01 in the older variant, so fewer
		// prices are snapped before the mode is applied.
		if (Math.abs(roundedPriceInSteps -  price / step) < 0.005) {
			fPrice = roundedPriceInSteps * step;
		} else if (mode == RoundingMode.DOWN) { //floor
			fPrice = (float)(Math.floor(price / step) * step);
		} else if (mode == RoundingMode.UP) { //ceiling
			fPrice = (float)(Math.ceil(price / step) * step);
		} else if (mode == RoundingMode.HALF_DOWN || mode == RoundingMode.HALF_UP) {
			fPrice = roundedPriceInSteps * step;
		} else {
			// Any other mode, such as HALF_EVEN or CEILING, throws, but only for prices outside
			// the near-grid tolerance.
			throw new UnsupportedOperationException("Rounding mode : " + mode + " is not supported");
		}
		// Every branch that does not throw ends here, so the result of any mode is passed through
		// Stuff.removeFloatBullshit together with the float step before it is returned.
		return Stuff.removeFloatBullshit(fPrice, step);
	}

	@Override
	public boolean isBase32() {
		return false;
	}

	/**
	 * Rebuilds an instance from the current row's name and step columns; JDBC getDouble returns 0
	 * for an SQL NULL, which would give a zero step, and the editable flag restarts at its default
	 * because it is not read.
	 */
	public static StepStrategy loadFromDB(ResultSet resultSet) throws SQLException {
		final String name = resultSet.getString("name");
		final double step = resultSet.getDouble("step");
		return new ConstantStepStrategy(name, step);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ConstantStepStrategy that = (ConstantStepStrategy) o;
		return name != null ? name.equals(that.name) : that.name == null;
	}

	@Override
	public int hashCode() {
		// Derived from the name alone to stay consistent with equals; a null name hashes to 0.
		return name != null ? name.hashCode() : 0;
	}
}
