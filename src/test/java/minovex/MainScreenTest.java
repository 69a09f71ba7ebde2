/*
 * Drives the main screen, which lists the disks: startup, a missing file system, opening a disk,
 * the folder tree, properties of files and folders, Задать папку, memory information, settings and
 * favourites across a restart, help and the logo. Each test starts on the "Phone manager" list
 * that PhoneTest reaches after the intro, so command and choose act on it directly.
 */
package minovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs of the main screen "Phone manager". */
public class MainScreenTest extends PhoneTest {
    @Test
    public void startShowsTheDisksAfterTheIntro() {
        List main = (List) waitFor("Phone manager");
        // The temporary root holds exactly the disks a and c.
        assertEquals(2, main.size());
        assertTrue(items(main).contains("/a/") && items(main).contains("/c/"));
    }

    @Test
    public void withoutAFileSystemTheListSaysAccessDenied() throws Exception {
        // Empties the private impl field of FileSystemRegistry so that the restarted MIDlet finds
        // no file system. The finally block puts it back so the checks below and the next tests
        // have it again.
        Field registry = FileSystemRegistry.class.getDeclaredField("impl");
        registry.setAccessible(true);
        Object fileSystem = registry.get(null);
        registry.set(null, null);
        try {
            restart();
        } finally {
            registry.set(null, fileSystem);
        }
        // The list then holds the single item "Access denied.", and Открыть and Свойства on it
        // leave the main screen shown.
        assertEquals("Access denied.", items((List) current()));
        command("Открыть");
        command("Свойства");
        assertEquals("Phone manager", current().getTitle());
    }

    @Test
    public void openOnADiskBrowsesIt() throws Exception {
        file("c/note.txt", "text");
        choose("/c/", "Открыть");
        assertEquals("note.txt", items((List) waitFor("/c/")));
    }

    @Test
    public void treeListsEveryFolderIndentedAndOpensTheFocusedOne() throws Exception {
        new File(root, "c/docs/old").mkdirs();
        file("c/docs/old/x.txt", "x");
        command("Дерево");
        waitFor("BrowseForm");
        String tree = "";
        for (int i = 0; i < form().size(); i++) {
            Object item = form().get(i);
            // Each tree item is recorded as "indent label;", read through reflection from its
            // public indent and label fields.
            tree += item.getClass().getField("indent").get(item) + " " + item.getClass().getField("label").get(item) + ";";
        }
        // Indents grow by 16 per level: /c/ at 0, /docs/ at 16 and /old/ at 32.
        assertTrue(tree, tree.contains("0 /c/") && tree.contains("16 /docs/") && tree.contains("32 /old/")
                && tree.contains("0 /a/") && tree.contains("16 /mobile/"));
        // Moves the focus down at most six times, until the ticker shows /c/docs/old/, the full
        // path of the focused folder.
        for (int i = 0; i < 6 && (current().getTicker() == null
                || !current().getTicker().getString().equals("/c/docs/old/")); i++) {
            key(DOWN);
        }
        command("Открыть");
        assertEquals("x.txt", items((List) waitFor("/c/docs/old/")));
    }

    @Test
    public void propertiesShowAFileAndSaveItsAttributes() throws Exception {
        // 2100 bytes are expected to show as "2 Кб".
        File note = file("c/note.txt", new String(new char[2100]).replace('\0', 'x'));
        choose("/c/", "Открыть");
        choose("note.txt", "Свойства");
        String text = text(waitFor("Свойства"));
        assertTrue(text, text.contains("/c/note.txt") && text.contains("файл") && text.contains("2 Кб")
                && text.contains("Последнее изменение:") && text.contains("Свободно:"));
        // Picks the second option of every choice group. After saving, the file must no longer
        // have owner write permission.
        for (int i = 0; i < form().size(); i++) {
            if (form().get(i) instanceof ChoiceGroup) {
                ((ChoiceGroup) form().get(i)).setSelectedIndex(1, false);
            }
        }
        command("Сохранить");
        assertFalse(Files.getPosixFilePermissions(note.toPath()).contains(PosixFilePermission.OWNER_WRITE));
        waitFor("/c/");
    }

    @Test
    public void propertiesOfAFolderShowItsSize() throws Exception {
        file("c/docs/a.txt", "12345");
        choose("/c/", "Открыть");
        choose("docs", "Свойства");
        String text = text(waitFor("Свойства"));
        // A folder's size is that of its content, 5 bytes here, and its properties have no
        // Атрибуты group.
        assertTrue(text, text.contains("каталог") && text.contains("5 байт") && !text.contains("Атрибуты"));
    }

    @Test
    public void setFolderOpensABrowserThere() throws Exception {
        file("c/docs/a.txt", "a");
        command("Задать папку");
        ((TextBox) waitFor("Папка:")).setString("c/docs");
        command("OK");
        assertEquals("a.txt", items((List) waitFor("/c/docs/")));
    }

    @Test
    public void informationShowsTheMemory() throws Exception {
        command("Информация");
        String text = ((TextBox) waitFor("Информация")).getString();
        assertTrue(text, text.contains("Всего: ") && text.contains("Свободно: "));
        command("OK");
        waitFor("Phone manager");
    }

    @Test
    public void settingsAndFavoritesAreKeptAcrossARestart() throws Exception {
        new File(root, "c/docs").mkdirs();
        choose("/c/", "Открыть");
        choose("docs", "Открыть");
        menu("Навигация", "Добавить в избранное");
        command("Назад");
        command("Назад");
        command("Настройки");
        waitFor("Настройки");
        ((ChoiceGroup) form().get(0)).setSelectedIndex(0, false);
        ((ChoiceGroup) form().get(1)).setSelectedIndex(0, false);
        ((TextField) form().get(2)).setString("/c/gif/");
        command("Сохранить");
        waitFor("Phone manager");
        command("Выход");
        restart();
        command("Настройки");
        waitFor("Настройки");
        assertEquals("false false /c/gif/", ((ChoiceGroup) form().get(0)).isSelected(0) + " "
                + ((ChoiceGroup) form().get(1)).isSelected(0) + " " + ((TextField) form().get(2)).getString());
        command("Отмена");
        command("Избранное");
        assertEquals("/c/docs/", items((List) waitFor("Избранное")));
        // Удалить removes the single favourite, leaving the list empty.
        command("Удалить");
        assertEquals(0, ((List) current()).size());
    }

    @Test
    public void helpShowsTheManual() throws Exception {
        command("Помощь");
        assertTrue(text(waitFor("Справка")).contains("Главное меню: Открыть"));
        command("Назад");
        waitFor("Phone manager");
    }

    @Test
    public void aboutShowsTheLogoUntilAKey() throws Exception {
        command("О программе");
        waitFor("HelpScreen");
        key('5');
        waitFor("Phone manager");
    }
}
