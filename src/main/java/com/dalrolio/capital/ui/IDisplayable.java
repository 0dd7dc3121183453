/*
 * Objects with a display string, plus a comparator that orders them by String's case-sensitive
 * natural order; a null display string throws.
 */
package com.dalrolio.capital.ui;

import java.util.Comparator;

public interface IDisplayable {
	public static Comparator<IDisplayable> displayComparator = new Comparator<IDisplayable>() {
		@Override
		public int compare(IDisplayable o1, IDisplayable o2) {
			return o1.getDisplayString().compareTo(o2.getDisplayString());
		}
	};

	String getDisplayString();
}
