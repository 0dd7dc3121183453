/*
 * Static helpers for Swing screens. The report methods write a message or exception to the log,
 * then pass it to the matching dispatch or handleException call on the PlatformEnvironment
 * singleton. The apply, set and place methods loop over their varargs and set one property on each
 * given field, label or component. createGuardsUI builds a guard panel from the four low-level
 * settings held by GuardManager. printComponent paints a component into an image on the calling
 * thread, then writes the image as a PNG on a SwingWorker thread.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.intellij.uiDesigner.core.GridConstraints;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.guards.GuardUI;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;

public class PlatformUIUtils {
    /**
     * Serves both as the logger name and as the base for the relative resource lookups in
     * loadImageIcon.
     */
    private final static Class myClass = PlatformUIUtils.class;
    private static final Logger log = Logger.getLogger(myClass);

    public static void reportException(Exception ex, String componentName) {
        // Logged before anything else, so the stack trace is kept even if the environment's
        // handler fails.
        log.error(ex,ex);
        // Anything that is not already a PlatformException is wrapped with error severity and the
        // component name. For example, a NullPointerException in "Orders" becomes "Error occurred
        // in Orders. For details see log.", with the original exception as the cause.
        if (!(ex instanceof PlatformException)){
            ex = new PlatformException("Error occurred in " + componentName + ". For details see log.",
                    ExceptionSeverity.error, ex);
        }
        PlatformEnvironment.getInstance().handleException(ex);
    }

    /**
     * The fatal, error, warning and info pairs differ only in log level and dispatch call. The
     * overloads that take an exception put its stack trace in the log but send only the text to
     * the environment.
     */
    public static void reportFatalMsg(String msg){
        log.error(msg);
        PlatformEnvironment.getInstance().dispatchFatalMessage(msg);
    }

    public static void reportFatalMsg(String msg, Exception ex){
        log.error(msg, ex);
        PlatformEnvironment.getInstance().dispatchFatalMessage(msg);
    }

    public static void reportErrorMsg(String msg){
        log.error(msg);
        PlatformEnvironment.getInstance().dispatchRecoverableMessage(msg);
    }

    public static void reportErrorMsg(String msg, Exception ex){
        log.error(msg, ex);
        PlatformEnvironment.getInstance().dispatchRecoverableMessage(msg);
    }

    /**
     * Warnings are written to the log at error level, while info messages use info level.
     */
    public static void reportWarningMsg(String msg){
        log.error(msg);
        PlatformEnvironment.getInstance().dispatchWarningMessage(msg);
    }

    public static void reportWarningMsg(String msg, Exception ex){
        log.error(msg, ex);
        PlatformEnvironment.getInstance().dispatchWarningMessage(msg);
    }

    public static void reportInfoMsg(String msg){
        log.info(msg);
        PlatformEnvironment.getInstance().dispatchInformationMessage(msg);
    }

    public static void reportInfoMsg(String msg, Throwable ex){
        log.info(msg, ex);
        PlatformEnvironment.getInstance().dispatchInformationMessage(msg);
    }

    public static ImageIcon loadImageIcon(String path) {
        // The path is resolved by Class.getResource relative to this class's package, unless it
        // starts with '/'.
        return new ImageIcon(myClass.getResource(path));
    }

    public static GuardUI createGuardsUI() {
        StockLowLevelSettings stockLowLevelSettings = GuardManager.getInstance().getStockLowLevelSettings();
        StockOptionLowLevelSettings stockOptionlowLevelSettings = GuardManager.getInstance().getStockOptionLowLevelSettings();
        FuturesLowLevelSettings futureslowLevelSettings = GuardManager.getInstance().getFuturesLowLevelSettings();
        AllTypesLowLevelSettings allTypesLowLevelSettings = GuardManager.getInstance().getAllTypesLowLevelSettings();
        // Binds one way with READ, so the panel is filled from the settings objects. The stock
        // option settings go first here, ahead of the stock settings, which differs from the order
        // in which they are fetched.
        return new GuardUI(stockOptionlowLevelSettings, stockLowLevelSettings, futureslowLevelSettings,
                allTypesLowLevelSettings, AutoBinding.UpdateStrategy.READ, new ArrayList<>());
    }

    /**
     * Each apply method is a plain loop, so an empty varargs call does nothing. The raw
     * PlatformTextField type lets fields of different value types be passed together.
     */
    public static void applyForeground(Color foreground, PlatformTextField... tfs) {
        for (PlatformTextField tf : tfs) {
            tf.setForeground(foreground);
        }
    }

    public static void applyBackground(Color background, PlatformTextField... tfs) {
        for (PlatformTextField tf : tfs) {
            tf.setBackground(background);
        }
    }

    public static void applyFont(Font font, PlatformTextField... tfs) {
        for (PlatformTextField tf : tfs) {
            tf.setFont(font);
        }
    }

    public static void applyEditable(boolean editable, PlatformTextField... tfs) {
        for (PlatformTextField tf : tfs) {
            tf.setEditable(editable);
        }
    }

    /**
     * The typed varargs mean only Integer fields compile here. The other formatter helpers
     * likewise restrict themselves to Float, String or Long fields.
     */
    public static void applyIntegerFormatter(PlatformTextField<Integer>... tfs) {
        for (PlatformTextField<Integer> tf : tfs) {
            tf.setIntegerFormatter();
        }
    }

    public static void applyFloatFormatter(PlatformTextField<Float>... tfs) {
        for (PlatformTextField<Float> tf : tfs) {
            tf.setFloatFormatter();
        }
    }

    /**
     * afterDot is passed unchanged to each field's setFloatFormatter.
     */
    public static void applyFloatFormatter(int afterDot, PlatformTextField<Float>... tfs) {
        for (PlatformTextField<Float> tf : tfs) {
            tf.setFloatFormatter(afterDot);
        }
    }

    public static void applyFloatFormatter(NumberFormat formatter, PlatformTextField<Float>... tfs) {
        for (PlatformTextField<Float> tf : tfs) {
            tf.setFloatFormatter(formatter);
        }
    }

    public static void applyStringFormatter(PlatformTextField<String>... tfs) {
        for (PlatformTextField<String> tf : tfs) {
            tf.setStringFormatter();
        }
    }

    public static void applyLongFormatter(PlatformTextField<Long>... tfs) {
        for (PlatformTextField<Long> tf : tfs) {
            tf.setLongFormatter();
        }
    }

    public static void applyVisibility(boolean visible, Component... tfs) {
        for (Component tf : tfs) {
            tf.setVisible(visible);
        }
    }

    public static void applyEnabled(boolean enabled, Component... tfs) {
        for (Component tf : tfs) {
            tf.setEnabled(enabled);
        }
    }

    public static void placeInGridPanel(JPanel gridPanel, Component component, int row, int col, int anchor) {
        // The component takes one cell with no fill and a fixed size policy in both directions.
        // Its current getSize is used as minimum, preferred and maximum size, so it must be sized
        // before this call, or a zero size is fixed in the grid.
        GridConstraints gridConstraints = new GridConstraints(row, col, 1, 1, anchor,
                GridConstraints.FILL_NONE, 0, 0, component.getSize(), component.getSize(),
                component.getSize(), 0, false);
        gridPanel.add(component, gridConstraints);
    }

    public static void applyDimension(Dimension dim, Component... components) {
        for (Component component : components) {
            // All three sizes get the same Dimension instance, which pins the size for layouts
            // that honour them. That one instance is shared by every component in the call.
            component.setMinimumSize(dim);
            component.setPreferredSize(dim);
            component.setMaximumSize(dim);
        }
    }

    public static void setValueIn(Object value, PlatformTextField... ptfs) {
        for (PlatformTextField ptf : ptfs) {
            // The raw type means the value's type is not checked at compile time against each
            // field's type.
            ptf.setValueIn(value);
        }
    }

    public static void setText(String value, JLabel... labels) {
        for (JLabel label : labels) {
            label.setText(value);
        }
    }

    public static void printComponent(final Component component, final String fileName) {
        // The component must have a nonzero width and height, because a BufferedImage cannot be
        // created with a zero dimension.
        final BufferedImage image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().createCompatibleImage(component.getWidth(),component.getHeight());
        Graphics2D g = image.createGraphics();
        // Painting runs on the caller's thread. Only the disk write is moved to the background, so
        // the UI does not wait on I/O.
        component.paint(g);
        g.dispose();
        new SwingWorker<Void,Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                try {
                    ImageIO.write(image, "png", new File(fileName));
                } catch (IOException e) {
                    // A write failure is only logged, so the caller never learns of it. An
                    // existing file with the same name is overwritten.
                    PlatformUIUtils.log.error("Error in print component",e);
                }
                return null;
            }
        }.execute();
    }

    public static void setScrollPaneSize(JScrollPane scrollPane, Dimension dimension) {
        scrollPane.setMinimumSize(dimension);
        scrollPane.setMaximumSize(dimension);
        scrollPane.setPreferredSize(dimension);
        // setSize is called as well as the three size hints, so the new size applies at once
        // rather than only at the next layout pass.
        scrollPane.setSize(dimension);
    }
}
