/*
 * Stand-in for DialogScreen of the com.telecom library, which the MIDlet was
 * written against and which no registry serves. A text box with the text to
 * edit (editable) or to read; buttons 2: OK and Cancel, 0: OK alone. OK
 * reports result 1 with the text, Cancel 0; the listener sets the next screen.
 */
package com.telecom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class DialogScreen extends TextBox implements CommandListener {
    private int id;
    private ScreenCallback callback;
    private DialogListener listener;
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command cancelCommand = new Command("Отмена", Command.CANCEL, 1);

    public DialogScreen(int id, Display display, ScreenCallback callback,
                        String title, String text, int buttons, boolean editable) {
        this(id, display, callback, null, title, text, buttons, editable);
    }

    DialogScreen(int id, Display display, ScreenCallback callback, DialogListener listener,
                 String title, String text, int buttons, boolean editable) {
        super(title, text, Math.max(255, text.length()),
              editable ? TextField.ANY : TextField.ANY | TextField.UNEDITABLE);
        this.id = id;
        this.callback = callback;
        this.listener = listener;
        addCommand(okCommand);
        if (buttons == 2) {
            addCommand(cancelCommand);
        }
        setCommandListener(this);
        display.setCurrent(this);
    }

    public static void showMessage(int id, Display display, ScreenCallback callback,
                                   String title, String message, int buttons) {
        new DialogScreen(id, display, callback, title, message, buttons, false);
    }

    public void commandAction(Command command, Displayable displayable) {
        int result = command == okCommand ? 1 : 0;
        if (callback != null) {
            callback.onDialogResult(id, result, getString());
        } else {
            listener.onChoiceMade(id, result, getString());
        }
    }
}
