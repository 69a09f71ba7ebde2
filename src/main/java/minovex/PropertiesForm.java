/*
 * Builds a form that shows the name, type, size and last-modified time of the given path, plus
 * totals for its storage device, all read through a FileHandle. For a file it also shows
 * checkboxes for read, write and hidden, filled from the file's current flags. The constructor
 * makes the form the current screen itself. Close returns to the previous screen, and Save first
 * writes the checkbox states back to the path.
 */
package minovex;

import com.telecom.FileHandle;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/**
Диалоговое окно отображения свойств файла / каталога.
*/
public final class PropertiesForm extends Form 
    implements CommandListener
{
    private Display display;
    private Displayable previous;
    
    /**
     * Full path is kept so that Save can open a new FileHandle for the same entry.
     */
    private String fileName;
    
    private Command closeCommand = new Command("Закрыть", Command.CANCEL, 0);
    private Command saveCommand = new Command("Сохранить", Command.OK, 0);
    
    /**
     * Index 0 is read, 1 is write and 2 is hidden, and commandAction depends on this order.
     */
    private ChoiceGroup attributesGroup = new ChoiceGroup("Атрибуты:", ChoiceGroup.MULTIPLE,
        new String[] { "чтение", "запись", "скрытый" }, null);
    
    public PropertiesForm(Display display, Displayable previous, String fullName)    {
        super("Свойства");
        
        this.display = display;
        this.previous = previous;
        this.fileName = fullName;
        
        FileHandle file = new FileHandle(fullName);
            
        addCommand(closeCommand);
        addCommand(saveCommand);
        
        appendField("Имя:", Item.LAYOUT_LEFT);
        appendField("  " + fullName, Item.LAYOUT_LEFT);
        
        appendField("Тип:", Item.LAYOUT_LEFT);

        boolean isDirectory = false;
        // If the check throws, the path is shown as a file.
        try{isDirectory = file.isDirectory();}catch(Exception ex){}
        
        if (isDirectory){
            // Any exception ends the block silently, so labels appended before the failing call
            // stay on the form without a value.
            try { 
                appendField("  каталог", Item.LAYOUT_LEFT);
                appendField("Размер каталога:", Item.LAYOUT_LEFT);
                long size = file.getDirectorySize(true);
                // Integer division truncates, so 1536 bytes shows as "1 Кб" and 800 bytes gives kb
                // 0 and shows as "800 байт".
                long kb = size / 1024; // перевод в Кбайты
                if (kb != 0)
                    appendField(kb + " Кб", Item.LAYOUT_RIGHT);
                else    // размер < 1024 байт
                    appendField(size + " байт", Item.LAYOUT_RIGHT);                
            } catch (Exception ex){}
        } else {
            try { 
                appendField("  файл", Item.LAYOUT_LEFT);
                appendField("Размер файла:", Item.LAYOUT_LEFT);
                long size = file.getFileSize();
                long kb = size / 1024; // перевод в Кбайты
                
                if (kb != 0)
                    appendField(kb + " Кб", Item.LAYOUT_RIGHT);
                else    // размер < 1024 байт
                    appendField(size + " байт", Item.LAYOUT_RIGHT);                
            } catch (Exception ex){}
            
            try {
                // отметить текущие атрибуты
                boolean[] attr = new boolean[] { file.canRead(), file.canWrite(), file.isHidden() };
                // The array has one entry per choice, in the same order as the labels.
                attributesGroup.setSelectedFlags(attr);
                append(attributesGroup);
            } catch (Exception ex){}
        }
        appendField("Последнее изменение:", Item.LAYOUT_LEFT);
        appendField(FileHelper.formatDateTime(file.lastModified()), Item.LAYOUT_RIGHT);
        
        appendField("\n\nВсего по устройству:\n", Item.LAYOUT_CENTER);
        
		try {
			appendField("Размер:", Item.LAYOUT_LEFT);
			// Device figures are always shown in whole kilobytes, truncated.
			appendField((file.totalSize() / 1024) + " Кб", Item.LAYOUT_RIGHT);
			appendField("Использовано:", Item.LAYOUT_LEFT);
			appendField((file.usedSize() / 1024) + " Кб", Item.LAYOUT_RIGHT);
			appendField("Свободно:", Item.LAYOUT_LEFT);
			appendField((file.freeSize() / 1024) + " Кб", Item.LAYOUT_RIGHT);
		} catch (Exception ex) {}

        setCommandListener(this);
        
        // Callers only need to construct the form, because showing it happens here.
        display.setCurrent(this);
    }
        
    public final void commandAction(Command command, Displayable displayable) {
        if (command == closeCommand){
            display.setCurrent(previous);
        } else if ( command == saveCommand){
            // сохранить атрибуты
            FileHandle file = new FileHandle(fileName);
            
            // The array is sized to the group so that getSelectedFlags can fill every index read
            // below.
            boolean[] attrs = new boolean[attributesGroup.size()];
            attributesGroup.getSelectedFlags(attrs);
            
            file.setReadable(attrs[0]);
            file.setWritable(attrs[1]);
            file.setHidden(attrs[2]);
            
            // The form closes after the flags are applied, without reporting whether the setters
            // succeeded.
            display.setCurrent(previous);
        }

    }
    
    private int appendField(String text, int layout)
    {
        // append returns the index of the new item, which is used to look it up and set its
        // layout; the trailing newline puts each field on its own line.
        int pos = append(text + "\n");
        get(pos).setLayout(layout);
        return pos;
    }
}
