/*
 * Edits three global settings: FileBrowser.preloadEnabled, FileBrowser.openUnknownAsText and
 * FileHelper.gifFolder. The constructor copies their current values into two one-option checkbox
 * groups and a text field. Save writes the controls back into the statics, while Cancel leaves
 * them unchanged; both return to returnScreen.
 */
package minovex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm
	extends Form
	implements CommandListener
{
	private Command cancelCommand = new Command("Отмена", Command.CANCEL, 0);
	private Command saveCommand = new Command("Сохранить", Command.OK, 0);
	private Display display;
	private Displayable returnScreen;
	/**
	 * A MULTIPLE group with one entry acts as a single checkbox whose state is flag 0.
	 */
	private ChoiceGroup previewGroup = new ChoiceGroup("Предпросмотр:",
		ChoiceGroup.MULTIPLE,
		new String[] {"включен"},
		null);
	private ChoiceGroup otherFilesGroup = new ChoiceGroup("Остальные файлы:",
		ChoiceGroup.MULTIPLE,
		new String[] {"открывать как текст"},
		null);
	private TextField gifFolderField =
		new TextField("Папка для GIF-container?", "", 255, TextField.ANY);
		
	public SettingsForm(Display display, Displayable returnScreen)
	{
		super("Настройки");
		this.display = display;
		this.returnScreen = returnScreen;
		addCommand(cancelCommand);
		addCommand(saveCommand);
		setCommandListener(this);
		boolean[] flags;
		
		// Each flags array has exactly one element, matching the group's single option.
		flags = new boolean[] {FileBrowser.preloadEnabled};
		previewGroup.setSelectedFlags(flags);
		
		flags = new boolean[] {FileBrowser.openUnknownAsText};
		otherFilesGroup.setSelectedFlags(flags);
		
		gifFolderField.setString(FileHelper.gifFolder);
		
		append(previewGroup);
		append(otherFilesGroup);
		append(gifFolderField);
		display.setCurrent(this);
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		if (c == cancelCommand)
		{
			display.setCurrent(returnScreen);
		}
		else if (c == saveCommand)
		{
			boolean[] flags;
			
			// The array is sized from the group, so index 0 always exists for these one-option
			// groups.
			flags = new boolean[previewGroup.size()];
			previewGroup.getSelectedFlags(flags);
			FileBrowser.preloadEnabled = flags[0];
			
			flags = new boolean[otherFilesGroup.size()];
			otherFilesGroup.getSelectedFlags(flags);
			FileBrowser.openUnknownAsText = flags[0];
			
			// The folder text is stored as typed, including an empty string.
			FileHelper.gifFolder = gifFolderField.getString();
			display.setCurrent(returnScreen);
		}
	}
}
