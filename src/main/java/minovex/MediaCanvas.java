/*
 * Black full-screen canvas shown while a Player runs. Pressing 0 stops the player, drops the
 * reference and returns to returnScreen; other keys do nothing.
 */
package minovex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MediaCanvas
	extends Canvas
{
	private Player player;
	private Display display;
	private Displayable returnScreen;
	
	public MediaCanvas(Display display, Displayable returnScreen, Player player)
	{
		this.display = display;
		this.returnScreen = returnScreen;
		this.player = player;
		setFullScreenMode(true);
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
	
	public final void keyPressed(int keyCode)
	{
		if (keyCode == KEY_NUM0)
		{
			try
			{
				player.stop();
			}
			catch (MediaException e)
			{
			}
			// A failed stop is ignored, and the screen still returns.
			player = null;
			display.setCurrent(returnScreen);
		}
	}
}
