/*
 * Full-screen viewer that loads one image through FileHelper.loadImage and draws it centered. It
 * can rotate in 90-degree steps, pan, step through a files vector, open an info screen and return
 * to a List. If loading fails it draws an error picture with the file name, and imageLoaded then
 * blocks panning. rotationIndex is static, so the last rotation carries over to the next viewer.
 * show() loads and displays the image. The left and right steps read files, which stays null
 * unless a caller assigns it.
 */
package minovex;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.Sprite;

public final class ImageCanvas extends Canvas
{
	private String path = "";
	private Image image = null;
	private int imageWidth, imageHeight;
	private Display display;
	private Displayable returnScreen;
	private int offsetX = 0, offsetY = 0;
	/**
	 * False only while the error picture is shown; the panning keys check it.
	 */
	private boolean imageLoaded = true;
	public Vector files = null;
	/**
	 * Position of path within files, advanced or decreased with wraparound by key codes -4 and -3.
	 */
	public int index = -1;
	private Command okCommand = new Command("Ok", Command.OK, 1);
	private static int[] rotations = new int[]
		{
			Sprite.TRANS_NONE,			
			Sprite.TRANS_ROT90,
			Sprite.TRANS_ROT180,
			Sprite.TRANS_ROT270
		};
	/**
	 * Static, so every ImageCanvas starts in the rotation last chosen.
	 */
	private static int rotationIndex = 0;
	
	ImageCanvas(Display display, Displayable returnScreen, String path)
	{
		this.display = display;
		this.returnScreen = returnScreen;
		this.path = path;
		setFullScreenMode(true);
	}
	
	public final void show()
	{
		loadImage();
		display.setCurrent(this);
	}
	
	private void loadImage()
	{
		ImageData imageData;
		
		// Dropping the old image before collecting lets its memory be reclaimed before the next
		// one is decoded.
		image = null;
		System.gc();
		
		if ((imageData = FileHelper.loadImage(path)) == null)
		{
			createErrorImage();
		}
		else
		{
			image = imageData.image;
			imageWidth = imageData.width;
			imageHeight = imageData.height;
			imageLoaded = true;
		}
		
		System.gc();
		repaint();
	}
	
	/**
	 * Builds a screen-sized white picture with the stop icon centered at x=24, the file name
	 * centered at the top, and two message lines. The lines sit one above the middle and one at
	 * the middle, centered in the area right of a 48-pixel margin; on a 240-pixel screen w is 192,
	 * so they center around x=144.
	 */
	private void createErrorImage()
	{
		String msg = "Ошибка при";
		String msg2 = "чтении файла";
		int w = getWidth() - 48;
		Graphics g;
		
		image = null;
		image = Image.createImage(getWidth(), getHeight());
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
		g = image.getGraphics();
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		try
		{
			// A missing or undrawable icon is ignored so the text is still drawn.
			g.drawImage(FileHelper.stopIcon, 24, image.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		catch (Exception e)
		{
		}
		g.setColor(0, 0, 255);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		g.drawString(fileName,
			(image.getWidth() - g.getFont().stringWidth(fileName)) / 2,
			4,
			0);
		g.drawString(msg,
			48 + (w - g.getFont().stringWidth(msg)) / 2,
			(image.getHeight() - g.getFont().getHeight() * 2) / 2,
			0);
		g.drawString(msg2,
			48 + (w - g.getFont().stringWidth(msg2)) / 2,
			image.getHeight() / 2,
			0);
		imageLoaded = false;
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// The unrotated case draws the image directly; the other rotations go through a Sprite
		// transform.
		if (rotations[rotationIndex] == Sprite.TRANS_NONE)
		{
			g.drawImage(image,
				(getWidth() - image.getWidth()) / 2 - offsetX,
				(getHeight() - image.getHeight()) / 2 - offsetY,
				0);
		}
		else
		{
			try
			{
				Sprite sprite = new Sprite(image);
				sprite.setTransform(rotations[rotationIndex]);
				// For 90- and 270-degree transforms the two sprite dimensions are swapped before
				// halving. The halved values become the reference pixel, which is then placed at
				// the screen center minus the pan offsets.
				int pixelRefX = sprite.getWidth(), pixelRefY = sprite.getHeight();
				
				switch (rotations[rotationIndex])
				{
					case Sprite.TRANS_NONE:
						pixelRefX = sprite.getWidth();
						pixelRefY = sprite.getHeight();
						break;
					case Sprite.TRANS_MIRROR:
						pixelRefX = sprite.getWidth();
						pixelRefY = sprite.getHeight();
						break;
					case Sprite.TRANS_MIRROR_ROT180:
						pixelRefX = sprite.getWidth();
						pixelRefY = sprite.getHeight();
						break;
					case Sprite.TRANS_MIRROR_ROT270:
						pixelRefX = sprite.getHeight();
						pixelRefY = sprite.getWidth();
						break;
					case Sprite.TRANS_ROT90:
						pixelRefX = sprite.getHeight();
						pixelRefY = sprite.getWidth();
						break;
					case Sprite.TRANS_MIRROR_ROT90:
						pixelRefX = sprite.getHeight();
						pixelRefY = sprite.getWidth();
						break;
					case Sprite.TRANS_ROT180:
						pixelRefX = sprite.getWidth();
						pixelRefY = sprite.getHeight();
						break;
					case Sprite.TRANS_ROT270:
						pixelRefX = sprite.getHeight();
						pixelRefY = sprite.getWidth();
						break;
				}
				
				sprite.defineReferencePixel(pixelRefX / 2, pixelRefY / 2);
				sprite.setRefPixelPosition(getWidth() / 2 - offsetX, getHeight() / 2 - offsetY);
				sprite.paint(g);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Selects the row whose text equals the current file name, so after stepping through files the
	 * list lands on the last one viewed; the cast requires returnScreen to be a List.
	 */
	private void returnToList()
	{
		image = null;
		String fileName = FileHelper.getFileName(path);
		List l = (List)returnScreen;
		
		for (int i = 0; i < l.size(); i++)
		{
			if (l.getString(i).equals(fileName))
			{
				l.setSelectedIndex(i, true);
				break;
			}
		}
		
		display.setCurrent(returnScreen);
	}
	
	public final void keyReleased(int keyCode)
	{
		int width, height;
		int rightSoftKey = -7;
		
		// For 90 and 270 degrees the displayed width and height are swapped, so pan limits follow
		// the rotated image.
		if (rotations[rotationIndex] == Sprite.TRANS_ROT90
			|| rotations[rotationIndex] == Sprite.TRANS_ROT270)
		{
			width = image.getHeight();
			height = image.getWidth();
		}
		else
		{
			width = image.getWidth();
			height = image.getHeight();
		}
		
		if (keyCode == rightSoftKey)
		{
			new InfoForm(display, this, path, image, imageWidth, imageHeight);
		}
		else if (keyCode == KEY_NUM0)
		{
			returnToList();
		}
		else if (keyCode == KEY_POUND)
		{
			offsetX = 0;
			offsetY = 0;
			// # rotates forward and * backward, wrapping through the four entries. Each rotation
			// resets the pan offsets and reloads the image from path.
			rotationIndex++;
			if (rotationIndex >= rotations.length)
			{
				rotationIndex = 0;
			}
			loadImage();
		}
		else if (keyCode == KEY_STAR)
		{
			offsetX = 0;
			offsetY = 0;
			rotationIndex--;
			if (rotationIndex < 0)
			{
				rotationIndex = rotations.length - 1;
			}
			loadImage();
		}
		else if (keyCode == -4)
		{
			if (files.size() != 0)
			{
				// Wraps to the start: with three files, index 2 moves to 0.
				index++;
				if (index > files.size() - 1)
				{
					index = 0;
				}
				path = "" + files.elementAt(index);
				offsetX = 0;
				offsetY = 0;
				loadImage();
			}
		}
		else if (keyCode == -3)
		{
			if (files.size() != 0)
			{
				index--;
				if (index < 0)
				{
					index = files.size() - 1;
				}
				path = "" + files.elementAt(index);
				offsetX = 0;
				offsetY = 0;
				loadImage();
			}
		}
		else if (keyCode == KEY_NUM5)
		{
			offsetX = 0;
			offsetY = 0;
			rotationIndex = 0;
			loadImage();
		}
		else if (keyCode == KEY_NUM4)
		{
			if (imageLoaded)
			{
				offsetX -= 20;
				// Offsets are clamped to plus or minus |size - screen + 1| / 2 in steps of 20. A
				// 400-pixel-wide image on a 240-pixel screen gives |161|/2 = 80, so offsetX runs
				// from -80 to 80. Because of the abs, smaller images can also be moved: 100 on 240
				// gives a limit of 69.
				if (offsetX < -Math.abs(width - getWidth() + 1) / 2)
				{
					offsetX = -Math.abs(width - getWidth() + 1) / 2;
				}
				repaint();
			}
		}
		else if (keyCode == KEY_NUM6)
		{
			if (imageLoaded)
			{
				offsetX += 20;
				if (offsetX > Math.abs(width - getWidth() + 1) / 2)
				{
					offsetX = Math.abs(width - getWidth() + 1) / 2;
				}
				repaint();
			}
		}
		else if (keyCode == KEY_NUM2)
		{
			if (imageLoaded)
			{
				offsetY -= 20;
				if (offsetY < -Math.abs(height - getHeight() + 1) / 2)
				{
					offsetY = -Math.abs(height - getHeight() + 1) / 2;
				}
				repaint();
			}
		}
		else if (keyCode == KEY_NUM8)
		{
			if (imageLoaded)
			{
				offsetY += 20;
				if (offsetY > Math.abs(height - getHeight() + 1) / 2)
				{
					offsetY = Math.abs(height - getHeight() + 1) / 2;
				}
				repaint();
			}
		}
	}
}
