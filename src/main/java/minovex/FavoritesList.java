/*
 * Shows the shared favorites vector as a list whose entries can be deleted or opened. List rows
 * mirror vector elements by index, so a delete removes the same index from both. Opening switches
 * back to the original screen and starts a FileBrowser on the chosen entry's text.
 */
package minovex;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FavoritesList
	implements CommandListener
{
	/**
	 * Shared by every FavoritesList; elements are shown through string concatenation, so any
	 * object prints through its toString.
	 */
	public static Vector favorites = new Vector();
	private Command backCommand = new Command("Назад", Command.CANCEL, 1);
	private Command openCommand = new Command("Открыть", Command.OK, 1);
	private Command deleteCommand = new Command("Удалить", Command.ITEM, 2);
	private List list;
	private Display display;
	private Displayable returnScreen;
	
	FavoritesList(Display display, Displayable returnScreen)
	{
		this.display = display;
		this.returnScreen = returnScreen;
		list = new List("Избранное", List.IMPLICIT);
		list.addCommand(backCommand);
		list.addCommand(openCommand);
		list.addCommand(deleteCommand);
		list.setCommandListener(this);
		display.setCurrent(list);
		fillList();
	}
	
	private void fillList()
	{
		for (int i = 0; i < favorites.size(); i++)
		{
			list.append("" + favorites.elementAt(i), null);
		}
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		// -1 when the list is empty; the delete and open branches check for it.
		int index = list.getSelectedIndex();
		
		if (c == deleteCommand)
		{
			if (index != -1)
			{
				favorites.removeElementAt(index);
				list.delete(index);
			}
		}
		else if (c == backCommand)
		{
			display.setCurrent(returnScreen);
		}
		else if (c == openCommand)
		{
			if (index != -1)
			{
				display.setCurrent(returnScreen);
				new FileBrowser(display, returnScreen, list.getString(index));
			}
		}
	}
}
