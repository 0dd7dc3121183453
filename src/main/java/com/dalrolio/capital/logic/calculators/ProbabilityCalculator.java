/*
 * Models a normal distribution with a given mean and variance. The constructor checks the variance
 * and caches sigma, its inverse, the inverse squared and the density constant, which PDF and CDF
 * then reuse. CDF turns x into a standard score z and picks one of three rational approximations
 * by |z|, returning the lower-tail probability P(X ≤ x).
 */
package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

public class ProbabilityCalculator  {

	//-------------------- Cumulative Normal Distribution functions
	//
	//   These routines compute cumulative normal distribution functions
	//   using rational Chebyshev approximations.

	private static double MACHINE_EPSILON = 1.0E-12;

	private static double[] aCoefficients = {2.2352520354606839287,
			161.02823106855587,
			1067.6894854603709,
			18154.981253343561,
			0.065682337918207449113};

	private static double[] bCoefficients = {47.20258190468824187,
			976.09855173777669,
			10260.932208618978,
			45507.789335026729,
			};

	private static double[] cCoefficients = {0.39894151208813466764,
			8.8831497943883759412,
			93.506656132177855979,
			597.27027639480026226,
			2494.5375852903726711,
			6848.1904505362823326,
			11602.651437647350124,
			9842.7148383839780218,
			1.0765576773720192317e-8};

	private static double[] dCoefficients = {22.266688044328115691,
			235.38790178262499861,
			1519.377599407554805,
			6485.558298266760755,
			18615.571640885098091,
			34900.952721145977266,
			38912.003286093271411,
			19685.429676859990727};

	private static double half = 0.5;

	private static double[] pCoefficients = {0.21589853405795699,
			0.1274011611602473639,
			0.022235277870649807,
			0.001421619193227893466,
			2.9112874951168792e-5,
			0.02307344176494017303};

	private static double one   = 1.;
	private static double[] qCoefficients = {1.28426009614491121,
			0.468238212480865118,
			0.0659881378689285515,
			0.00378239633202758244,
			7.29751555083966205e-5};

	private static double sixten = 1.6;
	private static double sqrpi  = 3.9894228040143267794e-1;
	private static double thrsh  = 0.66291;
	private static double root32 = 5.656854248;
	private static double zero   = 0.;

	private static double OneOverRoot2Pi = 1.0 / Math.sqrt(Math.PI * 2.0);

	private double mean_;
	private double sigma_;
	private double oneOverSigma_;
	private double oneOverSigmaSqr_;
	private double c_;

	/**
	 * The second argument is the variance, not the standard deviation: passing 4 gives sigma_ = 2.
	 */
	public ProbabilityCalculator(double mean, double var) {
		super();

		mean_ = mean;
		setVariance(var);
	}

	/**
	 * Throws before Math.sqrt for zero or negative variance, so sigma_ is positive and every later
	 * division by it is defined.
	 */
	private void setVariance(double var) {
		if (var <= 0.0) {
			throw new PlatformException("Error in variance", ExceptionSeverity.warning);
		}

		sigma_ = Math.sqrt(var);
		oneOverSigma_ = 1.0 / sigma_;
		oneOverSigmaSqr_ = oneOverSigma_ * oneOverSigma_;
		// c_ is the density's peak height 1/(sigma·√(2π)); with variance 1 it is about 0.3989.
		c_ = oneOverSigma_ * OneOverRoot2Pi;
	}

	/**
	 * Computes c_·exp(−(x−mean)²/(2σ²)) from the cached values; at x = mean it returns c_ exactly.
	 */
	public double PDF(double x) {
		double xMinusMuSqr = (x - mean_);
		xMinusMuSqr *= xMinusMuSqr;
		return c_ * Math.exp(-0.5 * xMinusMuSqr * oneOverSigmaSqr_);
	}

	public double CDF(double x) {
		double ccum = 0., cum = 0.;
		int i;

		double arg;
		double del,temp;
		double xden,xnum,xsq,y;
		double z;

		// Standardizes x; for mean 10, variance 4 and x = 12, arg is 1, which lands in the middle
		// branch.
		arg = (x - mean_) / sigma_;

		final double min = 1.0e-15;

		z = arg;
		y = Math.abs(z);
		if (y <= thrsh) {
			//
			//  Evaluate anorm for |X| <= 0.66291
			//
			xsq = zero;
			// When |z| is at most MACHINE_EPSILON, xsq stays zero, so temp reduces to z·a[3]/b[3].
			if (y > MACHINE_EPSILON) xsq = z*z;
			xnum = aCoefficients[4]*xsq;
			xden = xsq;
			for (i = 0; i < 3; i++) {
				xnum = (xnum + aCoefficients[i])*xsq;
				xden = (xden + bCoefficients[i])*xsq;
			}
			temp = z * (xnum + aCoefficients[3])/(xden + bCoefficients[3]);
			// The approximation is odd in z, so both tails come from adding and subtracting one
			// term and no swap is needed here.
			cum = half + temp;
			ccum = half - temp;
		} else if (y <= root32) {
			//
			//  Evaluate anorm for 0.66291 <= |z| <= sqrt(32)
			//
			xnum = cCoefficients[8]*y;
			xden = y;
			for (i = 0; i < 7; i++) {
				xnum = (xnum + cCoefficients[i])*y;
				xden = (xden + dCoefficients[i])*y;
			}
			cum = (xnum + cCoefficients[7])/(xden + dCoefficients[7]);
			// Splits y² as xsq² + del, since del = y² − xsq², so the two exponentials multiply to
			// exp(−y²/2).
			xsq = Math.floor(y*sixten)/sixten;
			del = (y - xsq)*(y + xsq);
			cum = Math.exp(-(xsq*xsq*half)) * Math.exp(-(del*half)) * cum;
			ccum = one - cum;
			// Up to this point cum holds the tail beyond |z|; for positive z it is swapped so that
			// cum stays the lower tail.
			if (z > zero) {
				temp = cum;
				cum = ccum;
				ccum = temp;
			}
		} else {
			//
			//  Evaluate anorm for |z| > sqrt(32)
			//
			cum = 0.;
			// The far-tail branch works in powers of 1/z²; for z = −6 that is 1/36.
			xsq = one / (z * z);
			xnum = pCoefficients[5] * xsq;
			xden = xsq;
			for (i = 0; i < 4; i++) {
				xnum = (xnum + pCoefficients[i]) * xsq;
				xden = (xden + qCoefficients[i]) * xsq;
			}
			cum = xsq * (xnum + pCoefficients[4]) / (xden + qCoefficients[4]);
			cum = (sqrpi - cum) / y;
			// Uses z rather than y, but xsq² + del still equals z², so the exponential factor is
			// the same.
			xsq = Math.floor(z * sixten) / sixten;
			del = (z - xsq) * (z + xsq);
			cum = Math.exp(-(xsq * xsq * half)) * Math.exp(-(del * half)) * cum;
			ccum = one - cum;
			if (z > zero) {
				temp = cum;
				cum = ccum;
				ccum = temp;
			}
		}
		// Results below 1e-15 are flushed to exactly 0, so a far lower tail returns 0.
		if (cum < min) {
			cum = 0.;
		}
		if (ccum < min) {
			ccum = 0.;
		}

		return cum;
	}
}
