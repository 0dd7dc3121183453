package com.dorrovan.mmm.api.gen.util;

import org.apache.log4j.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks the local network interface that multicast sockets join on, by the IP address bound to it.
 * One instance per address; a null or empty address means the system default,
 * so getNetworkInterface() then returns null.
 */
public class SelectNetDriver {
	private final static Logger log = Logger.getLogger(SelectNetDriver.class);

	private static final Map<String, SelectNetDriver> instances = new HashMap<String, SelectNetDriver>();

	private final NetworkInterface networkInterface;

	private SelectNetDriver(String address) {
		NetworkInterface ni = null;
		// A blank address skips the lookup and leaves the interface null, which means the system
		// default.
		if (address != null && !address.trim().isEmpty()) {
			try {
				ni = NetworkInterface.getByInetAddress(InetAddress.getByName(address.trim()));
			} catch (Exception e) {
				log.error("could not resolve network interface " + address, e);
			}
			// A failed lookup is logged but not thrown. The null result is cached, so later calls
			// do not retry.
			if (ni == null) {
				log.error("no network interface found for " + address + ", using the system default");
			} else {
				log.info("using network interface " + ni.getName() + " for " + address);
			}
		}
		networkInterface = ni;
	}

	public static synchronized SelectNetDriver getInst(String address) {
		// Null and "" share one instance.
		String key = address == null ? "" : address;
		SelectNetDriver inst = instances.get(key);
		if (inst == null) {
			inst = new SelectNetDriver(address);
			instances.put(key, inst);
		}
		return inst;
	}

	public NetworkInterface getNetworkInterface() {
		return networkInterface;
	}
}
