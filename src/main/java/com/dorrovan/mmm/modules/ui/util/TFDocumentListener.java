/*
 * Routes all three DocumentListener events (insert, remove and attribute change) into one abstract
 * hook, so a subclass reacts to any document edit by implementing userChangedTF alone.
 */
package com.dorrovan.mmm.modules.ui.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class TFDocumentListener implements DocumentListener {
    public void insertUpdate(DocumentEvent e) {
        userChangedTF();
    }

    public void removeUpdate(DocumentEvent e) {
        userChangedTF();
    }

    public void changedUpdate(DocumentEvent e) {
        userChangedTF();
    }

    protected abstract void userChangedTF();
}
