/*
 * Stand-in for HelpScreen of the com.telecom library, which the MIDlet was
 * written against and which no registry serves: a screen with an image, title
 * lines and author lines in one colour; a key press, or the timeout when
 * autoClose is set, returns to the parent screen.
 */
package com.telecom;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends Canvas {
    public boolean autoClose = false;
    /** Время показа, мс. */
    public int timeout = 0;
    public String imagePath = null;
    public int color = 0;
    public String[] titleLines = new String[0];
    public String[] authorLines = new String[0];

    private Display display;
    private Displayable parent;
    private Timer timer;

    public HelpScreen(Display display, Displayable parent) {
        this.display = display;
        this.parent = parent;
    }

    /** Заставка при запуске, затем экран next. */
    public static void showIntro(Display display, Displayable next) {
        HelpScreen screen = new HelpScreen(display, next);
        screen.autoClose = true;
        screen.timeout = 2000;
        screen.imagePath = "/res/logo.png";
        screen.titleLines = new String[] { "Phone Manager" };
        screen.show();
    }

    public void show() {
        if (autoClose) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    close();
                }
            }, timeout);
        }
        display.setCurrent(this);
    }

    private void close() {
        if (timer != null) {
            timer.cancel();
        }
        if (display.getCurrent() == this) {
            display.setCurrent(parent);
        }
    }

    protected void keyPressed(int keyCode) {
        close();
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        int y = 8;
        if (imagePath != null) {
            try {
                Image image = Image.createImage(imagePath);
                g.drawImage(image, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
                y += image.getHeight() + 8;
            } catch (Exception e) {
            }
        }
        g.setColor(color);
        y = drawLines(g, titleLines, y) + Font.getDefaultFont().getHeight();
        drawLines(g, authorLines, y);
    }

    private int drawLines(Graphics g, String[] lines, int y) {
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += g.getFont().getHeight();
        }
        return y;
    }
}
