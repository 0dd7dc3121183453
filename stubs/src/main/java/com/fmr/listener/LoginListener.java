package com.fmr.listener;

/**
 * Stands in for the FMR API's LoginListener.
 */
public interface LoginListener {

	void loginSuccessful(long nanoTime);

	void loginUnsuccessful(long nanoTime);
}
