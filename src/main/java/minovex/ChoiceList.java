package minovex;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** Список для диалогового окна. */
public final class ChoiceList extends List implements CommandListener {
    /** Обработчик событий нажатия. */
    private FileBrowser owner;
    /** Список комманд. */
    private Vector options;

    /** Отмена. */
    private Command cancelCommand = new Command("Отмена", Command.CANCEL, 1);
    /** Подтвердить выбор. */
    private Command okCommand = new Command("Ok", Command.OK, 1);

    /**
     * Row i of the list shows the label of options element i, so every element must be a Command.
     * The list shows itself as soon as it is built.
     */
    ChoiceList(Display display, FileBrowser owner, String title,
               Vector options) {
        super(title, List.IMPLICIT);
        this.owner = owner;
        this.options = options;
        for (int i = 0; i < options.size(); i++) {
            Command command = (Command) options.elementAt(i);
            append(command.getLabel(), null);
        }
        addCommand(cancelCommand);
        addCommand(okCommand);
        // Pressing select in this IMPLICIT list acts as OK.
        setSelectCommand(okCommand);
        setCommandListener(this);

        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // Индекс выбранной команды
        int index = getSelectedIndex();
        // Если нажата "Отмена"
        if (c == cancelCommand) {
            // Вызвать обработчик команды,
            // при этом команда не выбрана (null)
            owner.onMenuResult(null, null);
            // Cancel always reports null for both the command and the screen.
            return;
        }
        // Если нажата ОК
        if (c == okCommand) {
            // Получить команду выбора
            Command command = null;
            // With no row selected, OK reports a null command but still passes the screen.
            if (index != -1) {
                // Получить исходную команду
                command = (Command) options.elementAt(index);
            }
            // Вызвать обработчик команды
            owner.onMenuResult(command, d);
        }
    }
}
