/*
 * Stand-in for DialogListener of the com.telecom library (no registry serves
 * it): what a CommandMenu reports to. option 1: OK with the text, 0: Cancel.
 */
package com.telecom;

public interface DialogListener {
    void onChoiceMade(int id, int option, String text);
}
