/*
 * Form holding one non-interactive gauge that starts indefinite. setProgress sets a definite
 * maximum and then the value, e.g. 2048 of 10240.
 */
package minovex;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class ProgressForm
	extends Form
{	
	private Gauge gauge = new Gauge("", false, Gauge.INDEFINITE, 0);
	
	public ProgressForm()
	{
		super("");
		append(gauge);
	}
	
	public final void setProgress(int value, int max)
	{
		gauge.setMaxValue(max);
		gauge.setValue(value);
	}
}
