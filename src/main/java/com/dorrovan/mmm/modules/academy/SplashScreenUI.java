/*
 * Builds a vertical panel holding a single label with the loader image. Callers place the panel
 * they get from getMain.
 */
package com.dorrovan.mmm.modules.academy;

import com.dorrovan.mmm.utils.PlatformUIUtils;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The academy splash screen: the loader image.
 */
public class SplashScreenUI {

    private final JPanel main = new JPanel();

    public SplashScreenUI() {
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.add(new JLabel(PlatformUIUtils.loadImageIcon("/images/loader.gif")));
    }

    /**
     * The same panel, built once in the constructor, is returned on every call.
     */
    public JPanel getMain() {
        return main;
    }
}
