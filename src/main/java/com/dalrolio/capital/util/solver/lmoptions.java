/*
 * Mirrors a native structure of eleven fields so JNIWrapper can pass it by pointer, as
 * LevMarSolver does when it calls LMNC. Five fields are Int and six are DoubleFloat. Each field
 * has a getter for its live wrapper, plus a getter and a setter for its plain value, and clone
 * makes an independent copy.
 */
package com.dalrolio.capital.util.solver;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class lmoptions extends Structure {

	

	/**
	 * Each wrapper is created once per instance and never replaced, so references handed out by
	 * the getters stay tied to this structure.
	 */
	private Int iterations = new Int();

	private DoubleFloat lambda = new DoubleFloat();

	private DoubleFloat threshold1 = new DoubleFloat();

	private DoubleFloat threshold2 = new DoubleFloat();

	private DoubleFloat threshold3 = new DoubleFloat();

	private DoubleFloat delta = new DoubleFloat();

	private DoubleFloat chisqr = new DoubleFloat();

	private Int resultcode = new Int();

	private Int n_func = new Int();

	private Int n_jac = new Int();

	private Int n_lin = new Int();
	/**
	 * The order of this Parameter array sets the field layout, so it must match the native
	 * structure member for member; adding, removing or reordering an entry shifts every later
	 * field.
	 */
	public lmoptions() {

		// init
		init(new Parameter[] { 
			iterations, 
			lambda,
			threshold1,
			threshold2,
			threshold3,
			delta,
			chisqr,
			resultcode,
			n_func,
			n_jac,
			n_lin
		});

	}
	/**
	 * Returns the wrapper itself, so a value set on it through setValue changes this structure
	 * too.
	 */
	public Int getIterations() {
		return iterations;
	}
	public long getIterationsValue() {
		return iterations.getValue();
	}
	public void setIterationsValue(long iterations) {
		this.iterations.setValue(iterations);
	}
	public DoubleFloat getLambda() {
		return lambda;
	}
	public double getLambdaValue() {
		return lambda.getValue();
	}
	public void setLambdaValue(double lambda) {
		this.lambda.setValue(lambda);
	}
	
	public DoubleFloat getThreshold1() {
		return threshold1;
	}
	public double getThreshold1Value() {
		return threshold1.getValue();
	}
	public void setThreshold1Value(double threshold1) {
		this.threshold1.setValue(threshold1);
	}
	
	public DoubleFloat getThreshold2() {
		return threshold2;
	}
	public double getThreshold2Value() {
		return threshold2.getValue();
	}
	public void setThreshold2Value(double threshold2) {
		this.threshold2.setValue(threshold2);
	}
	
	public DoubleFloat getThreshold3() {
		return threshold3;
	}
	public double getThreshold3Value() {
		return threshold3.getValue();
	}
	public void setThreshold3Value(double threshold3) {
		this.threshold3.setValue(threshold3);
	}
	
	public DoubleFloat getDelta() {
		return delta;
	}
	public double getDeltaValue() {
		return delta.getValue();
	}
	public void setDeltaValue(double delta) {
		this.delta.setValue(delta);
	}
	
	public DoubleFloat getChisqr() {
		return chisqr;
	}
	public double getChisqrValue() {
		return chisqr.getValue();
	}
	public void setChisqrValue(double chisqr) {
		this.chisqr.setValue(chisqr);
	}
	
	public Int getResultcode() {
		return resultcode;
	}
	public long getResultcodeValue() {
		return resultcode.getValue();
	}
	public void setResultcodeValue(long resultcode) {
		this.resultcode.setValue(resultcode);
	}
	
	public Int getN_func() {
		return n_func;
	}
	public long getN_funcValue() {
		return n_func.getValue();
	}
	public void setN_funcValue(long n_func) {
		this.n_func.setValue(n_func);
	}
	
	public Int getN_jac() {
		return n_jac;
	}
	public long getN_jacValue() {
		return n_jac.getValue();
	}
	public void setN_jacValue(long n_jac) {
		this.n_jac.setValue(n_jac);
	}
	
	public Int getN_lin() {
		return n_lin;
	}
	public long getN_linValue() {
		return n_lin.getValue();
	}
	public void setN_linValue(long n_lin) {
		this.n_lin.setValue(n_lin);
	}
	@Override
    public Object clone() {
        // Builds a fresh lmoptions with its own wrappers and fills it from this instance through
        // initFrom, so later changes to either one do not touch the other.
        lmoptions clone = new lmoptions();
        clone.initFrom(this);
        return (clone);
    }
}
