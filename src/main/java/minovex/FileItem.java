/*
 * Custom item that draws one tree row: a white background, the icon at the row's indent, the label
 * in blue beside it, and a dotted red frame while selected. Every row has the same size, taken
 * from the static itemWidth and itemHeight. Key releases are forwarded to the owning BrowseForm.
 * Entering or leaving the item sets the selected flag, repaints, and notifies the owner with key
 * code 0.
 */
package minovex;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileItem
	extends CustomItem
{
	public boolean selected = false;
	private BrowseForm owner;
	public Image icon;
	public int index, indent;
	/**
	 * Static, written by BrowseForm and shared by all rows; both stay 0 until then.
	 */
	public static int itemWidth = 0, itemHeight = 0;
	public String name, label;
	
	public FileItem(BrowseForm owner, int index, String name, String label, Image icon, int indent)
	{
		super(null);
		this.owner = owner;
		this.index = index;
		this.name = name;
		this.label = label;
		this.icon = icon;
		this.indent = indent;
		setLayout(LAYOUT_LEFT);
	}
	
	public final int getMinContentWidth()
	{
		return itemWidth;
	}
	
	public final int getMinContentHeight()
	{
		return itemHeight;
	}
	
	public final int getPrefContentWidth(int width)
	{
		return itemWidth;
	}
	
	public final int getPrefContentHeight(int height)
	{
		return itemHeight;
	}
	
	public final void paint(Graphics g, int w, int h)
	{
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, w, h);
		g.drawImage(icon, indent, 0, 0);
		g.setColor(0, 0, 255);
		// The label starts 16 pixels past the indent, beside the icon.
		g.drawString(label, indent + 16, 0, 0);
		
		if (selected)
		{
			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(255, 0, 0);
			g.drawRect(0, 0, w - 1, h - 1);
		}
	}
	
	public final void keyReleased(int keyCode)
	{
		owner.onItemAction(this, keyCode);
	}
	
	public final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect)
	{
		selected = true;
		repaint();
		owner.onItemAction(this, 0);
		// Returning false means the item has no internal traversal, so the next traversal key
		// moves focus to another item.
		return false;
	}
	
	public final void traverseOut()
	{
		selected = false;
		repaint();
		owner.onItemAction(this, 0);
	}
}
