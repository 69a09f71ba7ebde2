/*
 * Stand-in for ScreenCallback of the com.telecom library (no registry serves
 * it): what a DialogScreen reports to. result 1: OK with the text, 0: Cancel.
 */
package com.telecom;

public interface ScreenCallback {
    void onDialogResult(int id, int result, String text);
}
