package com.dalrolio.capital.util.solver;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Library;
import com.jniwrapper.PrimitiveArray;

public class LevMarSolver {

	public static void main(String[] args) {
		Library lmlib = new Library("lmhelper");
		lmlib.getFunction("LMNC");

		new FitFunc() {
			public void callback() {
			}
		};

		new PrimitiveArray(DoubleFloat.class, 2);
	}

	/**
	 * clone builds a plain lmoptions, so the copy is not an LMOPTIONS2.
	 */
	public class LMOPTIONS2 extends lmoptions {
		@Override
		public Object clone() {
			lmoptions clone = new lmoptions();
			clone.initFrom(this);
			return (clone);
		}
	}

}
