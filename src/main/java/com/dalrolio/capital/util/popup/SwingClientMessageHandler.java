/*
 * Shows Swing option-pane dialogs to the user: non-blocking warning messages, yes/no
 * confirmations, text input and a choice among custom buttons. The instance methods delegate to
 * static helpers, so code holding a ClientMessageHandler and code calling statically get the same
 * dialogs. A null component centres the dialog on a default frame.
 */
package com.dalrolio.capital.util.popup;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SwingClientMessageHandler implements ClientMessageHandler {
    @Override
    public void showMessageToClient(String message) {
        showMessageToClient(message, null);
    }

    public void showMessageToClient(String message, Component component) {
       showMessage(message, component);
    }

    public static void showMessage(String message, Component component) {
        showMessage(message, component, JOptionPane.WARNING_MESSAGE, "warning");
    }

    public void showMessageToClient(String message, Component component, int messageType, String title){
        showMessage(message, component, messageType, title);
    }

    /**
     * The dialog is made non-modal and shown later on the event dispatch thread, so this returns
     * at once without waiting for the user to dismiss it.
     */
    public static void showMessage(String message, Component component, int messageType, String title) {
        JOptionPane optionPane = new JOptionPane(message, messageType);
        final JDialog dialog = optionPane.createDialog(component, title);
        dialog.setModal(false);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setVisible(true);
            }
        });
    }


    /**
     * @param message
     * @return true if clicked YES
     */
    public boolean askPermition(String message, Component component) {
        return SwingClientMessageHandler.askPermission(message, component);
    }

    /**
     *
     * @param message
     * @return true if clicked YES
     */
    public static boolean askPermission(String message, Component component) {
        // The default option type offers yes, no and cancel; no, cancel and closing the window all
        // yield false.
        int result = JOptionPane.showConfirmDialog(component, message);
        return result == JOptionPane.YES_OPTION;
    }

    public static boolean askPermission(String message, Component component, String title){
        int result = JOptionPane.showConfirmDialog(component, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
        return result == JOptionPane.YES_OPTION;
    }
    
    /**
     *
     * @param message
     * @return true if clicked YES
     */
    public boolean askPermition(String message) {
        return askPermition(message, null);
    }

    public static String askForText(Component component, String message) {
          // Returns the typed text, or null if the user cancels or closes the dialog.
          return JOptionPane.showInputDialog(component, message);
    }


    /**
     * @param message
     * @param title
     * @param choices
     * @param component
     *
     * @return the index of the option user clicked. (index in array of options)
     */
    public int showOptionsToClient(String message, String title, String[] choices, Component component) {
        // The first choice is preselected as the default button, so choices must not be empty. The
        // result is the clicked index, or JOptionPane.CLOSED_OPTION (-1) if the window is closed.
        String initial = choices[0];
        return JOptionPane.showOptionDialog(component,
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,     //do not use a custom Icon
                choices,  //the titles of buttons
                initial); //default button title

    }


    /**
     * Manual check that opens a confirmation dialog and prints whether yes was chosen.
     */
    public static void main(String[] args) {
        SwingClientMessageHandler swingClientMessageHandler = new SwingClientMessageHandler();
        boolean res = swingClientMessageHandler.askPermition("test");
        System.out.println(res);
    }

    public static boolean showMessageDialogWithConfirm(String message, Component component) {

        int result = JOptionPane.showConfirmDialog(component, message, "",
                JOptionPane.OK_CANCEL_OPTION);

        // OK_OPTION and YES_OPTION share the value 0, so this is true exactly when OK is clicked.
        return result == JOptionPane.YES_OPTION;
    }


}
