/*
 * Stand-in for CommandMenu of the com.telecom library (no registry serves it):
 * the same dialog as DialogScreen, reporting to a DialogListener.
 */
package com.telecom;

import javax.microedition.lcdui.Display;

public class CommandMenu extends DialogScreen {
    public CommandMenu(int id, Display display, DialogListener listener,
                       String title, String text, int buttons, boolean editable) {
        super(id, display, null, listener, title, text, buttons, editable);
    }
}
