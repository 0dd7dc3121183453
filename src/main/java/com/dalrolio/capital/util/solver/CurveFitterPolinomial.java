/*
 * Fits a cubic polynomial to the same four points with Levenberg-Marquardt and prints its
 * coefficients.
 */
package com.dalrolio.capital.util.solver;

import org.apache.commons.math.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math.optimization.OptimizationException;
import org.apache.commons.math.optimization.fitting.PolynomialFitter;
import org.apache.commons.math.optimization.general.LevenbergMarquardtOptimizer;

public class CurveFitterPolinomial {

	public static void main(String[] args) {
		LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();
		optimizer.setMaxIterations(10000);
		PolynomialFitter fitter = new PolynomialFitter(3,optimizer);
		
		double[] y = new double[] { 23.35, 23.11,22.876,22.64 };
		double[] x = new double[] {  -0.2615, -0.2498,-0.2382,-0.2268 };
		for (int i = 0; i < x.length; i++) {
			// Each point gets weight 1, so all four count equally in the least-squares fit.
			fitter.addObservedPoint(1,x[i], y[i]);
		}

		PolynomialFunction polynomial;
		try {
			polynomial = fitter.fit();
			// A degree-3 fit yields four coefficients, lowest power first, so bounding the loop by
			// x.length works only while there are exactly four points.
			for (int i = 0; i < x.length; i++){
				double value = polynomial.getCoefficients()[i];
			    System.out.println("a i  = "+ value);
			}
		} catch (OptimizationException e) {
			e.printStackTrace();
		}

	}

}
