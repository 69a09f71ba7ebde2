/*
 * Form holding a file name field and a text field. Cancel asks the owning FileBrowser to show its
 * list, and Save passes this form itself to owner.saveTextForm.
 */
package minovex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FileEditForm
	extends Form
	implements CommandListener
{
	private Command cancelCommand = new Command("Отмена", Command.ITEM, 2);
	private Command saveCommand = new Command("Сохранить", Command.ITEM, 2);
	private FileBrowser owner;
	
	FileEditForm(Display display, FileBrowser owner, String fileName, String fileText)
	{
		super("UTF Notepad");
		this.owner = owner;
		append(new TextField("Имя файла", fileName, 255, TextField.ANY));
		// The limit is at least 255 and never below the loaded text's length; text of 1000
		// characters gives a limit of 1000.
		append(new TextField("Текст", fileText, Math.max(255, fileText.length()), TextField.ANY));
		addCommand(saveCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		display.setCurrent(this);
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		if (c == cancelCommand)
		{
			owner.showList();
		}
		else if (c == saveCommand)
		{
			owner.saveTextForm(this);
		}
	}
}
