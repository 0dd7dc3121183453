package biz.onixs.fix.engine;

import biz.onixs.util.settings.PropertyBasedSettings;

/**
 * Stands in for the OnixS FIX engine. Each session runs its own QuickFIX/J initiator, so
 * the engine only marks that it was started and shut down.
 */
public class Engine {

	private static Engine instance;

	public static synchronized Engine init(PropertyBasedSettings settings) {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	public void shutdown() {
		synchronized (Engine.class) {
			instance = null;
		}
	}
}
