/*
 * Shows one folder as a selectable list and runs file operations on its entries: open, pack into
 * and unpack from GIF, select, copy, cut, paste, rename, delete, create files and folders,
 * bookmarks and favorites. commandAction is the single dispatcher. Submenu choices come back
 * through onMenuResult and are dispatched again, and DialogScreen answers arrive in onDialogResult
 * keyed by a dialog type number. For dialog type 0, the operation comes from the static
 * pendingAction that was set just before the prompt was shown. The clipboard, pendingAction and
 * history are static, so a selection made in one folder's browser can be pasted from another.
 * reload rebuilds entries, the list rows and the picture and audio vectors, then may start a
 * low-priority thread that walks the entries.
 */
package minovex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;

/**
 * Файловый менеджер: просмотр, копирование, вставка, вырезание, переименование, удаление, создание папок
 */
public final class FileBrowser implements CommandListener, com.telecom.ScreenCallback, Runnable {

    /**
     * Shared with every screen this browser opens. goToCommand also uses another instance's
     * display to bring back that instance's list.
     */
    public javax.microedition.lcdui.Display display;
    /**
     * File names are appended to this path directly, so it is expected to end with '/'. The up
     * command also strips its last character on that assumption.
     */
    public String currentPath;
    /**
     * Row i of this list shows entries[i]. Every index-based command relies on that parallel
     * order, which reload sets up.
     */
    public javax.microedition.lcdui.List fileList;
    /**
     * Shown again by the back command. For child browsers this is the list of the browser that
     * opened them.
     */
    private javax.microedition.lcdui.Displayable parentScreen;

    /**
     * The constructor attaches only some of these commands to the list. The rest reach
     * commandAction only after being picked from a ChoiceList submenu built in commandAction.
     */
    private javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("Назад", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command openCommand = new javax.microedition.lcdui.Command("Открыть", javax.microedition.lcdui.Command.OK, 0);
    private javax.microedition.lcdui.Command propertiesCommand = new javax.microedition.lcdui.Command("Свойства", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command toGifCommand = new javax.microedition.lcdui.Command("в GIF", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command fromGifCommand = new javax.microedition.lcdui.Command("из GIF", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command selectCommand = new javax.microedition.lcdui.Command("Выделить", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command copyCommand = new javax.microedition.lcdui.Command("Копировать", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command pasteCommand = new javax.microedition.lcdui.Command("Вставить", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command resetCommand = new javax.microedition.lcdui.Command("Сбросить", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command cutCommand = new javax.microedition.lcdui.Command("Вырезать", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command renameCommand = new javax.microedition.lcdui.Command("Переименовать", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command deleteCommand = new javax.microedition.lcdui.Command("Удалить", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command newFolderCommand = new javax.microedition.lcdui.Command("Создать папку", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command aboutCommand = new javax.microedition.lcdui.Command("О программе", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command exitCommand = new javax.microedition.lcdui.Command("Выход", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command helpCommand = new javax.microedition.lcdui.Command("Помощь", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command favoritesCommand = new javax.microedition.lcdui.Command("Избранное", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command addFavoriteCommand = new javax.microedition.lcdui.Command("Добавить в избранное", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command bookmarkCommand = new javax.microedition.lcdui.Command("Закладка", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command goToCommand = new javax.microedition.lcdui.Command("Перейти", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command setFolderCommand = new javax.microedition.lcdui.Command("Задать папку", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command upCommand = new javax.microedition.lcdui.Command("Наверх", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command utfNotepadCommand = new javax.microedition.lcdui.Command("UTF notepad", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command notepadCommand = new javax.microedition.lcdui.Command("Блокнот", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command toStartCommand = new javax.microedition.lcdui.Command("В начало", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command toEndCommand = new javax.microedition.lcdui.Command("В конец", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command toMiddleCommand = new javax.microedition.lcdui.Command("В середину", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command copyBluetoothCommand = new javax.microedition.lcdui.Command("Копировать Bluetooth", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command fileMenuCommand = new javax.microedition.lcdui.Command("Файл", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command navigationMenuCommand = new javax.microedition.lcdui.Command("Переход", javax.microedition.lcdui.Command.ITEM, 2);
    private javax.microedition.lcdui.Command navigateCommand = new javax.microedition.lcdui.Command("Навигация", javax.microedition.lcdui.Command.ITEM, 2);

    /** Массив полных путей записей в текущей папке */
    public String[] entries = null;

    /**
     * Filled by reload with every type 2 entry, in sorted order. This same Vector object is handed
     * to ImageCanvas when a picture is opened.
     */
    private Vector pictureFiles = new Vector();
    /**
     * Filled by reload with every type 3 entry. This same Vector object becomes the PlayerScreen
     * playlist.
     */
    private Vector audioFiles = new Vector();

    /** Отложенное действие: 1 - копирование, 2 - вырезание, 4 - переименование, 5 - удаление, 6 - переход в папку */
    private static int pendingAction = 0;
    /**
     * Holds full paths in the order they were selected. Selecting the same entry twice stores it
     * twice. It is emptied by reset, by paste and by multi-delete, and is shared across all
     * browsers.
     */
    private static Vector clipboard = new Vector();
    /**
     * Holds FileBrowser instances, not paths. Bookmark and set-folder push onto it, and goTo
     * cycles through it.
     */
    public static Vector history = new Vector();
    /**
     * -1 means nothing has been bookmarked yet. After each push it points at the last element.
     */
    public static int historyIndex = -1;
    /**
     * Set by reload to the thread that runs run(). run clears it to null when it finishes.
     */
    private Thread worker;
    /**
     * Set to true only in the constructor and cleared only by the back command. Once cleared, any
     * running walk in run stops for this instance.
     */
    private boolean running;
    /**
     * When false, reload shows the list without starting the background thread.
     */
    public static boolean preloadEnabled = true;
    /**
     * When false, opening a file that no branch recognises does nothing. When true, it goes to the
     * text viewer.
     */
    public static boolean openUnknownAsText = true;

    /**
     * Конструктор: создаёт список файлов для указанной папки
     * @param display Дисплей
     * @param parent  Родительский экран
     * @param path    Путь к папке
     */
    FileBrowser(javax.microedition.lcdui.Display display, javax.microedition.lcdui.Displayable parent, String path) {
        this.worker = null;
        this.running = true;
        this.display = display;
        this.parentScreen = parent;
        this.currentPath = path;

        // An IMPLICIT list fires its select command when an item is chosen. Making openCommand the
        // select command turns a press on a row into an open.
        this.fileList = new javax.microedition.lcdui.List(path, javax.microedition.lcdui.Choice.IMPLICIT);
        this.fileList.addCommand(this.openCommand);
        this.fileList.addCommand(this.backCommand);
        this.fileList.addCommand(this.propertiesCommand);
        this.fileList.addCommand(this.fileMenuCommand);
        this.fileList.addCommand(this.navigationMenuCommand);
        this.fileList.addCommand(this.navigateCommand);
        this.fileList.addCommand(this.notepadCommand);
        this.fileList.addCommand(this.utfNotepadCommand);
        this.fileList.addCommand(this.helpCommand);
        this.fileList.addCommand(this.aboutCommand);
        this.fileList.addCommand(this.exitCommand);
        this.fileList.setSelectCommand(this.openCommand);
        this.fileList.setCommandListener(this);

        // The list is made current before reload fills it. reload then appends the rows and may
        // start the worker thread.
        display.setCurrent(this.fileList);
        this.reload();
    }

    /**
     * Возврат к файловому менеджеру после закрытия подэкрана
     * @param command      Выбранная команда или null
     * @param closedScreen Закрываемый экран
     */
    public final void onMenuResult(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable closedScreen) {
        // The list is restored first, so a command that opens its own screen replaces it
        // afterwards. A null command means the submenu closed without a choice.
        this.display.setCurrent(this.fileList);
        if (command != null) {
            // The closed screen is passed on as the source. Only the open branch uses it,
            // forwarding it when it re-dispatches a UTF file.
            this.commandAction(command, closedScreen);
        }
    }

    /**
     * Обработчик всех команд файлового менеджера
     * Активирует действия: открыть, копировать, вставить, вырезать, переименовать,
     * удалить, создать папку, избранное, блокнот, закладки и навигация
     * @param command  Команда
     * @param source   Источник события
     */
    public final void commandAction(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable source) {
        // This is -1 when the list is empty. Otherwise it indexes entries directly, because reload
        // fills both in the same order.
        int selectedIndex = this.fileList.getSelectedIndex();

        // --- Упаковка файла в GIF и распаковка ---
        if (command == this.toGifCommand) {
            // Output layout is 43 header bytes from the bundled GIF, then a 4-byte marker, then
            // the source bytes unchanged. With no gifFolder, "/e:/doc.txt" becomes
            // "/e:/doc.txt.gif" in the same folder.
            if (selectedIndex != -1) {
                try {
                    java.io.InputStream gifHeader = this.getClass().getResourceAsStream("/res/bt.gif");
                    byte[] headerBytes = new byte[43];
                    // A single read must deliver exactly 43 bytes. Any other count throws, and the
                    // catch below ends the command silently.
                    if (gifHeader.read(headerBytes) != 43) {
                        throw new Exception("Size of bt.gif is not 43 bytes.");
                    }
                    try { gifHeader.close(); } catch (java.io.IOException e) { }
                    com.telecom.FileHandle sourceFile = new com.telecom.FileHandle(this.entries[selectedIndex]);
                    java.io.InputStream sourceStream = sourceFile.openInputStream();
                    String fileName = FileHelper.getFileName(this.entries[selectedIndex]);
                    com.telecom.FileHandle destFile;
                    // An empty or null gifFolder means the file is written next to its source. A
                    // set gifFolder is prefixed directly, so it must end with '/'.
                    if (FileHelper.gifFolder == null || FileHelper.gifFolder.equals("")) {
                        destFile = new com.telecom.FileHandle(new StringBuffer().append(FileHelper.getDirectory(this.entries[selectedIndex])).append(fileName).append(".gif").toString());
                    } else {
                        destFile = new com.telecom.FileHandle(new StringBuffer().append(FileHelper.gifFolder).append(fileName).append(".gif").toString());
                    }
                    java.io.OutputStream destStream = destFile.openOutputStream();
                    destStream.write(headerBytes);
                    destStream.write(new byte[] { 88, 77, 70, 68 }); // метка "XMFD"
                    byte[] buf = new byte[MinoVex.bufferSize];
                    int read;
                    while ((read = sourceStream.read(buf)) != -1) {
                        destStream.write(buf, 0, read);
                    }
                    destFile.closeOutput(destStream);
                    sourceFile.closeInput(sourceStream);
                } catch (Exception e) {
                    return;
                }
                return;
            }
        } else if (command == this.fromGifCommand) {
            if (selectedIndex != -1) {
                try {
                    com.telecom.FileHandle sourceFile = new com.telecom.FileHandle(this.entries[selectedIndex]);
                    java.io.InputStream sourceStream = sourceFile.openInputStream();
                    // Discards 47 bytes, which is the 43-byte header plus the 4-byte marker
                    // written by the packing branch. Everything after that is the packed payload.
                    sourceStream.read(new byte[47], 0, 47);
                    // Drops the last four characters of the path. For example, "/e:/doc.txt.gif"
                    // becomes "/e:/doc.txt", so the entry is expected to end in a four-character
                    // suffix such as ".gif".
                    com.telecom.FileHandle destFile = new com.telecom.FileHandle(this.entries[selectedIndex].substring(0, this.entries[selectedIndex].length() - 4));
                    java.io.OutputStream destStream = destFile.openOutputStream();
                    byte[] buf = new byte[MinoVex.bufferSize];
                    int read;
                    while ((read = sourceStream.read(buf)) != -1) {
                        destStream.write(buf, 0, read);
                    }
                    destFile.closeOutput(destStream);
                    sourceFile.closeInput(sourceStream);
                } catch (Exception e) {
                    return;
                }
                return;
            }
        } else {
            // --- Навигация ---
            if (command == this.navigateCommand) {
                // Each submenu is a ChoiceList built from existing command objects. Because this
                // browser is the callback, the chosen command comes back through onMenuResult and
                // into this method.
                java.util.Vector navCommands = new java.util.Vector();
                navCommands.addElement(this.favoritesCommand);
                navCommands.addElement(this.addFavoriteCommand);
                navCommands.addElement(this.bookmarkCommand);
                navCommands.addElement(this.goToCommand);
                navCommands.addElement(this.setFolderCommand);
                new ChoiceList(this.display, this, "Навигация", navCommands);
                return;
            } else if (command == this.navigationMenuCommand) {
                java.util.Vector navCommands = new java.util.Vector();
                navCommands.addElement(this.upCommand);
                navCommands.addElement(this.toStartCommand);
                navCommands.addElement(this.toMiddleCommand);
                navCommands.addElement(this.toEndCommand);
                new ChoiceList(this.display, this, "Переход", navCommands);
                return;
            } else if (command == this.fileMenuCommand) {
                java.util.Vector fileCommands = new java.util.Vector();
                fileCommands.addElement(this.selectCommand);
                fileCommands.addElement(this.copyCommand);
                fileCommands.addElement(this.pasteCommand);
                fileCommands.addElement(this.cutCommand);
                fileCommands.addElement(this.renameCommand);
                fileCommands.addElement(this.deleteCommand);
                fileCommands.addElement(this.resetCommand);
                fileCommands.addElement(this.newFolderCommand);
                fileCommands.addElement(this.toGifCommand);
                fileCommands.addElement(this.fromGifCommand);
                fileCommands.addElement(this.copyBluetoothCommand);
                new ChoiceList(this.display, this, "Файл", fileCommands);
                return;
            } else if (command == this.toStartCommand) {
                this.fileList.setSelectedIndex(0, true);
                return;
            } else if (command == this.toMiddleCommand) {
                // The middle row is size / 2 with integer division. For example, seven rows select
                // index 3.
                this.fileList.setSelectedIndex(this.fileList.size() / 2, true);
                return;
            } else if (command == this.toEndCommand) {
                this.fileList.setSelectedIndex(this.fileList.size() - 1, true);
                return;
            } else if (command == this.notepadCommand) {
                // Dialog type 2 is handled in onDialogResult. On confirmation it creates the named
                // file in the current folder and opens it in the viewer.
                new com.telecom.DialogScreen(2, this.display, this, "Создать?", "новый файл.txt", 2, true);
                return;
            } else if (command == this.utfNotepadCommand) {
                // A selected entry is loaded only if its name ends with ".UTF", in any case.
                // readUTF expects a 2-byte length followed by modified UTF-8, which is the format
                // saveTextForm writes. Otherwise a blank form opens with a default name.
                if (selectedIndex != -1 && this.entries[selectedIndex].toUpperCase().endsWith(".UTF")) {
                    try {
                        com.telecom.FileHandle utfFile = new com.telecom.FileHandle(this.entries[selectedIndex]);
                        byte[] utfData = utfFile.readAll();
                        ByteArrayInputStream bais = new ByteArrayInputStream(utfData);
                        DataInputStream dis = new DataInputStream(bais);
                        String utfContent = dis.readUTF();
                        bais.close();
                        new FileEditForm(this.display, this, FileHelper.getFileName(this.entries[selectedIndex]), utfContent);
                        return;
                    } catch (Exception e) { return; }
                }
                new FileEditForm(this.display, this, "myutf.utf", "<empty>");
                return;
            } else if (command == this.upCommand) {
                // Removes the trailing slash, then cuts after the previous '/'. "/e:/music/rock/"
                // becomes "/e:/music/". From "/e:/" the result is "/", which fails the length
                // check, so nothing opens. The new browser's parent is this list.
                String trimmedPath = this.currentPath.substring(0, this.currentPath.length() - 1);
                trimmedPath = trimmedPath.substring(0, trimmedPath.lastIndexOf('/') + 1);
                if (trimmedPath.length() >= 3) {
                    new FileBrowser(this.display, this.fileList, trimmedPath);
                }
                return;
            } else if (command == this.addFavoriteCommand) {
                // Appends the current folder to the shared favorites list. Duplicates are not
                // checked.
                FavoritesList.favorites.addElement("" + this.currentPath);
                return;
            } else if (command == this.favoritesCommand) {
                new FavoritesList(this.display, this.fileList);
                return;
            } else if (command == this.exitCommand) {
                MinoVex.saveSettingsAndExit();
                return;
            } else if (command == this.bookmarkCommand) {
                // Stores this instance itself. goTo later shows its list as it stands, without
                // reloading it.
                history.addElement(this);
                historyIndex = history.size() - 1;
            } else if (command == this.goToCommand) {
                if (history.size() == 0) return;
                // Steps forward and wraps around. With three bookmarks and index 2, the next goTo
                // shows element 0.
                historyIndex++;
                if (historyIndex >= history.size()) historyIndex = 0;
                FileBrowser histBrowser = (FileBrowser) history.elementAt(historyIndex);
                histBrowser.display.setCurrent(histBrowser.fileList);
            } else if (command == this.helpCommand) {
                new HelpForm(this.display, this.fileList);
            } else if (command == this.backCommand) {
                // Clearing running stops this browser's worker walk. The parent screen, usually
                // the previous folder's list, becomes current.
                this.running = false;
                this.display.setCurrent(this.parentScreen);
            } else if (command == this.propertiesCommand) {
                if (selectedIndex != -1) {
                    new PropertiesForm(this.display, this.fileList, this.entries[selectedIndex]);
                }
            } else if (command == this.newFolderCommand) {
                new com.telecom.DialogScreen(3, this.display, this, "Создать папку?", "новая папка", 2, true);
            } else if (command == this.deleteCommand) {
                if (selectedIndex != -1) {
                    // With an empty clipboard only the selected entry is deleted. pendingAction 5
                    // tells dialog type 0 what to do, and the prompt falls back to the full path
                    // when getFileName is empty. With a non-empty clipboard, dialog type 4 deletes
                    // every clipboard path.
                    if (clipboard.size() == 0) {
                        pendingAction = 5;
                        String fileName = FileHelper.getFileName(this.entries[selectedIndex]);
                        if (fileName.equals("") || fileName == null) {
                            new com.telecom.DialogScreen(0, this.display, this, "Удалить?\n", this.entries[selectedIndex], 2, false);
                            return;
                        } else {
                            new com.telecom.DialogScreen(0, this.display, this, "Удалить?\n", fileName, 2, false);
                            return;
                        }
                    } else {
                        new com.telecom.DialogScreen(4, this.display, this, "", "Удалить выбранные файлы?\n", 2, false);
                    }
                }
            } else if (command == this.renameCommand) {
                if (selectedIndex != -1) {
                    // pendingAction 4 makes the type 0 dialog a rename. The prompt is prefilled
                    // with the current name, and the answer is applied in onDialogResult.
                    pendingAction = 4;
                    new com.telecom.DialogScreen(0, this.display, this, "Новое имя:",
                        FileHelper.getFileName(this.entries[selectedIndex]), 2, true);
                }
            } else if (command == this.setFolderCommand) {
                // pendingAction 6 makes the type 0 dialog open a new browser at the typed path.
                // The current path is offered as the default.
                pendingAction = 6;
                new com.telecom.DialogScreen(0, this.display, this, "Папка:", this.currentPath, 2, true);
            } else if (command == this.selectCommand) {
                if (selectedIndex != -1) {
                    // Marks the row by swapping only its icon; the text stays. The path joins the
                    // shared clipboard for a later copy, cut or multi-delete.
                    clipboard.addElement(this.entries[selectedIndex]);
                    this.fileList.set(selectedIndex, this.fileList.getString(selectedIndex), FileHelper.selFileIcon);
                }
            } else if (command == this.copyBluetoothCommand) {
                if (selectedIndex != -1) {
                    // Hands this browser and the selected path to DeviceList.
                    new DeviceList(this, this.entries[selectedIndex]);
                }
            } else if (command == this.copyCommand) {
                // Copy moves no data. It only records action 1, first adding the selected entry
                // when nothing was selected beforehand. The actual copying happens on paste.
                if (clipboard.size() != 0) {
                    pendingAction = 1;
                    return;
                } else {
                    if (selectedIndex != -1) {
                        clipboard.addElement(this.entries[selectedIndex]);
                        this.fileList.set(selectedIndex, this.fileList.getString(selectedIndex), FileHelper.selFileIcon);
                    }
                    pendingAction = 1;
                }
            } else if (command == this.cutCommand) {
                // Same as copy, but records action 2 and marks the row with the cut icon. Paste
                // then deletes each source once its copy succeeds.
                if (clipboard.size() != 0) {
                    pendingAction = 2;
                    return;
                } else {
                    if (selectedIndex != -1) {
                        clipboard.addElement(this.entries[selectedIndex]);
                        this.fileList.set(selectedIndex, this.fileList.getString(selectedIndex), FileHelper.delFileIcon);
                    }
                    pendingAction = 2;
                }
            } else if (command == this.resetCommand) {
                // Restores every row's icon from entries and empties the clipboard. pendingAction
                // is left as it is, but paste does nothing while the clipboard is empty.
                for (int i = 0; i < this.fileList.size(); i++) {
                    this.fileList.set(i, this.fileList.getString(i), FileHelper.getFileIcon(this.entries[i]));
                }
                clipboard.removeAllElements();
                return;
            } else if (command == this.pasteCommand) {
                // вставка возможна только после копирования (1) или вырезания (2)
                if (clipboard.size() == 0 || (pendingAction != 1 & pendingAction != 2)) {
                    return;
                }
                for (int i = 0; i < clipboard.size(); i++) {
                    // Skips entries that already live in this folder. Pasting into the same folder
                    // therefore neither overwrites the source with itself nor, for a cut, deletes
                    // it.
                    if (FileHelper.getDirectory("" + clipboard.elementAt(i)).equals(this.currentPath)) continue;
                    // The streams are opened outside the try. A failure to open one propagates out
                    // of commandAction, leaving the clipboard and pendingAction unchanged.
                    com.telecom.FileHandle sourceFile = new com.telecom.FileHandle(new StringBuffer().append("").append(clipboard.elementAt(i)).toString());
                    java.io.InputStream inputStream = sourceFile.openInputStream();
                    // The destination is this folder plus the source's file name. For example,
                    // "/e:/a/x.mp3" pasted into "/e:/b/" is written to "/e:/b/x.mp3".
                    com.telecom.FileHandle destFile = new com.telecom.FileHandle(new StringBuffer().append(this.currentPath).append(FileHelper.getFileName(new StringBuffer().append("").append(clipboard.elementAt(i)).toString())).toString());
                    java.io.OutputStream outputStream = destFile.openOutputStream();
                    byte[] buffer = new byte[MinoVex.bufferSize];
                    // Becomes true only after the loop reaches end of stream. An IOException
                    // mid-copy keeps the source even for a cut.
                    boolean copied = false;
                    try {
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        copied = true;
                    } catch (java.io.IOException io) {
                    }
                    // Both streams are closed whether or not the copy finished.
                    destFile.closeOutput(outputStream);
                    sourceFile.closeInput(inputStream);
                    if (pendingAction == 2 && copied) {
                        com.telecom.FileHandle deletionFile = new com.telecom.FileHandle(new StringBuffer().append("").append(clipboard.elementAt(i)).toString());
                        deletionFile.delete();
                    }
                }
                // After the folder is re-read, the clipboard is emptied and pendingAction is reset
                // to 0. A repeated paste therefore returns at the guard above.
                this.reload();
                clipboard.removeAllElements();
                pendingAction = 0;
                return;
            } else if (command == this.aboutCommand) {
                MinoVex.showAbout(this.display, this.fileList);
            } else if (command == this.openCommand) {
                // Requests a collection before the heavier viewers and players are created.
                System.gc();
                if (selectedIndex == -1) {
                    return;
                }
                String filePath = this.entries[selectedIndex];

                // The type number from FileHelper chooses the handler. Type 3 goes to
                // PlayerScreen, 2 to ImageCanvas, 4 to a media player and 5 to the text viewer,
                // and reload uses the same numbers to fill the two vectors.
                if (FileHelper.getFileType(filePath) == 3) {
                    // The playlist is this folder's audioFiles vector. index is set to the opened
                    // file's position, and the method returns as soon as it is found.
                    PlayerScreen playerScreen = PlayerScreen.open(this.display, this.fileList, filePath);
                    playerScreen.playlist = this.audioFiles;
                    for (int i = 0; i < this.audioFiles.size(); i++) {
                        String audioFile = "" + this.audioFiles.elementAt(i);
                        if (audioFile.equals(filePath)) {
                            playerScreen.index = i;
                            return;
                        }
                    }
                } else if (FileHelper.getFileType(filePath) == 2) {
                    // files and index are assigned before show runs, so the canvas starts from the
                    // chosen picture within this folder's pictures.
                    ImageCanvas imageCanvas = new ImageCanvas(this.display, this.fileList, filePath);
                    imageCanvas.files = this.pictureFiles;
                    for (int i = 0; i < this.pictureFiles.size(); i++) {
                        String pictureFile = "" + this.pictureFiles.elementAt(i);
                        if (pictureFile.equals(filePath)) {
                            imageCanvas.index = i;
                            break;
                        }
                    }
                    imageCanvas.show();
                } else if (FileHelper.getFileType(filePath) == 4) {
                    javax.microedition.media.Player player = null;
                    try {
                        player = javax.microedition.media.Manager.createPlayer("file://" + filePath);
                        player.realize();
                        MediaCanvas mediaCanvas = new MediaCanvas(this.display, this.fileList, player);
                        // The canvas is made current before the video control is bound to it.
                        // Without a VideoControl the player is still started, just with no display
                        // setup.
                        this.display.setCurrent(mediaCanvas);
                        javax.microedition.media.control.VideoControl videoControl = (javax.microedition.media.control.VideoControl)
                            player.getControl("VideoControl");
                        if (videoControl != null) {
                            videoControl.initDisplayMode(javax.microedition.media.control.VideoControl.USE_DIRECT_VIDEO, mediaCanvas);
                            videoControl.setDisplayFullScreen(true);
                            videoControl.setVisible(true);
                        }
                        player.start();
                        return;
                    } catch (Exception e) {
                        // On any failure the player is closed and a type 1 dialog shows the
                        // message. onDialogResult treats type 1 as nothing to do beyond showing
                        // the list again.
                        if (player != null) player.close();
                        String errMsg = "VideoControl fail: " + e.getMessage();
                        com.telecom.DialogScreen.showMessage(1, this.display, this, "Ошибка", errMsg, 0);
                        return;
                    }
                } else if (filePath.toUpperCase().endsWith("UTF")) {
                    this.commandAction(this.utfNotepadCommand, source);
                } else if (FileHelper.getFileType(filePath) == 5) {
                    this.openViewer(filePath);
                } else if (filePath.toUpperCase().endsWith("/")) {
                    new FileBrowser(this.display, this.fileList, filePath);
                } else {
                    if (!openUnknownAsText) return;
                    this.openViewer(filePath);
                }
            }
        }
    }

    /**
     * Opens the path in FileEditForm2, with this list as the screen to return to.
     */
    private void openViewer(String fileName) {
        new FileEditForm2(this.display, this.fileList, fileName);
    }

    /** Сортирует записи: папки (оканчивающиеся на /) сверху, файлы снизу. Каждая группа - по алфавиту. */
    private void sortEntries() {
        if (this.entries == null) return;
        // Both scratch arrays get the full length because the split is not known in advance.
        // Folders are written back first, then files. ["b.txt","c/","a/","a.txt"] becomes
        // ["a/","c/","a.txt","b.txt"]. compareTo orders by UTF-16 code units, so "Z.txt" sorts
        // before "a.txt".
        String[] dirs = new String[this.entries.length];
        String[] files = new String[this.entries.length];
        int dcount = 0, fcount = 0;
        for (int i = 0; i < this.entries.length; i++) {
            if (this.entries[i].toUpperCase().endsWith("/")) {
                dirs[dcount++] = this.entries[i];
            } else {
                files[fcount++] = this.entries[i];
            }
        }
        if (dcount > 0) sortRange(dirs, 0, dcount - 1);
        for (int i = 0; i < dcount; i++) this.entries[i] = "" + dirs[i];
        if (fcount > 0) sortRange(files, 0, fcount - 1);
        for (int i = 0; i < fcount; i++) this.entries[dcount + i] = "" + files[i];
    }

    /**
     * Quicksort over the inclusive range lo..hi with the middle element as pivot. The scans stop
     * at the pivot value, and each side recurses only while it still holds two or more elements.
     * Every element in the range must be non-null.
     */
    private static void sortRange(String[] arr, int lo, int hi) {
        int i = lo, j = hi;
        String pivot = arr[(i + j) / 2];
        do {
            while (arr[i].compareTo(pivot) < 0) i++;
            while (arr[j].compareTo(pivot) > 0) j--;
            if (i <= j) { String t = arr[i]; arr[i] = arr[j]; arr[j] = t; i++; j--; }
        } while (i < j);
        if (j > lo) sortRange(arr, lo, j);
        if (i < hi) sortRange(arr, i, hi);
    }

    /**
     * Загружает содержимое текущей папки и отображает в списке
     */
    private void reload() {
        // setSize(0) clears the vectors in place. Vectors already given to PlayerScreen or
        // ImageCanvas are the same objects, so they are emptied and refilled as well.
        this.pictureFiles.setSize(0);
        this.audioFiles.setSize(0);
        this.entries = null;
        this.fileList.deleteAll();

        com.telecom.FileHandle directory = new com.telecom.FileHandle(this.currentPath);
        // list may give null. In that case the list stays empty, and run also checks entries for
        // null.
        this.entries = directory.list();
        this.sortEntries();

        if (this.entries != null) {
            for (int i = 0; i < this.entries.length; i++) {
                String currentEntry = this.entries[i];
                int fileType = FileHelper.getFileType(currentEntry);

                if (fileType == 3) {
                    this.audioFiles.addElement(currentEntry);
                } else if (fileType == 2) {
                    this.pictureFiles.addElement(currentEntry);
                }

                // тип 0 - папка
                if (fileType != 0) {
                    // Rows for anything that is not type 0 show the file name with the icon
                    // FileHelper picks for it.
                    this.fileList.append(FileHelper.getFileName(currentEntry), FileHelper.getFileIcon(currentEntry));
                } else {
                    // Gets the last path segment: "/e:/Audio/" becomes "/e:/Audio", then "Audio".
                    // Comparing in upper case picks the special icon for Audio, Picture or Video
                    // folders regardless of case.
                    String dirPath = currentEntry.substring(0, currentEntry.length() - 1);
                    String dirName = dirPath.substring(dirPath.lastIndexOf('/') + 1);
                    javax.microedition.lcdui.Image dirIcon = FileHelper.folderIcon;
                    String upperName = dirName.toUpperCase();
                    if (upperName.equals("AUDIO")) {
                        dirIcon = FileHelper.folderAudioIcon;
                    } else if (upperName.equals("PICTURE")) {
                        dirIcon = FileHelper.folderPictureIcon;
                    } else if (upperName.equals("VIDEO")) {
                        dirIcon = FileHelper.folderVideoIcon;
                    }
                    this.fileList.append(FileHelper.getDirectory(dirName), dirIcon);
                }
            }
        }

        // A new low-priority thread is started on each reload while preloadEnabled is set.
        if (preloadEnabled) {
            this.worker = new Thread(this);
            this.worker.setPriority(Thread.MIN_PRIORITY);
            this.worker.start();
        }
    }

    /**
     * Обработчик ответа на диалог
     * @param dialogType Тип диалога
     * @param result     Результат: 1 - подтверждено
     * @param response   Ответ (имя папки/файла)
     */
    public final void onDialogResult(int dialogType, int result, String response) {
        // The list is made current before any case runs. Cases that open a viewer or a new browser
        // then replace it.
        this.display.setCurrent(this.fileList);
        com.telecom.FileHandle file;
        String newName;
        String trimmedResponse;

        switch (dialogType) {
            case 0:
                // Dialog type 0 serves rename (4), delete (5) and set-folder (6). The branch taken
                // depends on pendingAction, which is left unchanged here.
                if (result == 1) {
                    switch (pendingAction) {
                        case 4:
                            trimmedResponse = response.trim();
                            if (trimmedResponse.length() > 0) {
                                // Uses the row selected when the answer arrives. The new path is
                                // this folder plus the trimmed name, so a rename stays in the same
                                // folder. A blank name skips the rename, but the folder is still
                                // reloaded below.
                                file = new com.telecom.FileHandle(this.entries[this.fileList.getSelectedIndex()]);
                                newName = response.trim();
                                file.rename(new StringBuffer().append(this.currentPath).append(newName).toString());
                                this.entries[this.fileList.getSelectedIndex()] = new StringBuffer().append(this.currentPath).append(newName).toString();
                                this.fileList.set(this.fileList.getSelectedIndex(), newName, FileHelper.getFileIcon(newName));
                            }
                            break;
                        case 5:
                            com.telecom.FileHandle deletionFile = new com.telecom.FileHandle(this.entries[this.fileList.getSelectedIndex()]);
                            deletionFile.delete();
                            break;
                        case 6:
                            // This browser is pushed onto history before the new folder opens. A
                            // typed "e:/music" becomes "e:/music/" and then "/e:/music/". This
                            // instance is then reloaded behind the new one.
                            history.addElement(this);
                            historyIndex = history.size() - 1;
                            String newPath = response.trim();
                            if (!newPath.endsWith("/")) newPath = newPath + "/";
                            if (!newPath.startsWith("/")) newPath = "/" + newPath;
                            new FileBrowser(this.display, this.fileList, newPath);
                            this.reload();
                            return;
                        default:
                            break;
                    }
                    // Re-reads the folder after a rename, a delete or an unrecognised
                    // pendingAction. Row changes made above are replaced by a fresh listing.
                    this.reload();
                }
                return;
            case 1:
                return;
            case 2:
                if (result == 1) {
                    // The answer is appended untrimmed to the current path. The empty file is
                    // created, opened in the viewer, and the folder is reloaded behind it.
                    com.telecom.FileHandle newFile = new com.telecom.FileHandle(new StringBuffer().append(this.currentPath).append(response).toString());
                    newFile.create();
                    this.openViewer(new StringBuffer().append(this.currentPath).append(response).toString());
                    this.reload();
                }
                return;
            case 3:
                if (result == 1) {
                    // Creates the typed folder under the current path, then reloads so it appears
                    // in the list.
                    com.telecom.FileHandle newFolder = new com.telecom.FileHandle(new StringBuffer().append(this.currentPath).append(response).toString());
                    newFolder.mkdir();
                    this.reload();
                }
                return;
            case 4:
                if (result == 1) {
                    // Deletes every path collected in the clipboard, then empties it and reloads
                    // the current folder.
                    if (clipboard.size() > 0) {
                        for (int i = 0; i < clipboard.size(); i++) {
                            com.telecom.FileHandle multiDeletion = new com.telecom.FileHandle(new StringBuffer().append("").append(clipboard.elementAt(i)).toString());
                            multiDeletion.delete();
                        }
                    }
                    clipboard.removeAllElements();
                    this.reload();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Фоновый поток: определяет типы записей, пока список файлов на экране
     */
    public final void run() {
        // While another screen is current, the loop spins without sleeping. It resumes when the
        // list is shown again and exits as soon as running is cleared.
        if (this.entries != null) {
            for (int i = 0; i < this.entries.length; i++) {
                while (this.display.getCurrent() != this.fileList && this.running) {
                }
                if (!this.running) break;
                // Calls getFileType for each entry in turn and discards the result.
                FileHelper.getFileType(this.entries[i]);
            }
        }
        // Clears the field once the walk ends or is stopped.
        this.worker = null;
    }

    /**
     * Показывает список файлов (возврат из редактора)
     */
    public final void showList() {
        // Brings this browser's list back to the front without reloading it.
        this.display.setCurrent(this.fileList);
    }

    /**
     * Сохраняет текст из формы редактирования UTF
     */
    public final void saveTextForm(FileEditForm formScreen) {
        try {
            // Field 1 holds the text and field 0 the file name. writeUTF stores a 2-byte length
            // and then modified UTF-8. It throws UTFDataFormatException, an IOException, when the
            // encoding exceeds 65535 bytes, and the catch ignores that.
            String text = ((javax.microedition.lcdui.TextField) formScreen.get(1)).getString();
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
            dos.writeUTF(text);
            byte[] buffer = baos.toByteArray();
            com.telecom.FileHandle utfFile = new com.telecom.FileHandle(new StringBuffer().append(this.currentPath).append(((javax.microedition.lcdui.TextField) formScreen.get(0)).getString()).toString());
            utfFile.write(buffer);
            baos.close();
        } catch (java.io.IOException io) {
        }
        // The list is shown again and reloaded whether or not the write succeeded.
        this.display.setCurrent(this.fileList);
        this.reload();
    }
}
