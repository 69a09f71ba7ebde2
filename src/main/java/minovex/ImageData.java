/*
 * Carries a loaded image together with the width and height its loader reports.
 */
package minovex;

import javax.microedition.lcdui.Image;

public final class ImageData
{
	public Image image = null;
	public int width = 0;
	public int height = 0;
}
