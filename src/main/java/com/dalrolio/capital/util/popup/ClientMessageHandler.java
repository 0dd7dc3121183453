/*
 * Single callback through which code sends a text message for display to the user.
 */
package com.dalrolio.capital.util.popup;

public interface ClientMessageHandler {
    public void showMessageToClient(String message);
}
