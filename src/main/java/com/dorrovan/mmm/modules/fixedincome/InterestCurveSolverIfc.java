package com.dorrovan.mmm.modules.fixedincome;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.ui.graph.keyval.KeyValGraphLogic;

/**
 * This is the interface of the Fixed Income module Solver.
 */
public interface InterestCurveSolverIfc {

	/**
	 * This method is Used to solve the model.
	 */
	public void solve();

	/**
	 * This method is Used to solve the model with the given spreads.
	 */
	abstract void solveWithSpreads(double spreads);

	/**
	 * This method is Used to solve the model with the given spreads and factors.
	 */
	abstract void solveWithSpreadsAndFactors(double factors, double[] dFactors);

	/**
	 * Computes the interest rate curve average; returns a boxed Float, so callers must allow for
	 * null.
	 */
	public  Float calcInterestCurveAverage();

	/**
	 * This method calculates the interest rate curve Slope.
	 */
	public  Float calcInterestCurveSlope();

	/**
	 * Computes the curve delta figures and returns them together in one InterestCurveDeltaData.
	 */
	public InterestCurveDeltaData calcInterestCurveDelta();

	/**
	 * Tells whether this solver cares about updates to the given Tradable.
	 */
	boolean isInterested(Tradable tradable);
	/**
	 * Notifies the solver that a Tradable was updated.
	 * @param tradable is the Tradable 
	 */
	public abstract void tradableChanged(Tradable tradable);

	/**
	 * Notifies the solver that a Ticker was updated.
	 * @param ticker is the Ticker Changed
	 */
	public abstract void tickerChanged(Ticker ticker);
	/**
	 * Notifies the solver that a Position was changed.
	 * @param position is the Position Changed
	 */
	public abstract void positionChanged(Position position);

	/**
	 * Graph logic keyed by a Float with Double values, for plotting the curve.
	 */
	public KeyValGraphLogic<Float, Double> getInterestCurveGraphLogic();
	public KeyValGraphLogic<Float, Double> getInterestCurveBidAskGraphLogic();

	/**
	 * Sampling settings; saveSettings persists whatever values are set here.
	 */
	public abstract float getSamplingTime();
	abstract void setSamplingTime(float samplingTime);
	public int getSamplesToAverage();
	public void setSamplesToAverage(int samplesToAverage);
	int getNumberOfSamples();
	void saveSettings();
}
