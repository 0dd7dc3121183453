package com.dorrovan.mmm.utils.initializer;

/**
 * Contract polled by InitializationUtil until the subject reports itself initialized.
 */
public interface InitializationSubject {

    /**
     * Once this returns true, further polls skip isValidForInit and initializeSubject.
     */
    boolean isInitialized();
    void setInitialized(boolean initialized);

    /**
     * A check to ensure whether or not it is valid for initialization
     *  If true then the <code>initializeSubject</code> method will be called
     * @return boolean if valid for initialization
     */
    boolean isValidForInit();

    /**
     * Will be called on first event after <code>isValidForInit</code> returns true
     */
    void initializeSubject();
}
