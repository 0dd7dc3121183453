/*
 * Fits a five-coefficient curve to four (x, y) points with the Apache Commons Math
 * Levenberg-Marquardt optimizer. F5Param supplies both the model value and its analytic gradient,
 * and CurveFitter calls them repeatedly while it adjusts the coefficients; main builds the
 * optimizer, loads the points and prints the fitted coefficients.
 */
package com.dalrolio.capital.util.solver;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.optimization.OptimizationException;
import org.apache.commons.math.optimization.fitting.CurveFitter;
import org.apache.commons.math.optimization.fitting.ParametricRealFunction;
import org.apache.commons.math.optimization.general.LevenbergMarquardtOptimizer;

public class CurveFitter5Param {

	public static class F5Param implements ParametricRealFunction {

		@Override
		public double value(double k, double[] param) {
			double A = param[1];
			double alpha = param[2];
			double r = param[3];
			double C = param[4];
			// The radicand must stay non-negative or the result is NaN; with the start guess
			// {0.04, 0.4, -0.4, 0, 0.1} and k = -0.2615 it is about 0.1938, giving roughly 44.03
			// against the observed 23.35.
			return 100*Math.sqrt(( param[0] + A* (alpha*(k-r) + Math.sqrt( (k-r)*(k-r) + C*C) ) ) );
		}

		/**
		 * Returns derivatives of the 100*sqrt(...) value, obtained by scaling the derivatives of
		 * the radicand by the outer chain-rule factor.
		 */
		public double[] gradient(double k, double[] param) {
			double A = param[1];
			double alpha = param[2];
			double r = param[3];
			double C = param[4];
			double sqrt_r_k = Math.sqrt( (k-r)*(k-r) + C*C) ;
			double[] res = new double[5];
			/*
			 * Partial derivatives of the inner expression
			 * p0 + A*(alpha*(k-r) + sqrt((k-r)^2 + C^2))
			 * with respect to each of the free coefficients.
			 */
			res[0] =  1.0; 
			
			res[1] = alpha*(k-r) + sqrt_r_k;
			
			res[2]= A*(k-r);
			
			// Derivative with respect to r, which equals -A*alpha - A*(k-r)/sqrt_r_k; with C = 0
			// and k = r the divisor here and on the next term is zero.
			res[3] = -A*alpha+ ( A*(2*r-2*k) )/(2*sqrt_r_k) ;
			
			res[4] = (A*C)/sqrt_r_k;
			
			// Since d(100*sqrt(u))/du = 50/sqrt(u), each inner derivative is multiplied by this
			// factor.
			double outer = 50/Math.sqrt(param[0] + A*(alpha*(k-r) + sqrt_r_k));
			for (int i = 0; i < res.length; i++) {
				res[i] *= outer;
			}
			return res ;
		}

	}

	public static void main(String[] args) {
		LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();
		
		optimizer.setMaxIterations(10000);
		CurveFitter fitter = new CurveFitter(optimizer);

		double[] y = new double[] { 23.35, 23.11,22.876,22.64};
		double[] x = new double[] {  -0.2615, -0.2498,-0.2382,-0.2268 };

		for (int i = 0; i < x.length; i++) {
			fitter.addObservedPoint(x[i], y[i]);
		}

		// start fitting from the given initial parameters
		try {
			// The returned array keeps the order of param: param[0], A, alpha, r, C.
			double[] coefficients = fitter.fit(new F5Param(), new double[] { 0.04, 0.4, -0.4, 0,0.1 });
			for (int i = 0; i < coefficients.length; i++){
				double coefficient = coefficients[i];
			    System.out.println("a i  = "+ coefficient);
			}
		} catch (FunctionEvaluationException e) {
			e.printStackTrace();
		} catch (OptimizationException e) {
			e.printStackTrace();
		}

		
	}

}
