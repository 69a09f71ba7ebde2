/*
 * Drives the file browser through its jobs: the sorted listing with its icons, the picture viewer,
 * the text and UTF notepads, marking, copy, cut and paste, rename and delete, GIF containers, the
 * Переход and Навигация menus, a Bluetooth list with no device, and help. Each test builds files
 * under the temporary root, opens a browser with browse or choose, and works the screens through
 * command, menu, select and key. It then checks the list shown, the pixels painted or the bytes
 * left on disk. The private helpers read the MIDlet's icon fields, read files back, paint the
 * current canvas offscreen and find the bounding box of one colour in it.
 */
package minovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Jobs of the file browser. */
public class FileBrowserTest extends PhoneTest {
    /**
     * Reads the static field from FileHelper as loaded by the running MIDlet's class loader, so
     * the Image returned is the very object the list holds and the identity checks can pass.
     */
    private Image icon(String name) throws Exception {
        return (Image) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("minovex.FileHelper").getField(name).get(null);
    }

    private byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(root, path).toPath());
    }

    @Test
    public void browseListsFoldersFirstEachSortedWithTheirIcons() throws Exception {
        // The folders AUDIO, PICTURE and VIDEO each expect their own folder icon, while zeta
        // expects the plain folder icon.
        for (String folder : new String[] { "c/zeta", "c/AUDIO", "c/PICTURE", "c/VIDEO" }) {
            new File(root, folder).mkdirs();
        }
        for (String name : new String[] { "z.txt", "b.mp3", "a.png", "c.3gp", "d.bin" }) {
            file("c/" + name, "x");
        }
        file("c/zeta/in.txt", "x");
        List list = browse("/c/");
        // Folders come first and files after them, each group in name order.
        assertEquals("AUDIO,PICTURE,VIDEO,zeta,a.png,b.mp3,c.3gp,d.bin,z.txt", items(list));
        // The icon field names follow the order of the items above, so item i must show exactly
        // icons[i], compared by identity.
        String[] icons = { "folderAudioIcon", "folderPictureIcon", "folderVideoIcon", "folderIcon",
            "pictureIcon", "audioIcon", "videoIcon", "anyFileIcon", "textFileIcon" };
        for (int i = 0; i < icons.length; i++) {
            assertTrue(icons[i], list.getImage(i) == icon(icons[i]));
        }
        // Opening a subfolder retitles the list with the longer path, and Назад returns to /c/.
        choose("zeta", "Открыть");
        assertEquals("in.txt", items((List) waitFor("/c/zeta/")));
        command("Назад");
        waitFor("/c/");
    }

    /**
     * Fills a width-by-height image with one colour and writes it with the named ImageIO format,
     * creating the parent folders first. The test below passes "png" for two.jpg, so the name and
     * the content differ.
     */
    private static File picture(File file, int width, int height, int rgb, String format) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, format, file);
        return file;
    }

    /** The canvas as painted: the colour of each pixel. */
    private int[] screen() throws Exception {
        Canvas canvas = (Canvas) current();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, image.getGraphics());
        int[] pixels = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        return pixels;
    }

    /** Width and height of the pixels of that colour, and the left and top of them. */
    private int[] shape(int rgb) throws Exception {
        int[] pixels = screen();
        int width = ((Canvas) current()).getWidth();
        int left = width, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            // getRGB also returns an alpha byte, so the mask keeps only the colour for the
            // comparison.
            if ((pixels[i] & 0xffffff) == rgb) {
                left = Math.min(left, i % width);
                right = Math.max(right, i % width);
                top = Math.min(top, i / width);
                bottom = Math.max(bottom, i / width);
            }
        }
        // If no pixel matches, left stays at the canvas width and right at -1, so the width comes
        // out as minus the canvas width. The tests read a negative width as "this colour is not on
        // screen".
        return new int[] { right - left + 1, bottom - top + 1, left, top };
    }

    @Test
    public void picturesRotateMoveAndPageThroughTheFolder() throws Exception {
        // In name order the folder holds bad.gif, one.png and two.jpg.
        picture(new File(root, "c/pics/one.png"), 40, 20, 0xff0000, "png");
        picture(new File(root, "c/pics/two.jpg"), 30, 30, 0x00ff00, "png");
        file("c/pics/bad.gif", "not a picture");
        browse("/c/pics/");
        choose("one.png", "Открыть");
        waitFor("ImageCanvas");
        int[] red = shape(0xff0000);
        assertEquals(40, red[0]);
        assertEquals(20, red[1]);
        Canvas canvas = (Canvas) current();
        // The picture starts centred horizontally: (canvas width - 40) / 2.
        assertEquals((canvas.getWidth() - 40) / 2, red[2]);
        // KEY_POUND turns the picture, so its 40 by 20 box becomes 20 by 40.
        key(Canvas.KEY_POUND);
        assertArrayEquals(new int[] { 20, 40 }, new int[] { shape(0xff0000)[0], shape(0xff0000)[1] });
        // After KEY_STAR the left edge is compared with the unturned starting position.
        key(Canvas.KEY_STAR);
        // KEY_NUM6 shifts the picture 20 pixels left and KEY_NUM8 shifts it 20 pixels up; KEY_NUM5
        // brings the left edge back to where it started.
        key(Canvas.KEY_NUM6);
        assertEquals(red[2] - 20, shape(0xff0000)[2]);
        key(Canvas.KEY_NUM8);
        assertEquals(red[3] - 20, shape(0xff0000)[3]);
        key(Canvas.KEY_NUM5);
        assertEquals(red[2], shape(0xff0000)[2]);
        // The right soft key opens a form titled with the file name that lists the picture's width
        // and height.
        key(RIGHT_SOFT);
        String info = text(waitFor("one.png"));
        assertTrue(info, info.contains("Ширина: 40") && info.contains("Высота: 20"));
        command("Закрыть");
        waitFor("ImageCanvas");
        // RIGHT moves to the next picture in the folder, two.jpg, which is 30 pixels wide and
        // green.
        key(RIGHT);
        assertEquals(30, shape(0x00ff00)[0]);
        // The next RIGHT lands on a file that cannot be read. The canvas then paints a blue area
        // wider than 40 pixels and no green at all, so the green width is negative.
        key(RIGHT);
        assertTrue(shape(0x0000ff)[0] > 40 && shape(0x00ff00)[0] < 0);
        key(LEFT);
        assertEquals(30, shape(0x00ff00)[0]);
        // KEY_NUM0 leaves the viewer, and the browser keeps the last picture shown as the selected
        // item.
        key(Canvas.KEY_NUM0);
        List list = (List) waitFor("/c/pics/");
        assertEquals("two.jpg", list.getString(list.getSelectedIndex()));
    }

    @Test
    public void anUnreadablePictureShowsTheError() throws Exception {
        // bad.png sorts before c.png, so RIGHT goes from the error screen to the red picture.
        // Moving that picture afterwards shows the viewer still responds after an error.
        file("c/bad.png", "not a picture");
        picture(new File(root, "c/c.png"), 40, 30, 0xff0000, "png");
        browse("/c/");
        choose("bad.png", "Открыть");
        waitFor("ImageCanvas");
        assertTrue(shape(0x0000ff)[0] > 40);
        key(RIGHT);
        int left = shape(0xff0000)[2];
        key(Canvas.KEY_NUM6);
        assertEquals(left - 20, shape(0xff0000)[2]);
    }

    @Test
    public void textIsEditedInWindows1251() throws Exception {
        // file() writes windows-1251 bytes, and the editor must decode them back to the exact
        // text, including Ё and the CR LF pair.
        file("c/note.txt", "Привет, Ёлка!\r\nвторая строка");
        // 1500 characters check that a long file is read in full.
        String longText = new String(new char[1500]).replace('\0', 'ж');
        file("c/long.txt", longText);
        browse("/c/");
        choose("note.txt", "Открыть");
        TextField field = (TextField) ((javax.microedition.lcdui.Form) waitFor("note.txt")).get(0);
        assertEquals("Привет, Ёлка!\r\nвторая строка", field.getString());
        // On the keypad, "2" gives a, and two presses of "3" cycle from d to e, so the text gains
        // "ae", as the bytes asserted below show.
        press("2", "3", "3");
        command("Сохранить");
        waitFor("/c/");
        // The saved bytes are the windows-1251 encoding of the text with "ae" at the end.
        assertArrayEquals("Привет, Ёлка!\r\nвторая строкаae".getBytes("windows-1251"), bytes("c/note.txt"));
        choose("long.txt", "Открыть");
        assertEquals(longText, ((TextField) ((javax.microedition.lcdui.Form) waitFor("long.txt")).get(0)).getString());
    }

    /** Press the phone's buttons of those names, as MicroEmulator's window hands on its keys. */
    private void press(String... names) throws Exception {
        // Goes through the emulator's J2SE input method, the way its window does. Every button
        // whose name matches is pressed and released with no key character, and the event queue is
        // drained after each button so the next press sees the result of the last.
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (String name : names) {
            for (Object button : DeviceFactory.getDevice().getButtons()) {
                if (((J2SEButton) button).getName().equals(name)) {
                    input.buttonPressed((J2SEButton) button, '\0');
                    input.buttonReleased((J2SEButton) button, '\0');
                    idle();
                }
            }
        }
    }

    @Test
    public void otherFilesOpenAsTextOnlyWhenTheSettingIsOn() throws Exception {
        // By default, opening data.bin shows a screen with Закрыть. Once the first option of the
        // second choice group in Настройки is cleared, opening the same file leaves the browser on
        // /c/.
        file("c/data.bin", "abc");
        browse("/c/");
        choose("data.bin", "Открыть");
        command("Закрыть");
        waitFor("/c/");
        command("Назад");
        command("Настройки");
        ((javax.microedition.lcdui.ChoiceGroup) form().get(1)).setSelectedIndex(0, false);
        command("Сохранить");
        browse("/c/");
        choose("data.bin", "Открыть");
        assertEquals("/c/", current().getTitle());
    }

    @Test
    public void utfNotepadOpensAndSavesWithWriteUtf() throws Exception {
        // writeUTF puts a two-byte length before modified UTF-8, and the notepad must read the
        // file the same way. Here "Заметка " takes 15 bytes and 300 ж take 600, so the length is
        // 615 and its high byte is not zero.
        String note = "Заметка " + new String(new char[300]).replace('\0', 'ж');
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        new DataOutputStream(data).writeUTF(note);
        new File(root, "c").mkdirs();
        Files.write(new File(root, "c/memo.utf").toPath(), data.toByteArray());
        // other.txt is empty. "UTF notepad" on it shows "<empty>", and saving writes c/myutf.utf.
        file("c/other.txt", "");
        browse("/c/");
        choose("memo.utf", "Открыть");
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) waitFor("UTF Notepad");
        assertEquals("memo.utf", ((TextField) form.get(0)).getString());
        assertEquals(note, ((TextField) form.get(1)).getString());
        ((TextField) form.get(1)).setString("Новая заметка");
        command("Сохранить");
        waitFor("/c/");
        assertEquals("Новая заметка", new DataInputStream(new FileInputStream(new File(root, "c/memo.utf"))).readUTF());
        select("other.txt");
        command("UTF notepad");
        assertEquals("<empty>", ((TextField) form().get(1)).getString());
        command("Сохранить");
        assertEquals("<empty>", new DataInputStream(new FileInputStream(new File(root, "c/myutf.utf"))).readUTF());
    }

    @Test
    public void notepadCreatesAFileAndOpensIt() throws Exception {
        browse("/c/");
        // Блокнот proposes the name "новый файл.txt"; OK creates that file and opens it.
        command("Блокнот");
        assertEquals("новый файл.txt", ((TextBox) waitFor("Создать?")).getString());
        command("OK");
        waitFor("новый файл.txt");
        assertTrue(new File(root, "c/новый файл.txt").isFile());
    }

    @Test
    public void copyMarkedFilesAndCutTheCurrentOneIntoAnotherFolder() throws Exception {
        file("c/a.txt", "A");
        file("c/b.txt", "B");
        file("c/c.txt", "C");
        new File(root, "c/dest").mkdirs();
        List list = browse("/c/");
        select("a.txt");
        menu("Файл", "Выделить");
        select("b.txt");
        menu("Файл", "Выделить");
        // The folder dest is item 0, so a.txt and b.txt are items 1 and 2; both show the
        // marked-file icon.
        assertTrue(list.getImage(1) == icon("selFileIcon") && list.getImage(2) == icon("selFileIcon"));
        menu("Файл", "Копировать");
        choose("dest", "Открыть");
        waitFor("/c/dest/");
        menu("Файл", "Вставить");
        assertEquals("a.txt,b.txt", items((List) current()));
        assertEquals("B", new String(bytes("c/dest/b.txt")));
        // Copying leaves the source in place.
        assertTrue(new File(root, "c/a.txt").exists());
        command("Назад");
        select("c.txt");
        menu("Файл", "Вырезать");
        // A cut file shows the delete icon at its own position, here item 3, before any paste.
        assertTrue(list.getImage(3) == icon("delFileIcon"));
        choose("dest", "Открыть");
        menu("Файл", "Вставить");
        assertEquals("a.txt,b.txt,c.txt", items((List) waitFor("/c/dest/")));
        assertFalse(new File(root, "c/c.txt").exists());
        // A second paste after the move adds nothing, and dest still holds three items.
        menu("Файл", "Вставить");
        assertEquals(3, ((List) current()).size());
    }

    @Test
    public void pasteKeepsTheSourceUnlessItWasCopied() throws Exception {
        file("c/keep.txt", "keep");
        new File(root, "c/dest").mkdirs();
        // A link to /proc/self/mem is a file whose content cannot be read on Linux, so its cut and
        // paste must fail. The source link must stay where it was.
        Files.createSymbolicLink(new File(root, "c/unreadable.bin").toPath(), new File("/proc/self/mem").toPath());
        browse("/c/");
        select("unreadable.bin");
        menu("Файл", "Вырезать");
        choose("dest", "Открыть");
        menu("Файл", "Вставить");
        assertTrue(Files.isSymbolicLink(new File(root, "c/unreadable.bin").toPath()));
        command("Назад");
        select("keep.txt");
        menu("Файл", "Вырезать");
        // Cutting and pasting back into the same folder must not lose the file or its content.
        menu("Файл", "Вставить");
        assertEquals("keep", new String(bytes("c/keep.txt")));
    }

    @Test
    public void renameDeleteResetAndNewFolder() throws Exception {
        file("c/a.txt", "A");
        file("c/b.txt", "B");
        file("c/c.txt", "C");
        file("c/d.txt", "D");
        browse("/c/");
        select("a.txt");
        menu("Файл", "Переименовать");
        ((TextBox) waitFor("Новое имя:")).setString("  ");
        command("OK");
        assertTrue(new File(root, "c/a.txt").exists());
        select("a.txt");
        menu("Файл", "Переименовать");
        ((TextBox) waitFor("Новое имя:")).setString("renamed.txt");
        command("OK");
        assertEquals("b.txt,c.txt,d.txt,renamed.txt", items((List) waitFor("/c/")));
        select("b.txt");
        menu("Файл", "Удалить");
        // The confirmation is a text box titled "Удалить?\n" holding the file name.
        assertEquals("b.txt", ((TextBox) waitFor("Удалить?\n")).getString());
        command("OK");
        assertEquals("c.txt,d.txt,renamed.txt", items((List) waitFor("/c/")));
        select("c.txt");
        menu("Файл", "Выделить");
        // Сбросить clears the marks, so c.txt shows the plain text icon again.
        menu("Файл", "Сбросить");
        assertTrue(((List) current()).getImage(0) == icon("textFileIcon"));
        select("c.txt");
        menu("Файл", "Выделить");
        select("d.txt");
        menu("Файл", "Выделить");
        menu("Файл", "Удалить");
        // With files marked, the confirmation has an empty title and carries the question as its
        // text.
        assertEquals("Удалить выбранные файлы?\n", ((TextBox) waitFor("")).getString());
        command("OK");
        assertEquals("renamed.txt", items((List) waitFor("/c/")));
        menu("Файл", "Создать папку");
        ((TextBox) waitFor("Создать папку?")).setString("новая папка");
        command("OK");
        assertEquals("новая папка,renamed.txt", items((List) waitFor("/c/")));
        assertTrue(new File(root, "c/новая папка").isDirectory());
    }

    @Test
    public void gifContainerWrapsAFileAndRestoresIt() throws Exception {
        byte[] data = new byte[20000];
        new java.util.Random(1).nextBytes(data);
        new File(root, "c").mkdirs();
        Files.write(new File(root, "c/x.bin").toPath(), data);
        browse("/c/");
        menu("Файл", "в GIF");
        // The container is written as <name>.gif into /a/mobile/, which is the GIF folder when the
        // setting holds it.
        byte[] gif = bytes("a/mobile/x.bin.gif");
        // The expected size is a 43-byte prefix starting with GIF89a, then the 4 bytes "XMFD",
        // then the payload: 20047 bytes for 20000.
        assertEquals(43 + 4 + data.length, gif.length);
        assertEquals("GIF89a", new String(gif, 0, 6));
        assertEquals("XMFD", new String(gif, 43, 4));
        browse("/a/mobile/");
        // Only x.bin.gif is in /a/mobile/, and "из GIF" writes the restored x.bin beside it.
        menu("Файл", "из GIF");
        assertArrayEquals(data, bytes("a/mobile/x.bin"));
    }

    @Test
    public void gifContainerGoesIntoTheFilesFolderWhenNoneIsSet() throws Exception {
        file("c/note.txt", "text");
        command("Настройки");
        ((TextField) form().get(2)).setString("");
        command("Сохранить");
        browse("/c/");
        menu("Файл", "в GIF");
        assertEquals(43 + 4 + 4, bytes("c/note.txt.gif").length);
    }

    @Test
    public void goMenuMovesUpAndThroughTheList() throws Exception {
        for (String name : new String[] { "a", "b", "c", "d", "e" }) {
            file("c/docs/" + name + ".txt", name);
        }
        List list = browse("/c/docs/");
        // With five files, the end is index 4, the middle 5 / 2 = 2 and the start 0.
        menu("Переход", "В конец");
        assertEquals(4, list.getSelectedIndex());
        menu("Переход", "В середину");
        assertEquals(2, list.getSelectedIndex());
        menu("Переход", "В начало");
        assertEquals(0, list.getSelectedIndex());
        // Наверх opens the parent folder. On /c/ itself it stays on /c/.
        menu("Переход", "Наверх");
        assertEquals("docs", items((List) waitFor("/c/")));
        menu("Переход", "Наверх");
        assertEquals("/c/", current().getTitle());
    }

    @Test
    public void navigationMenuKeepsFavoritesBookmarksAndFolders() throws Exception {
        new File(root, "c/docs").mkdirs();
        choose("/c/", "Открыть");
        List first = (List) waitFor("/c/");
        // With no earlier place remembered, Перейти keeps the same list shown.
        menu("Навигация", "Перейти");
        assertTrue(current() == first);
        menu("Навигация", "Добавить в избранное");
        menu("Навигация", "Закладка");
        menu("Навигация", "Задать папку");
        // The folder prompt is filled with the current path. A path typed without its leading
        // slash still opens /c/docs/.
        assertEquals("/c/", ((TextBox) waitFor("Папка:")).getString());
        ((TextBox) current()).setString("c/docs");
        command("OK");
        waitFor("/c/docs/");
        menu("Навигация", "Перейти");
        // Перейти returns to the very list object shown before, while opening a favourite builds a
        // new list for the same folder.
        assertTrue(waitFor("/c/") == first);
        menu("Навигация", "Избранное");
        assertEquals("/c/", items((List) waitFor("Избранное")));
        command("Открыть");
        assertNotEquals(first, waitFor("/c/"));
    }

    @Test
    public void bluetoothThatIsOffLetsTheDeviceListBeCancelled() throws Exception {
        file("c/a.txt", "x");
        browse("/c/");
        menu("Файл", "Копировать Bluetooth");
        waitFor("Устройства");
        command("Отмена");
        waitFor("/c/");
    }

    @Test
    public void helpAboutAndExitWorkFromTheBrowser() throws Exception {
        browse("/c/");
        command("Помощь");
        waitFor("Справка");
        command("Назад");
        command("О программе");
        waitFor("HelpScreen");
        // Any key leaves the logo screen.
        key('0');
        waitFor("/c/");
        command("Выход");
        // Выход must leave the record stores setting, SETTINGS and FAVORITES behind.
        java.util.List<String> stores = java.util.Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores());
        assertTrue(stores.toString(), stores.containsAll(java.util.Arrays.asList("setting", "SETTINGS", "FAVORITES")));
    }
}
