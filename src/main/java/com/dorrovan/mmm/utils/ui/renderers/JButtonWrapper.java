/*
 * Builds small square Swing buttons with optional text and icon, the scheme's normal background
 * and a caller-supplied mouse listener. Each is returned inside a wrapper that keeps the button
 * together with its colour scheme; the pressed colour is not applied here.
 */
package com.dorrovan.mmm.utils.ui.renderers;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class JButtonWrapper{

    final  public JButton btn;
    final  public BtnColorScheme colors;

    public JButtonWrapper(JButton btn, BtnColorScheme colors) {
        this.btn = btn;
        this.colors = colors;
    }

    public static JButtonWrapper createBtn(Icon icon, BtnColorScheme colors, MouseListener mouseListener){
        return createBtn(null, icon, colors, mouseListener);
    }

    public static JButtonWrapper createBtn(String text, BtnColorScheme colors, MouseListener mouseListener){
        return createBtn(text, null, colors, mouseListener);
    }

    public static JButtonWrapper createBtn(String text, Icon icon, BtnColorScheme colors, MouseListener mouseListener){
        JButton btn = new JButton();
        //set the button's size
        Dimension d = new Dimension(20, 20);
        // Setting minimum, preferred and maximum to the same 20x20 size keeps layout managers from
        // stretching or shrinking the button.
        btn.setMinimumSize(d);
        btn.setPreferredSize(d);
        btn.setMaximumSize(d);
        //set the button's color
        btn.setBackground(colors.normal);
        //set the button's name
        if (text != null) btn.setText(text);
        if (icon != null) btn.setIcon(icon);
        btn.setHorizontalAlignment(SwingConstants.CENTER);
        btn.setVerticalAlignment(SwingConstants.CENTER);
        btn.setHorizontalTextPosition(SwingConstants.CENTER);
        btn.setVerticalTextPosition(SwingConstants.CENTER);
        // Zero margin leaves the full 20 pixels for the centred text or icon.
        btn.setMargin(new Insets(0, 0, 0, 0));
        btn.setEnabled(true);
        // AWT ignores a null mouseListener, so in that case no listener is added.
        btn.addMouseListener(mouseListener);

        return new JButtonWrapper(btn, colors);
    }
}
