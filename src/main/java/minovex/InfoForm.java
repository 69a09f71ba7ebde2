/*
 * Titled with the file name, the form lists the width and height passed in and then the current
 * size of the image object itself. From ImageCanvas these are the ImageData sizes and the picture
 * being shown. Close returns to the canvas that opened it.
 */
package minovex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class InfoForm
	extends Form
	implements CommandListener
{	
	private Canvas canvas;
	private Display display;
	
	InfoForm(Display display, Canvas returnScreen, String path, Image image, int imageWidth, int imageHeight)
	{
		super(FileHelper.getFileName(path));
		canvas = returnScreen;
		this.display = display;
		append("Ширина: " + imageWidth + "\n");
		append("Высота: " + imageHeight + "\n");
		append("Текущая ширина: " + image.getWidth() + "\n");
		append("Текущая высота: " + image.getHeight() + "\n");
		addCommand(new Command("Закрыть", Command.OK, 1));
		setCommandListener(this);
		this.display.setCurrent(this);
	}
	
	public final void commandAction(Command c, Displayable d)	
	{
		// The only command is the OK-typed Close, so checking the type is enough.
		if (c.getCommandType() == Command.OK)
		{
			display.setCurrent(canvas);
		}
	}
}
