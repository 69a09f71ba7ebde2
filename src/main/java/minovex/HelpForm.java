/*
 * Shows a form with the bundled manual text and, on its back command, returns the display to the
 * screen it was opened from; the text is read once into a static field and reused by later forms.
 */
package minovex;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form 
    implements CommandListener 
{
    private Display display;
    private Displayable previous;
    
    private Command backCommand = new Command("Назад", Command.OK, 0);
    
    private static String manualText;
    
    HelpForm(Display display, Displayable previous)
    {
        super("Справка");
        
        this.display = display;
        this.previous = previous;

        addCommand(backCommand);
        
        setCommandListener(this);        
        
        loadManual();
        append(manualText);
        
        display.setCurrent(this);
    }
        
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand){
            display.setCurrent(previous);
        }
    }
    
    private static void loadManual(){
        if (manualText == null){

            // Set first so that a failed load is cached too and is never retried.
            manualText = "";
        	try {
			    InputStream is   
				    = Class.forName("minovex.HelpForm")
					.getResourceAsStream("/res/manual.txt");
			    DataInputStream  dis = new DataInputStream (is);
			    try {
				    // чтение до конца потока
				    while (true)
				    {
					    // The loop ends only when readByte throws EOFException at the end of the
					    // stream.
					    manualText += FileHelper.decodeByte(dis.readByte());
				    }
			    } catch (EOFException eofe){
				    is.close();	
			    }
			    
		    } catch (Exception ex){
			    // Any failure, a missing resource included, leaves the exception's message as the
			    // text the form shows.
			    manualText = ex.getMessage();
		    }
        }
    }
}
