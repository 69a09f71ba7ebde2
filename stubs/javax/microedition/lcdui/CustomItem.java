/*
 * Stand-in for MicroEmulator's CustomItem (MIDP 2.0), which never takes the
 * focus in a Form, so that traverse, traverseOut and the keys never reach it.
 * This one comes first on the class path; it takes the focus, tells the item
 * through traverse and traverseOut, and hands the keys and the select key on.
 */
package javax.microedition.lcdui;

import org.microemu.device.DeviceFactory;

public abstract class CustomItem extends Item {
    protected static final int TRAVERSE_HORIZONTAL = 1;
    protected static final int TRAVERSE_VERTICAL = 2;
    protected static final int KEY_PRESS = 4;
    protected static final int KEY_RELEASE = 8;
    protected static final int KEY_REPEAT = 0x10;
    protected static final int POINTER_PRESS = 0x20;
    protected static final int POINTER_RELEASE = 0x40;
    protected static final int POINTER_DRAG = 0x80;
    protected static final int NONE = 0;

    private int contentHeight;

    protected CustomItem(String label) {
        super(label);
    }

    public int getGameAction(int keyCode) {
        return Display.getGameAction(keyCode);
    }

    protected final int getInteractionModes() {
        return TRAVERSE_VERTICAL | KEY_PRESS | KEY_RELEASE;
    }

    protected abstract int getMinContentHeight();

    protected abstract int getMinContentWidth();

    protected abstract int getPrefContentHeight(int width);

    protected abstract int getPrefContentWidth(int height);

    protected abstract void paint(Graphics g, int w, int h);

    protected void hideNotify() {
    }

    protected void showNotify() {
    }

    protected void sizeChanged(int w, int h) {
    }

    protected final void invalidate() {
        repaintOwner();
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected final void repaint() {
        super.repaint();
    }

    protected final void repaint(int x, int y, int w, int h) {
        super.repaint();
    }

    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        return false;
    }

    protected void traverseOut() {
    }

    /** Рисует метку и содержимое, возвращает их высоту. */
    int paint(Graphics g) {
        contentHeight = getPrefContentHeight(-1);
        paintContent(g);
        g.translate(0, super.getHeight());
        paint(g, getPrefContentWidth(-1), contentHeight);
        g.translate(0, -super.getHeight());
        return getHeight();
    }

    int getHeight() {
        return super.getHeight() + contentHeight;
    }

    boolean isFocusable() {
        return true;
    }

    void setFocus(boolean focus) {
        super.setFocus(focus);
        if (focus) {
            traverse(Canvas.DOWN, getPrefContentWidth(-1), contentHeight, new int[4]);
        } else {
            traverseOut();
        }
    }

    /** Фокус переходит к следующему элементу формы. */
    int traverse(int gameKeyCode, int top, int bottom, boolean action) {
        return Integer.MAX_VALUE;
    }

    boolean select() {
        int keyCode = DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.FIRE);
        keyPressed(keyCode);
        keyReleased(keyCode);
        return true;
    }
}
