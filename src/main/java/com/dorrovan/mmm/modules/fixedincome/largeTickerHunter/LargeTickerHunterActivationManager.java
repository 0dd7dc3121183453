/*
 * Keeps a process-wide on/off flag per BaseAsset and the listeners to notify when that flag is
 * set. All state lives in one static map whose entries are created lazily by either setActive or
 * addActivationListener. This lets a listener registered before any setActive call still be
 * notified later. setActive stores the flag and then calls every listener of that asset in
 * registration order. It does this on every call, even when the value has not changed.
 */
package com.dorrovan.mmm.modules.fixedincome.largeTickerHunter;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

import java.util.HashMap;
import java.util.Map;

public class LargeTickerHunterActivationManager {
	private static final Map<BaseAsset, Activation> activationMap = new HashMap<BaseAsset, Activation>();

	public static void setActive(BaseAsset baseAsset, boolean isActive){
		Activation activation = activationMap.get(baseAsset);
		if (activation == null){
			activation = new Activation();
			activationMap.put(baseAsset, activation);
		}
		activation.isActive = isActive;
		// Walks the list from the first node after the header until it reaches a header node
		// again, passing the new value to each listener.
		Node<ValueChangeListener<Boolean>> listener = activation.activationListeners.next();
		while (listener.isNotHeader()){
			listener.value.valueChanged(isActive);
			listener = listener.next();
		}
	}

	public static boolean isActive(BaseAsset baseAsset){
		Activation activation = activationMap.get(baseAsset);
		// An asset that was never set, or only had listeners added, reads as inactive.
		if (activation != null && activation.isActive){
			return true;
		}
		return false;
	}

	public static void addActivationListener(BaseAsset baseAsset, ValueChangeListener<Boolean> listener){
		Activation activation = activationMap.get(baseAsset);
		if (activation == null){
			activation = new Activation();
			activationMap.put(baseAsset, activation);
		}
		activation.activationListeners.addLast(listener);
	}

	/**
	 * One entry per BaseAsset, holding its flag, which starts as false, and its listeners in the
	 * order they were added.
	 */
	private static class Activation{
		public boolean isActive = false;
		public Header<ValueChangeListener<Boolean>> activationListeners = new Header<ValueChangeListener<Boolean>>();
	}
}
