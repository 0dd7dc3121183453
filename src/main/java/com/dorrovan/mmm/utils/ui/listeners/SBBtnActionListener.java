/*
 * Enables or disables a list of components from a toggle button's selection: following it by
 * default, inverted when enableOnSelected is false. PlatformTextField entries are made editable or
 * read-only instead of being disabled. After each update, postActionListener is told the resulting
 * state. The constructor does not register on src, so the caller adds it as an ActionListener or
 * calls enableDisableComponents to apply the initial state.
 */
package com.dorrovan.mmm.utils.ui.listeners;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class SBBtnActionListener implements ActionListener{
    private boolean enableOnSelected;
    final public JToggleButton src;
    final public Header<JComponent> components = new Header<>();
    public SBBtnPostActionListener postActionListener = SBBtnPostActionListener.defaultImpl;

    public SBBtnActionListener(JToggleButton src, JComponent... comps2Add) {
        this(true, src, comps2Add);
    }

    public SBBtnActionListener(boolean enableOnSelected, JToggleButton src, JComponent... comps2Add) {
        this.enableOnSelected = enableOnSelected;
        this.src = src;
        for (JComponent comp : comps2Add) {
            components.addLast(comp);
        }
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        enableDisableComponents();
    }

    public SBBtnActionListener enableDisableComponents() {
        boolean enabled = src.isSelected();
        if (!enableOnSelected) {
            enabled = !enabled;
        }
        //enable/disable components according to the toggle button state.
        for (Node<JComponent> node = components.next(); node.isNotHeader(); node = node.next()){
            JComponent component = node.value;
            if(component instanceof PlatformTextField) {
                PlatformTextField ptf = (PlatformTextField) component;
                ptf.setEditable(enabled);
            }else {
                component.setEnabled(enabled);
            }
        }
        // Passes the computed state, after any inversion, not src's raw selection; the default
        // listener ignores it.
        postActionListener.actionHappened(enabled);
        return this;
    }
}
