/*
 * Stand-in for FileHandle of the com.telecom library, which the MIDlet was
 * written against and which no registry serves. A file or folder at a path
 * like /c/dir/name (a folder ends with /), handed on to JSR-75 FileConnection
 * at "file://" + path. Nothing here throws a checked exception: a failed
 * call answers null, false or -1.
 */
package com.telecom;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileHandle {
    private String path;
    /** Соединение, открытое на время работы потока файла. */
    private FileConnection streamConnection;

    public FileHandle(String path) {
        this.path = path;
    }

    /** Диски телефона в виде /c/. */
    public static String[] listRoots() {
        return toArray(FileSystemRegistry.listRoots(), "/");
    }

    private static String[] toArray(Enumeration names, String prefix) {
        Vector result = new Vector();
        while (names.hasMoreElements()) {
            result.addElement(prefix + names.nextElement());
        }
        String[] array = new String[result.size()];
        result.copyInto(array);
        return array;
    }

    private FileConnection open() {
        try {
            return (FileConnection) Connector.open("file://" + path);
        } catch (Exception e) {
            return null;
        }
    }

    private static void close(FileConnection connection) {
        try {
            connection.close();
        } catch (Exception e) {
        }
    }

    /** Полные пути записей папки (папки оканчиваются на /), null при ошибке. */
    public String[] list() {
        FileConnection connection = open();
        try {
            return toArray(connection.list(), path);
        } catch (Exception e) {
            return null;
        } finally {
            close(connection);
        }
    }

    /** Переименовать; newFullPath - новый полный путь в той же папке. */
    public boolean rename(String newFullPath) {
        String name = newFullPath.endsWith("/")
                ? newFullPath.substring(0, newFullPath.length() - 1) : newFullPath;
        FileConnection connection = open();
        try {
            connection.rename(name.substring(name.lastIndexOf('/') + 1));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(connection);
        }
    }

    public InputStream openInputStream() {
        return openDataInputStream();
    }

    public DataInputStream openDataInputStream() {
        streamConnection = open();
        try {
            return streamConnection.openDataInputStream();
        } catch (Exception e) {
            close(streamConnection);
            return null;
        }
    }

    /** Поток записи в новый или очищенный файл. */
    public OutputStream openOutputStream() {
        streamConnection = open();
        try {
            if (streamConnection.exists()) {
                streamConnection.truncate(0);
            } else {
                streamConnection.create();
            }
            return streamConnection.openOutputStream();
        } catch (Exception e) {
            close(streamConnection);
            return null;
        }
    }

    public void closeInput(InputStream stream) {
        try {
            stream.close();
        } catch (Exception e) {
        }
        close(streamConnection);
    }

    public void closeOutput(OutputStream stream) {
        try {
            stream.close();
        } catch (Exception e) {
        }
        close(streamConnection);
    }

    public void close(DataInputStream stream) {
        closeInput(stream);
    }

    /** Всё содержимое файла, null при ошибке. */
    public byte[] readAll() {
        InputStream stream = openInputStream();
        if (stream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            return data.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            closeInput(stream);
        }
    }

    public byte[] readBytes() {
        return readAll();
    }

    /** Заменить содержимое файла. */
    public boolean write(byte[] data) {
        OutputStream stream = openOutputStream();
        if (stream == null) {
            return false;
        }
        try {
            stream.write(data);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeOutput(stream);
        }
    }

    public boolean writeBytes(byte[] data) {
        return write(data);
    }

    private static final int FILE_SIZE = 0, DIRECTORY_SIZE = 1, TOTAL_SIZE = 2,
            USED_SIZE = 3, FREE_SIZE = 4, LAST_MODIFIED = 5, IS_DIRECTORY = 6,
            CAN_READ = 7, CAN_WRITE = 8, IS_HIDDEN = 9, CREATE = 10, MKDIR = 11,
            DELETE = 12, SET_READABLE = 13, SET_WRITABLE = 14, SET_HIDDEN = 15;

    /** Одна операция над соединением к файлу: число, 1/0 для да/нет, -1 при ошибке. */
    private long query(int operation, boolean flag) {
        FileConnection connection = open();
        try {
            switch (operation) {
                case FILE_SIZE: return connection.fileSize();
                case DIRECTORY_SIZE: return connection.directorySize(flag);
                case TOTAL_SIZE: return connection.totalSize();
                case USED_SIZE: return connection.usedSize();
                case FREE_SIZE: return connection.availableSize();
                case LAST_MODIFIED: return connection.lastModified();
                case IS_DIRECTORY: return connection.isDirectory() ? 1 : 0;
                case CAN_READ: return connection.canRead() ? 1 : 0;
                case CAN_WRITE: return connection.canWrite() ? 1 : 0;
                case IS_HIDDEN: return connection.isHidden() ? 1 : 0;
                case CREATE: connection.create(); break;
                case MKDIR: connection.mkdir(); break;
                case DELETE: connection.delete(); break;
                case SET_READABLE: connection.setReadable(flag); break;
                case SET_WRITABLE: connection.setWritable(flag); break;
                case SET_HIDDEN: connection.setHidden(flag); break;
            }
            return 1;
        } catch (Exception e) {
            return -1;
        } finally {
            close(connection);
        }
    }

    public boolean isDirectory() { return query(IS_DIRECTORY, false) == 1; }
    public boolean create() { return query(CREATE, false) == 1; }
    public boolean mkdir() { return query(MKDIR, false) == 1; }
    public boolean delete() { return query(DELETE, false) == 1; }
    public long fileSize() { return query(FILE_SIZE, false); }
    public long getFileSize() { return fileSize(); }
    public long getDirectorySize(boolean includeSubDirs) { return query(DIRECTORY_SIZE, includeSubDirs); }
    public long totalSize() { return query(TOTAL_SIZE, false); }
    public long usedSize() { return query(USED_SIZE, false); }
    public long freeSize() { return query(FREE_SIZE, false); }
    public long lastModified() { return query(LAST_MODIFIED, false); }
    public boolean canRead() { return query(CAN_READ, false) == 1; }
    public boolean canWrite() { return query(CAN_WRITE, false) == 1; }
    public boolean isHidden() { return query(IS_HIDDEN, false) == 1; }
    public boolean setReadable(boolean readable) { return query(SET_READABLE, readable) == 1; }
    public boolean setWritable(boolean writable) { return query(SET_WRITABLE, writable) == 1; }
    public boolean setHidden(boolean hidden) { return query(SET_HIDDEN, hidden) == 1; }
}
