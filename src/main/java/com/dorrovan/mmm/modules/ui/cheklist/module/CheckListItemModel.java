/*
 * Bindable bean for a check list item. Each setter fires a property change with the old and new
 * values, so bound checkbox and label views update.
 */
package com.dorrovan.mmm.modules.ui.cheklist.module;

import com.jgoodies.binding.beans.Model;

/**
 * One item of the check list: its text and whether it is checked.
 */
public class CheckListItemModel extends Model {
    private boolean active;
    private String text;

    public CheckListItemModel() {
        // Starts unchecked, with empty text rather than null.
        this(false, "");
    }

    public CheckListItemModel(boolean active, String text) {
        this.active = active;
        this.text = text;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        boolean oldValue = this.active;
        this.active = active;
        firePropertyChange("active", oldValue, active);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // The previous text is captured first. It can be null only if null was passed to the
        // constructor or to setText.
        String oldValue = this.text;
        this.text = text;
        firePropertyChange("text", oldValue, text);
    }
}
