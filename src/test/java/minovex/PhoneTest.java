/*
 * Each test gets its own temporary root registered as the emulator's file system, and a freshly
 * started MIDlet waiting on its main list. The helpers read the shown screen through DisplayAccess
 * and poll for a screen by title or class name. They fire commands, list selections and keys the
 * way the display would, then drain the display's event queue with idle so that each step sees the
 * result of the one before. Screens that appear later still need waitFor.
 */
package minovex;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;

/**
 * Starts the MIDlet minovex.MinoVex in headless MicroEmulator, on a temporary
 * file system root with the disks /a/ (with /a/mobile/) and /c/ and an
 * in-memory record store, and drives its screens as a person would.
 */
public abstract class PhoneTest {
    /**
     * Screen paths map onto this folder, so /c/x is root/c/x.
     */
    protected File root;

    @Before
    public void startPhone() throws Exception {
        root = Files.createTempDirectory("disks").toFile();
        new File(root, "a/mobile").mkdirs();
        new File(root, "c").mkdirs();
        Map params = new HashMap();
        params.put("fsRoot", root.getAbsolutePath());
        // Registered before the MIDlet starts, so its file connections resolve under root.
        new FileSystem().registerImplementation(params);
        Headless.main(new String[] { "--quiet", "minovex.MinoVex" });
        passIntro();
    }

    @After
    public void stopPhone() throws Exception {
        // There is no access object once the MIDlet has already ended, for example after Выход.
        if (MIDletBridge.getMIDletAccess() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
    }

    /** Start the MIDlet again in the same phone, with the same record stores. */
    protected void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        passIntro();
    }

    /**
     * The intro is the screen of class HelpScreen; the key '1' dismisses it.
     */
    private void passIntro() throws InterruptedException {
        waitFor("HelpScreen");
        key('1');
        waitFor("Phone manager");
    }

    protected DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    protected Displayable current() {
        return display().getCurrent();
    }

    /** Wait until the events queued so far are handled. */
    protected void idle() throws InterruptedException {
        // callSerially runs after the events queued before it. A second round also covers events
        // those handlers queued. Each wait gives up silently after 10 seconds.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display().getDisplay().callSerially(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
    }

    /** Wait until the screen of that title or class name is shown. */
    protected Displayable waitFor(String name) {
        // Polls every 20 ms for at most 10 seconds. The failure names the screen actually shown.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Displayable screen = current();
            if (screen != null && (name.equals(screen.getTitle())
                    || name.equals(screen.getClass().getSimpleName()))) {
                return screen;
            }
            sleep(20);
        }
        throw new AssertionError("no screen " + name + ", shown: "
                + (current() == null ? null : current().getClass() + " " + current().getTitle()));
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** Choose the command of that label on the current screen. */
    protected void command(String label) throws Exception {
        Displayable screen = current();
        // getCommands is not public on Displayable, so it is read through reflection. The vector
        // is cloned before the loop so that a handler changing the commands cannot disturb it.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) ((Vector) getCommands.invoke(screen)).clone();
        if (screen instanceof List) {
            // A List keeps its select command in the private selCommand rather than in the
            // commands vector. Adding it lets that command be chosen by its label too.
            Field select = List.class.getDeclaredField("selCommand");
            select.setAccessible(true);
            commands.addElement(select.get(screen));
        }
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            // The first command with that label wins. selCommand may be null, hence the check.
            if (command != null && command.getLabel().equals(label)) {
                display().commandAction(command, screen);
                idle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    /** Select the list item of that text and choose the command. */
    protected void choose(String item, String label) throws Exception {
        select(item);
        command(label);
    }

    protected void select(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                // The first item whose text matches is selected.
                list.setSelectedIndex(i, true);
                return;
            }
        }
        throw new AssertionError("no item " + item + " in " + items(list));
    }

    protected static String items(List list) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            text.append(i == 0 ? "" : ",").append(list.getString(i));
        }
        return text.toString();
    }

    /** Press and release a key, then let the screen handle it. */
    protected void key(int keyCode) throws InterruptedException {
        // The code goes to the display unchanged: character codes such as '1', Canvas key
        // constants, or the negative codes below.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        idle();
    }

    protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, RIGHT_SOFT = -7;

    protected Form form() {
        return (Form) current();
    }

    /** What a form, list or text box shows, a line an item. */
    protected static String text(Displayable screen) {
        // A list gives its items joined by commas and a text box its string. A form gives one line
        // per item: its label followed by the text of a StringItem or TextField.
        if (screen instanceof List) {
            return items((List) screen);
        }
        if (screen instanceof TextBox) {
            return ((TextBox) screen).getString();
        }
        StringBuffer text = new StringBuffer();
        Form form = (Form) screen;
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            text.append(item.getLabel() == null ? "" : item.getLabel())
                .append(item instanceof StringItem ? ((StringItem) item).getText() : "")
                .append(item instanceof TextField ? ((TextField) item).getString() : "").append('\n');
        }
        return text.toString();
    }

    /** Choose an item of a browser's menu (Файл, Переход, Навигация). */
    protected void menu(String menu, String item) throws Exception {
        // The command opens a list titled with the menu's name, and the item is then chosen with
        // "Ok"; text boxes use "OK" instead.
        command(menu);
        waitFor(menu);
        choose(item, "Ok");
    }

    /** Open a browser at that folder through Задать папку. */
    protected List browse(String path) throws Exception {
        // On the main screen Задать папку is its own command; in a browser it sits in the
        // Навигация menu.
        if (current().getTitle().equals("Phone manager")) {
            command("Задать папку");
        } else {
            menu("Навигация", "Задать папку");
        }
        ((TextBox) waitFor("Папка:")).setString(path);
        command("OK");
        // The path must be given as the browser titles it, with the trailing slash, or the wait
        // fails.
        return (List) waitFor(path);
    }

    protected File file(String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // Written as windows-1251, the encoding the text editor reads.
        Files.write(file.toPath(), text.getBytes("windows-1251"));
        return file;
    }
}
