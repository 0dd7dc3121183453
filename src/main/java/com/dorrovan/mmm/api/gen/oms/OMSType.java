package com.dorrovan.mmm.api.gen.oms;

/**
 * Identifies an OMS: either one of the known kinds, or a fix/onix OMS named with a suffix (such as
 * "fixTT"). Used as a map key, so equal names mean equal types.
 */
public interface OMSType {

	String name();

	enum OMSTypeEnum implements OMSType {
		SimLight, SimLight2, SimNoOrders, fix, onix, XETS, ETS, Ukraine, Sivron, SivronAlgoFix, Scorpion, Proxy, CS,
		Omnet, KRX, JPM, FMR, Euronext, Client, None
	}

	class OMSTypeWithSuffix implements OMSType {

		private final String name;

		public OMSTypeWithSuffix(String name) {
			this.name = name;
		}

		@Override
		public String name() {
			return name;
		}

		@Override
		public boolean equals(Object o) {
			// Equal only to another suffixed type with the same name, never to an enum constant.
			return o instanceof OMSTypeWithSuffix && name.equals(((OMSTypeWithSuffix) o).name);
		}

		@Override
		public int hashCode() {
			// Hashes the name so that hashing agrees with equals.
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
