package com.dalrolio.capital.util.solver;

import com.jniwrapper.Callback;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

/**
 * Native callback whose signature is two pointers followed by the two int sizes, returning a void
 * pointer.
 */
public abstract class FitFunc extends Callback {

		
		protected Pointer.Void parameters = new Pointer.Void();
		
		protected Pointer.Void yvector = new Pointer.Void();
		
		protected Int paramsize = new Int();
		
		protected Int ysize = new Int();
		
		protected Pointer.Void resultValue = new Pointer.Void();
		
		public FitFunc() {
			
			
			// The arrays come as addresses, since their lengths arrive only with the call: the
			// callback casts each to a Pointer on a PrimitiveArray of paramsize or ysize doubles.
			init(
					new Parameter[] {parameters, yvector, paramsize, ysize}, 
					resultValue);
			
		}
	}
