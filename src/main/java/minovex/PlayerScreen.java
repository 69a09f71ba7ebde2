package minovex;

import java.util.Calendar;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/** Экран проигрывателя для mp3 файлов. */
public final class PlayerScreen extends Canvas implements PlayerListener {
    /** Дисплей.  */
    private Display display;
    /** Экран, который был до нажатия кнопки плеер.  */
    private Displayable previous;
    /** Проигрыватель.  */
    private Player player = null;
    /** Таймер обновления экрана.  */
    private Timer timer;

    /** Путь к файлу. */
    private String filePath;
    /** Контроль громкости. */
    private VolumeControl volumeControl;
    /** Список файлов плейлиста. */
    public Vector playlist = null;
    /** Индекс текущей песни. */
    public int index = -1;

    /** Сохранённый уровень громкости. */
    private static int savedLevel = -1;
    /** Переход на следующий трек. */
    public static boolean autoAdvance = true;
    /** Подсветка экрана включена или выключена. */
    private boolean backlightOn = true;

    /** Отключен ли звук. */
    private static boolean savedMute = false;

    /** Конструктор по умолчанию. */
    PlayerScreen() {
        super();
        setFullScreenMode(true);

        // Перерисовка экрана каждую секунду
        timer = new Timer();
        // Repaints every 1000 ms, starting after 1 s, so the clock and track time keep moving
        // while no key is pressed.
        timer.scheduleAtFixedRate(new RepaintTask(this),
                1000L, 1000L);
    }

    /**
     * Обработчик событий.
     * @param player Player
     * @param event String
     * @param eventData Object
     */
    public final void playerUpdate(Player player, String event,
                                   Object eventData) {
        // Перерисовать текущий экран
        repaint();

        // Если включен режим непрерывного проигрывания
        if (event == PlayerListener.END_OF_MEDIA) {
            if (autoAdvance) {
                // At the end of a track, this reuses the forward key's handling, which wraps to
                // the first track after the last one.
                keyReleased(-4); // Аналог нажатия ВПРАВО
            }
        }
    }

    /**
     * Перерисовка экрана.
     * @param g Graphics
     */
    public final synchronized void paint(Graphics g) {
        // Очистить экран
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Отобразить медиа-заставку
        g.setColor(64, 128, 255);
        // This is the blue area below a 44-pixel header. The text rows start at y = 48, one font
        // height apart.
        g.fillRect(0, 44, getWidth(), getHeight());

        // Отобразить иконку аудио файла
        g.drawImage(FileHelper.mediaIcon, 8, 8, 0);

        // Отобразить иконку динамика
        if (volumeControl != null) {
            if (volumeControl.isMuted() == false) {
                g.drawImage(FileHelper.speakerOnIcon,
                        (getWidth() - FileHelper.speakerOnIcon.getWidth()) / 2,
                            12, 0);
            } else {
                g.drawImage(FileHelper.speakerOffIcon,
                        (getWidth() - FileHelper.speakerOffIcon.getWidth()) / 2,
                            12, 0);
            }
        }

        // Отобразить иконку плеера
        g.drawImage(FileHelper.playerIcon, getWidth() -
                    FileHelper.playerIcon.getWidth() - 8, 8, 0);

        // Отобразить информацию о файле
        g.setColor(255, 255, 0);
        String fileName = filePath;
        int slashIndex = fileName.lastIndexOf('/');
        if (slashIndex != -1) {
            fileName = fileName.substring(slashIndex + 1, fileName.length());
        }
        g.drawString(fileName, 8, 48, 0);

        // Получить состояние проигрывателя
        String state = "Закрыт";
        if (player != null) {
            switch (player.getState()) {
                case Player.UNREALIZED:
                    state = "Ожидание";
                    break;
                case Player.REALIZED:
                    state = "Загрузка";
                    break;
                case Player.PREFETCHED:
                    state = "Остановлен";
                    break;
                case Player.STARTED:
                    state = "Воспроизведение";
                    break;
            }
            g.drawString(state, 8, g.getFont().getHeight() + 48, 0);

            // Если медиа-файл является аудиофайлом и проигрывание
            // идёт в данный момент
            boolean isAudio = false;
            fileName = fileName.toUpperCase();
            if (fileName.endsWith(".MP3") || fileName.endsWith(".AMR") ||
                    fileName.endsWith(".M4A") || fileName.endsWith(".AAC")) {
                isAudio = true;
            }
            if (isAudio && (player.getState() == Player.STARTED)) {
                // Получить длительность файла и текущую позицию в секундах
                long allTime = player.getDuration() / 1000000;
                long playTime = player.getMediaTime() / 1000000;

                // Перевести в минуты и секунды
                long allTimeMin = allTime / 60;
                long allTimeSec = allTime - allTimeMin * 60;
                long playTimeMin = playTime / 60;
                long playTimeSec = playTime - playTimeMin * 60;

                // Если меньше 10, добавить нуль
                String allTimeMinS = allTimeMin < 10 ? "0" + allTimeMin + ""
                        : allTimeMin + "";
                String allTimeSecS = allTimeSec < 10 ? "0" + allTimeSec + ""
                        : allTimeSec + "";
                String playTimeMinS = playTimeMin < 10 ? "0" + playTimeMin + ""
                        : playTimeMin + "";
                String playTimeSecS = playTimeSec < 10 ? "0" + playTimeSec + ""
                        : playTimeSec + "";

                // Отобразить прошедшее время трека
                String time = playTimeMinS + ":" + playTimeSecS
                        + " / " + allTimeMinS + ":" + allTimeSecS + "";
                g.drawString(time, 8, (g.getFont().getHeight() * 2) + 48, 0);
            } else if ((player.getState() == Player.STARTED)) {
                // Вывод времени проигрывания в секундах, не более 100
                long timePercentage = player.getMediaTime() / 1000000;
                // Non-audio files show seconds played, capped at 100, followed by "%".
                if (timePercentage > 100) {
                    timePercentage = 100;
                }
                String time = timePercentage + "%";
                g.drawString(time, 8, (g.getFont().getHeight() * 2) + 48, 0);
            }

            // Текущий уровень громкости
            if (volumeControl != null) {
                int percentage = volumeControl.getLevel();
                g.drawString("Громкость: " + percentage + "%", 8,
                             (g.getFont().getHeight() * 3) + 48, 0);
            }
        }

        // Текущее время
        Calendar calendar = Calendar.getInstance();
        // Получить время
        String time = twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                      twoDigits(calendar.get(Calendar.MINUTE));
        // Центрировать время
        int timeWidth = g.getFont().stringWidth(time);
        g.setColor(255, 255, 0);
        g.drawString(time, (getWidth() - timeWidth) / 2,
                     getHeight() - g.getFont().getHeight(), 0);
    }

    /** Вернуть число.
     * Если число меньше 10 добавить к нему нуль.
     * @param number Number
     * @return String
     */
    private static String twoDigits(int number) {
        // Pads single digits: 7 becomes "07" and 12 stays "12".
        if (number < 10) {
            return "0" + number;
        }
        return number + "";
    }

    /**
     * Обработчик событий нажатия клавиш.
     * @param keyCode
     */
    protected final synchronized void keyReleased(int keyCode) {
        // Key 0 leaves the player.
        if (keyCode == Canvas.KEY_NUM0) {
            returnToList();
        } else if (volumeControl != null && (player.getState() == Player.STARTED) &&
                   keyCode == Canvas.KEY_STAR) {
            // Уменьшить уровень громкости
            volumeControl.setMute(false);
            // Star and pound step the level by 10 and unmute first. VolumeControl clamps the level
            // to 0–100, so 95 + 10 gives 100.
            volumeControl.setLevel(volumeControl.getLevel() - 10);
        } else if (volumeControl != null && (player.getState() == Player.STARTED) &&
                   keyCode == Canvas.KEY_POUND) {
            // Увеличить уровень громкости
            volumeControl.setMute(false);
            volumeControl.setLevel(volumeControl.getLevel() + 10);
        } else if (volumeControl != null && (player.getState() == Player.STARTED) &&
                   keyCode == Canvas.KEY_NUM2) {
            // Включить или выключить звук
            volumeControl.setMute(volumeControl.isMuted() == false);
        } else if (keyCode == -1) {
            // The raw negative codes work as follows: -1 starts a prefetched player, -2 stops a
            // started one, -4 and -3 move forward and back with wrap-around.
            if (player != null && player.getState() == Player.PREFETCHED) {
                try {
                    player.start();
                } catch (MediaException e) {}
            }
        } else if (keyCode == -2) {
            if (player != null && player.getState() == Player.STARTED) {
                try {
                    player.stop();
                } catch (MediaException e) {}
            }
        } else if (keyCode == -4) {
            // These keys need playlist to be set, because open() leaves it null.
            if (playlist.size() != 0) {
                index++;
                if (index > playlist.size() - 1) {
                    index = 0;
                }
                // The old player is released first so the volume and mute state carry over to the
                // next track.
                releasePlayer();
                filePath = playlist.elementAt(index) + "";
                startPlayback();
            }
        } else if (keyCode == -3) {
            if (playlist.size() != 0) {
                index--;
                if (index < 0) {
                    index = playlist.size() - 1;
                }
                releasePlayer();
                filePath = playlist.elementAt(index) + "";
                startPlayback();
            }
        } else if (keyCode == Canvas.KEY_NUM6) {
            if (player != null && player.getState() == Player.STARTED) {
                try {
                    long currentTime = player.getMediaTime();
                    long duration = player.getDuration();
                    if ((currentTime != -1) && (duration != -1)) {
                        // This jumps forward a tenth of the duration: 20 s on a 200 s track. The
                        // jump is skipped if it would land on the last microsecond or beyond.
                        long newTime = currentTime + (duration / 10);
                        if (newTime < (duration - 1)) {
                            player.setMediaTime(newTime);
                        }
                    }
                } catch (Exception e) {}
            }
        } else if (keyCode == Canvas.KEY_NUM4) {
            if (player != null && player.getState() == Player.STARTED) {
                try {
                    long currentTime = player.getMediaTime();
                    long duration = player.getDuration();
                    if ((currentTime != -1) && (duration != -1)) {
                        long newTime = currentTime - (duration / 10);
                        // A jump back that would reach 0 or below is skipped, not clamped.
                        if (newTime > 0) {
                            player.setMediaTime(newTime);
                        }
                    }
                } catch (Exception e) {}
            }
        } else if (keyCode == Canvas.KEY_NUM5) {
            // Key 5 toggles the light. On asks for 3,000,000 ms (50 minutes) of backlight, off
            // asks for only 1000 ms.
            backlightOn = backlightOn == false;
            if (backlightOn) {
                display.flashBacklight(3000000);
            } else {
                display.flashBacklight(1000);
            }
        }
    }

    /**
     * Создать и открыть проигрыватель.
     * Создает экран проигрывателя, начинает воспроизведение файла.
     * Возвращает ссылку на экран проигрывателя.
     * @param display Display
     * @param previous Displayable
     * @param filePath String
     * @return PlayerScreen
     */
    public static PlayerScreen open(Display display, Displayable previous,
                                    String filePath) {
        // Создать проигрыватель
        PlayerScreen screen = new PlayerScreen();
        screen.display = display;
        screen.previous = previous;
        screen.filePath = filePath;

        // Показать экран проигрывателя
        display.setCurrent(screen);

        // Начать воспроизведение
        screen.startPlayback();

        // Callers with a playlist set index themselves after this returns.
        screen.index = 0;

        // Вернуть ссылку на экран проигрывателя
        return screen;
    }

    /** Вернуться на предыдущий экран.
     * Закрывает проигрыватель, останавливает таймер,
     * отмечает текущий файл в списке и показывает список.
     */
    private void returnToList() {
        // Закрыть проигрыватель и отменить прослушивание событий
        releasePlayer();

        // Остановить таймер
        timer.cancel();
        // The timer is cancelled so the hidden screen no longer repaints. A cancelled Timer cannot
        // be scheduled again.
        timer = null;

        // Указать на экран списка
        List list = (List) previous;

        // Получить имя файла
        String fileName = FileHelper.getFileName(filePath);

        // Найти файл и отметить его
        for (int k = 0; k < list.size(); k++) {
            // Если найден файл с таким именем, то отметить его
            if (list.getString(k).equals(fileName)) {
                // Отметить его
                list.setSelectedIndex(k, true);
                // The first row whose text equals the file name gets selected.
                break;
            }
        }

        // Включить подсветку экрана
        backlightOn = true;
        display.flashBacklight(3000000);

        // Перейти обратно - в менеджер файлов
        display.setCurrent(previous);
    }

    /**
     * Открыть и начать проигрывание указанного файла.
     * Создаёт проигрыватель для файла и сразу начинает проигрывание.
     */
    private void startPlayback() {
        // Сбросить ссылки на объекты прошлого файла
        player = null;
        volumeControl = null;
        // The old references are cleared before collecting, so the previous player's memory can be
        // reclaimed before the new one loads.
        System.gc();

        try {
            // Создать объект чтения медиа файла
            player = Manager.
                     createPlayer("file://" + filePath);
            // The player must be realized and prefetched before controls are requested and start()
            // is called. Any failure is swallowed, and the screen then shows whatever state player
            // reached.
            player.realize();
            // Подготовиться к проигрыванию (загрузить медиа-данные,
            //                               запросить ресурсы и т.д.)
            player.prefetch();

            // Получить контрол уровня громкости
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // Установка уровня звука (0-100)
            if (savedLevel != -1) {
                volumeControl.setLevel(savedLevel);
            }
            volumeControl.setMute(savedMute);

            // Включить прослушивание событий
            player.addPlayerListener(this);

            // Начать проигрывание
            player.start();
        } catch (Exception e) {}
    }

    /**
     * Закрыть проигрыватель и отменить прослушивание событий.
     */
    private void releasePlayer() {
        // Сохранить уровень громкости
        if (volumeControl != null) {
            try {
                savedMute = volumeControl.isMuted();
                savedLevel = volumeControl.getLevel();
            } catch (Exception e) {
                savedLevel = -1;
            }
            volumeControl = null;
        }
        // Закрыть проигрыватель и отменить прослушивание событий
        if (player != null) {
            // Each step has its own try so that a failing stop or deallocate does not skip close.
            try {
                player.stop();
            } catch (Exception e) {}
            try {
                player.deallocate();
            } catch (Exception e) {}
            try {
                player.close();
            } catch (Exception e) {}
            player = null;
        }
    }
}
