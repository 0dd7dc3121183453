package com.dalrolio.capital.util.solver;

import com.jniwrapper.Callback;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;

/**
 * Native callback whose signature is two pointers followed by the two int sizes, returning a void
 * pointer.
 */
public abstract class FitFunc extends Callback {

		
		protected PrimitiveArray parameters;
		
		protected PrimitiveArray yvector;
		
		protected Int paramsize = new Int();
		
		protected Int ysize = new Int();
		
		protected Pointer.Void resultValue = new Pointer.Void();
		
		public FitFunc() {
			
			
			// parameters and yvector are still null here, since field initialisers leave them
			// unset before the constructor runs.
			init(
					new Parameter[] {new Pointer(parameters),new Pointer(yvector), paramsize, ysize}, 
					resultValue);
			
		}
	}
