/*
 * Calls the native function LMNC from the lmhelper library through JNIWrapper, passing a callback,
 * a two-double parameter array, its length and an options structure, then prints the integer it
 * returns.
 */
package com.dalrolio.capital.util.solver;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;

public class LevMarSolver {

	public static void main(String[] args) {
		Library lmlib = new Library("lmhelper");
		Function lmnc = lmlib.getFunction("LMNC");

		FitFunc fitFunc = new FitFunc() {
			public void callback() {
			}
		};

		PrimitiveArray params = new PrimitiveArray(DoubleFloat.class, 2);
		Int result = new Int();
		lmnc.invoke(result, fitFunc, new Pointer(params), new Int(2), new Pointer(new lmoptions()));
		System.out.println("LMNC returned " + result.getValue());
	}

	public class LMOPTIONS2 extends lmoptions {
		@Override
		public Object clone() {
			// The copy is a plain lmoptions rather than an LMOPTIONS2, filled from this instance
			// by initFrom.
			lmoptions clone = new lmoptions();
			clone.initFrom(this);
			return (clone);
		}
	}

}
