/*
 * Text editor screen for one file: the constructor reads the file's bytes, decodes each one
 * through FileHelper into a string, shows it in a single text field and makes itself the current
 * screen. Saving encodes each character back to one byte, overwrites the file and returns to the
 * previous screen. Closing returns to the previous screen without writing.
 */
package minovex;

import com.telecom.FileHandle;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FileEditForm2 extends Form implements CommandListener {  
  private Display display;
  private Displayable previous;
  private String path;
  
  private TextField textField;                                                                                           
  private Command closeCommand = new Command("Закрыть",Command.CANCEL,0),
                  saveCommand = new Command("Сохранить",Command.OK,0);
  
  public FileEditForm2(Display display, Displayable previous, String path) {
    // The form title is the last path segment, so "/a/notes.txt" shows as "notes.txt".
    super(FileHelper.getFileName(path));
    
    this.display = display;
    this.previous = previous;
    this.path = path;
    
    addCommand(saveCommand);
    addCommand(closeCommand);
    
    setCommandListener(this);       
    String strData = "";
    
    // Any read failure is swallowed and the editor opens with empty text.
    try {
    FileHandle file = new FileHandle(path);
    byte[] data = file.readBytes();
    if (data != null) {
      for (int iIndex = 0; iIndex < data.length; iIndex++) { 
        strData = strData + FileHelper.decodeByte(data[iIndex]);
      }
    }
    } catch (Exception exp) {}
    
    // The capacity grows with the loaded text, so files longer than 1024 characters still fit.
    textField = new TextField(null, strData, Math.max(1024, strData.length()), TextField.ANY);
    
    append(textField);
    display.setCurrent(this);
  }     
    
  public void commandAction(Command command, Displayable displayable) {
    if (command == closeCommand) {
      display.setCurrent(previous);
    } else if (command == saveCommand) {
      byte[] bytes = new byte[textField.getString().length()];
    char[] strToChars = textField.getString().toCharArray();
    // Each code from encodeChar is cast to byte, so 0xC0 is stored as -64, which decodeByte turns
    // back into 0x410 on the next load.
    for (int iIndex = 0; iIndex < strToChars.length; iIndex++)
      bytes[iIndex] = (byte) FileHelper.encodeChar(strToChars[iIndex]);
        
        FileHandle file = new FileHandle(path);
        file.writeBytes(bytes);
        
        display.setCurrent(previous);
    }
  }    
}
