/*
 * Stand-in for RecordStorage of the com.telecom library, which the MIDlet was
 * written against and which no registry serves: lines of text, or a table of
 * strings, kept in the MIDP record store of that name (one record a line;
 * a table as key and value lines in turn).
 */
package com.telecom;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class RecordStorage {
    private String name;

    public RecordStorage(String name) {
        this.name = name;
    }

    /** Сохранённые строки, пустой массив если их нет. */
    public String[] readLines() {
        Vector lines = new Vector();
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            for (int id = 1; id < store.getNextRecordID(); id++) {
                byte[] data = store.getRecord(id);
                lines.addElement(data == null ? "" : new String(data, "UTF-8"));
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Заменить сохранённые строки. */
    public void writeLines(String[] lines) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            for (int i = 0; i < lines.length; i++) {
                byte[] data = lines[i].getBytes("UTF-8");
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public Hashtable readTable() {
        String[] lines = readLines();
        Hashtable table = new Hashtable();
        for (int i = 0; i + 1 < lines.length; i += 2) {
            table.put(lines[i], lines[i + 1]);
        }
        return table;
    }

    public void writeTable(Hashtable table) {
        String[] lines = new String[table.size() * 2];
        int i = 0;
        for (Enumeration keys = table.keys(); keys.hasMoreElements(); i += 2) {
            lines[i] = "" + keys.nextElement();
            lines[i + 1] = "" + table.get(lines[i]);
        }
        writeLines(lines);
    }
}
