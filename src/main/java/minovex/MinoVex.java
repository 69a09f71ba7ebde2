/*
 * Runs the file manager application: it builds a main list of phone disks, loads saved flags into
 * FileBrowser and FileHelper statics, and routes each menu command to the screen that handles it.
 * Two record stores hold settings. The "setting" store is a key table read in the constructor and
 * written on exit. "SETTINGS" and "FAVORITES" are line stores handled in startApp and destroyApp.
 * The static instance lets the static exit path reach the running MIDlet. Dialog replies come back
 * through onChoiceMade, keyed by the id passed to CommandMenu.
 */
package minovex;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet controller.
 */
public class MinoVex extends MIDlet implements CommandListener, com.telecom.DialogListener {
    /** Display. */
    private Display display;
    /** Главное меню. */
    private List mainList;
    /** Экран который отображался до вызова паузы приложения. */
    private Displayable pausedScreen = null;

    /** Выход из приложения. */
    private Command exitCommand = new Command("Выход", Command.CANCEL, 0);
    /** Открыть папку или проигрывать медиа файл. */
    private Command openCommand = new Command("Открыть", Command.OK, 0);

    /** Команды для дополнительного меню. */
    private Command propertiesCommand =
        new Command("Свойства", Command.ITEM, 2);
    private Command mp3Command =
        new Command("MP3 Player", Command.ITEM, 2);
    private Command setFolderCommand =
        new Command("Задать папку", Command.ITEM, 2);
    private Command favoritesCommand =
        new Command("Избранное", Command.ITEM, 2);
    private Command infoCommand =
        new Command("Информация", Command.ITEM, 2);
    private Command helpCommand =
        new Command("Помощь", Command.ITEM, 2);
    private Command aboutCommand =
        new Command("О программе", Command.ITEM, 2);
    private Command treeCommand =
        new Command("Дерево", Command.OK, 0);
    private Command settingsCommand =
        new Command("Настройки", Command.ITEM, 2);

    /** Имена дисков телефона. */
    private String[] diskNames = null;

    /** Ссылка на запущенного Midlet. */
    private static MinoVex instance = null;

    /** Найденные mp3 файлы. */
    private Vector mp3Files = new Vector();
    /** Дата версии. */
    public static String buildDate = "17/01/2007";

    /** Размер буфера. */
    public static int bufferSize = 8192;

    /** Конструктор по умолчанию. */
    public MinoVex() {
        // Stored before anything else so saveSettingsAndExit, which is static, can later call
        // destroyApp and notifyDestroyed on this object.
        instance = this;
        // Получить дисплей
        display = Display.getDisplay(this);

        // Создать и настроить дисплей
        mainList = new List("Phone manager", List.IMPLICIT);
        mainList.addCommand(exitCommand);
        mainList.addCommand(treeCommand);
        mainList.addCommand(propertiesCommand);
        mainList.addCommand(mp3Command);
        mainList.addCommand(favoritesCommand);
        mainList.addCommand(setFolderCommand);
        mainList.addCommand(infoCommand);
        mainList.addCommand(settingsCommand);
        mainList.addCommand(helpCommand);
        mainList.addCommand(aboutCommand);
        mainList.addCommand(exitCommand);
        // Selecting a disk row fires openCommand instead of the default select command, so
        // commandAction gets one distinct command for opening.
        mainList.setSelectCommand(openCommand);
        mainList.setCommandListener(this);

        // Загрузить иконки для дисплея
        new FileHelper();
        // The disk list is appended after FileHelper is constructed, because loadDiskList reads
        // FileHelper's static icons. Rows are added in the same order as diskNames, so a list
        // index is also a diskNames index.
        loadDiskList();

        // Загрузить настройки
        try {
            com.telecom.RecordStorage settings = new com.telecom.RecordStorage("setting");
            Hashtable table = settings.readTable();
            if (table.containsKey("preview")) {
                // Appending "" turns whatever object the table holds into a string before
                // comparing. Any value other than "true" clears the flag, and a missing key leaves
                // FileBrowser's current value unchanged.
                if ((table.get("preview") + "").equals("true")) {
                    FileBrowser.preloadEnabled = true;
                } else {
                    FileBrowser.preloadEnabled = false;
                }
            }
            if (table.containsKey("astext")) {
                if ((table.get("astext") + "").equals("true")) {
                    FileBrowser.openUnknownAsText = true;
                } else {
                    FileBrowser.openUnknownAsText = false; 
                }
            }
            if (table.containsKey("btpath")) {
                // Only applied when the key exists, so a table without "btpath" keeps FileHelper's
                // existing folder.
                FileHelper.gifFolder = table.get("btpath") + "";
            }

        } catch (Exception e) {
            // If reading fails, both flags fall back to true. gifFolder is left as it was.
            FileBrowser.preloadEnabled = true;
            FileBrowser.openUnknownAsText = true;
        }
    }

    /**
     * Запуск или возобновление приложения.
     */
    public final void startApp() {
        // pausedScreen is null only before the first pause, so the intro and the favorites load
        // run on first start. After a pause, the screen captured by pauseApp is shown again.
        if (pausedScreen == null) {
            loadFavoritesAndSettings();
            com.telecom.HelpScreen.showIntro(display, mainList);
        } else display.setCurrent(pausedScreen);
    }

    /**
     * Приостановка приложения. 
     */
    public final void pauseApp() {
        // Remembers whichever screen was current, including sub-screens such as a browser or
        // player, so startApp can return to it.
        pausedScreen = display.getCurrent();
    }

    /**
     * Уничтожение приложения. 
     * @param unconditional boolean Безусловное закрытие.
     */
    public final void destroyApp(boolean unconditional) {
        // Persists favorites and the SETTINGS line before the display is cleared.
        saveFavoritesAndSettings();
        display.setCurrent(null);
    }

    /**
     * Загрузить список дисков телефона.
     */
    private void loadDiskList() {
        // Reset first so that, if listRoots throws, diskNames stays null. The openCommand and
        // propertiesCommand handlers then ignore the single "Access denied." row.
        diskNames = null;
        try {
            diskNames = com.telecom.FileHandle.listRoots();
            for (int i = 0; i < diskNames.length; i++) {
                mainList.append(diskNames[i], FileHelper.diskIcon);
            }
        } catch (Exception e) {
            mainList.append("Access denied.", FileHelper.stopIcon);
        }
    }

    /**
     * Сохранить настройки и завершить приложение.
     */
    public static void saveSettingsAndExit() {
        // Writes the same three keys the constructor reads, with the flags stored as the strings
        // "true" or "false". This is a different store from the "SETTINGS" line store.
        com.telecom.RecordStorage settings = new com.telecom.RecordStorage("setting");
        Hashtable table = new Hashtable();
        if (FileBrowser.preloadEnabled) {
            table.put("preview", "true");
        } else {
            table.put("preview", "false");
        }
        if (FileBrowser.openUnknownAsText) {
            table.put("astext", "true"); 
        } else {
            table.put("astext", "false"); 
        }
        table.put("btpath", FileHelper.gifFolder); 
        settings.writeTable(table);
        // When no MIDlet instance exists, only the key table is written and nothing is destroyed.
        if (instance != null) {
            instance.destroyApp(false);
            instance.notifyDestroyed();
        }
    }

    /**
     * Реакция на действия пользователя.
     * @param command Command
     * @param displayable Displayable
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == treeCommand) {
            new BrowseForm(display, mainList);
        } else if (command == infoCommand) {
            // A collection is requested first so the free-memory figure reflects reclaimed
            // garbage. The text is shown in dialog id 1, which onChoiceMade does not act on.
            System.gc();
            String text = "";
            text += "Память:\n";
            text += "Всего: " + Runtime.getRuntime().totalMemory() + " байт\n";
            text += "Свободно: " + Runtime.getRuntime().freeMemory() + " байт\n";
            new com.telecom.CommandMenu(1, display, this, "Информация", text,
                                                0, false);
        } else if (command == exitCommand) {
            saveSettingsAndExit();
        } else if (command == helpCommand) {
            new HelpForm(display, mainList);
        } else if (command == openCommand) {
            int index = mainList.getSelectedIndex();
            // The diskNames check stops the "Access denied." row, shown when diskNames is null,
            // from being used as an index.
            if (index != -1 && diskNames != null) {
                new FileBrowser(display, mainList, diskNames[index]);
            }
        } else if (command == propertiesCommand) {
            int index = mainList.getSelectedIndex();
            if (index != -1 && diskNames != null) {
                new PropertiesForm(display, mainList, diskNames[index]);
            }
        } else if (command == mp3Command) {
            playAllMp3();
        } else if (command == setFolderCommand) {
            // Opens a text-input dialog with id 2; the entered path arrives in onChoiceMade.
            new com.telecom.CommandMenu(2, display, this, "Папка:", "",
                                     2, true);
        } else if (command == favoritesCommand) {
            new FavoritesList(display, mainList);
        } else if (command == aboutCommand) {
            showAbout(display, mainList);
        } else if (command == settingsCommand) {
            new SettingsForm(display, mainList);
        }
    }

    /**
     * Ответ на пользовательский выбор, действие зависит от
     * идентификатора диалога.
     * @param id Идентификатор диалогового окна вызвавшего событие.
     * @param option Результат операции.
     * @param text String Пользовательский ввод.
     */
    public final void onChoiceMade(int id, int option, String text) {
        // The main list is shown again for any answer, including cancel, before the reply is
        // handled.
        display.setCurrent(mainList);
        // 1 - ввод подтверждён
        if (option == 1) {
            switch (id) {
                case 2: {
                    // Normalizes the typed path to start and end with a slash. For example, "
                    // Music " becomes "Music", then "Music/", then "/Music/".
                    String path = text.trim();
                    if (path.endsWith("/") == false) {
                        path += "/";
                    }
                    if (path.startsWith("/") == false) {
                        path = "/" + path;
                    }
                    FileBrowser browser = new FileBrowser(display, mainList, path);
                    // The new browser is pushed onto the shared history and historyIndex is
                    // pointed at its last element, which is this browser.
                    FileBrowser.history.addElement(browser);
                    FileBrowser.historyIndex = FileBrowser.history.size() - 1;
                    break;
                }
            }
        }
    }

    /**
     * Вывести информацию о приложении.
     * @param display Display
     * @param parent Displayable Экран на который следует вернуться.
     */
    public static void showAbout(Display display, Displayable parent) {
        // Отобразить окно о разработчике
        com.telecom.HelpScreen screen = new com.telecom.HelpScreen(display,
                parent);
        screen.autoClose = true;
        screen.timeout = 30000;
        screen.imagePath = "/res/logo.png";
        screen.color = 0xff;
        screen.titleLines = new String[] {
               "Phone Manager", "Версия от " + buildDate };
        screen.authorLines = new String[] {
               "Петров П.П.", "Энск, 2005" };
        // Static, so any screen can show the about box and name its own parent to return to.
        screen.show();
    }

    /**
     * Рекурсивно добавить mp3 файлы из папки в список.
     * @param path String Путь к папке.
     */
    private void scanMp3Folder(String path) {
        // Создать объект FileHandle для path
        com.telecom.FileHandle fh = new com.telecom.FileHandle(path);

        // Сканировать папку
        String[] names = fh.list();

        // Если сканирование директории удалось
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                // Each entry returned by list() is passed directly as a path to a new FileHandle
                // and, for folders, to the recursive call.
                fh = new com.telecom.FileHandle(names[i]);
                if (fh.isDirectory()) {
                    // Сканирование дочерней папки
                    scanMp3Folder(names[i]);
                } else {
                    // Добавить файл
                    if (names[i].toUpperCase().endsWith(".MP3")) {
                        // The suffix is matched without regard to case, so "song.mp3" and
                        // "SONG.MP3" both qualify.
                        mp3Files.addElement(names[i]);
                    }
                }
            }
        }
    }

    /** Проигрывание всех mp3 файлов на дисках телефона. */
    private void playAllMp3() {
        // Cleared first, so repeated use of the MP3 command does not pile up results from earlier
        // scans.
        mp3Files.removeAllElements();
        // Получить список дисков на телефоне
        String[] roots = com.telecom.FileHandle.listRoots();
        // Отсканировать диски
        for (int i = 0; i < roots.length; i++) {
            scanMp3Folder(roots[i]);
        }
        // If no MP3 files are found, nothing happens and no player screen is opened.
        if (mp3Files.size() == 0) {
            return;
        }
        PlayerScreen player = PlayerScreen.open(display, mainList,
                mp3Files.elementAt(0) + "");
        // open has already started the first file. Setting playlist and index 0 lets the player's
        // next and previous keys step through the rest.
        player.playlist = mp3Files;
        player.index = 0;
    }

    /** Сохранить список избранных папок и настроек. */
    private static void saveFavoritesAndSettings() {
        try {
            com.telecom.RecordStorage favs = new com.telecom.RecordStorage("FAVORITES");
            // Each favorite is written as one line, using its string form.
            String[] lines = new String[FavoritesList.favorites.size()];
            for (int i = 0; i < FavoritesList.favorites.size(); i++) {
                lines[i] = FavoritesList.favorites.elementAt(i) + "";
            }
            favs.writeLines(lines);

            com.telecom.RecordStorage settings = new com.telecom.RecordStorage("SETTINGS");
            String preload = "";
            if (FileBrowser.preloadEnabled) {
                preload = "true";
            } else {
                preload = "false";
            }
            // SETTINGS holds a single line: the preload flag. Any error while saving is ignored.
            lines = new String[] {
                    preload
            };
            settings.writeLines(lines);
        } catch (Exception e) {
        }
    }

    /** Загрузить список избранных папок и настроек. */
    private static void loadFavoritesAndSettings() {
        try {
            // Избранное
            com.telecom.RecordStorage favs = new com.telecom.RecordStorage("FAVORITES");
            // Saved lines are appended to whatever FavoritesList.favorites already holds.
            String[] lines = favs.readLines();
            for (int i = 0; i < lines.length; i++) {
                FavoritesList.favorites.addElement(lines[i]);
            }

            // Настройки
            com.telecom.RecordStorage settings = new com.telecom.RecordStorage("SETTINGS");
            lines = settings.readLines();
            if (lines != null) {
                if (lines.length != 0) {
                    // Only the first line is used. It sets preloadEnabled, overriding the value
                    // the constructor read from the "setting" table. An empty or missing list
                    // leaves the flag unchanged.
                    if (lines[0].equals("true")) {
                        FileBrowser.preloadEnabled = true;
                    } else {
                        FileBrowser.preloadEnabled = false;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
