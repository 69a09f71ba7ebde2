/*
 * Builds a form that lists every directory reachable from the file system roots as an indented
 * tree of FileItem rows, walking each root depth-first. Each row reports focus changes and key
 * releases back through onItemAction. That method records the focused directory path and shows it
 * in a ticker. The Open command or key code -5 then opens a FileBrowser on that path, and Back
 * returns to the screen that created the form.
 */
package minovex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

import com.telecom.FileHandle;

public final class BrowseForm
	extends Form
	implements CommandListener
{
	private Display display;
	private Displayable parent;
	/**
	 * Horizontal shift in pixels added per nesting level; a directory two levels below a root is
	 * drawn 32 pixels in.
	 */
	public static int indentStep = 16;
	private Command backCommand = new Command("Назад", Command.CANCEL, 0);
	private Command openCommand = new Command("Открыть", Command.OK, 0);
	private int itemIndex;
	private int indent;
	private String currentPath = "";
	
	public BrowseForm(Display display, Displayable parent)
	{
		super(null);
		this.display = display;
		this.parent = parent;
		addCommand(backCommand);
		addCommand(openCommand);
		setCommandListener(this);
		loadRoots();
		// Static sizes shared by every FileItem row: the full form width by one line of the
		// default font.
		FileItem.itemWidth = getWidth();
		FileItem.itemHeight = Font.getDefaultFont().getHeight();
		display.setCurrent(this);
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		if (c == backCommand)
		{
			display.setCurrent(parent);
		}
		else if (c == openCommand)
		{
			openCurrent();
		}
	}
	
	// keyCode is 0 when an item gains or loses focus
	public final void onItemAction(FileItem fileItem, int keyCode)
	{
		// Code 0 comes from traverse and traverseOut, so the ticker follows the last item entered
		// or left.
		if (keyCode == 0)
		{
			currentPath = fileItem.name;
			setTicker(new Ticker(currentPath));
		}
		else if (keyCode == -5)
		{
			openCurrent();
		}
	}
	
	private void openCurrent()
	{
		System.gc();
		new FileBrowser(display, this, currentPath);
	}
	
	/**
	 * Appends one row for path, then recurses into each child that FileHandle reports as a
	 * directory. The indent is raised by indentStep for the children and restored afterward, so
	 * siblings share one indent. With a non-empty prefix the label drops the first
	 * prefix.length()-1 characters: prefix "a/" and path "a/b/" give the label "/b/".
	 */
	private void addEntries(String prefix, String path)
	{
		String name = path;
		
		if (!prefix.equals(""))
		{
			name = name.substring(prefix.length() - 1);
		}
		
		append(new FileItem(this, itemIndex, path, name, FileHelper.folderIcon, indent));
		itemIndex++;
		
		String[] files;
		
		files = (new FileHandle(path)).list();
		indent += indentStep;
		
		// A null listing is treated as a directory with no children.
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				if ((new FileHandle(files[i])).isDirectory())
				{
					addEntries(path, files[i]);
				}
			}
		}
		
		indent -= indentStep;
	}
	
	private void loadRoots()
	{
		// Item numbering starts at 1, and each root starts again at indent 0.
		itemIndex = 1;
		String[] root = FileHandle.listRoots();
		
		for (int i = 0; i < root.length; i++)
		{
			indent = 0;
			addEntries("", root[i]);
		}
	}
}
