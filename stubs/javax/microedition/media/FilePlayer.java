/*
 * Stand-in for the phone's media device (see Manager): a silent player of a
 * file:// locator. It decodes nothing and makes no sound; its states and
 * events are MMAPI's, its media time runs with the clock while started, and
 * its duration is read from the file through javax.sound.sampled (WAV, and
 * MP3 through mp3spi), TIME_UNKNOWN where that can't be read. It is its own
 * VolumeControl, and its own VideoControl for video files.
 */
package javax.microedition.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Imitates only MMAPI's player states, listener events and media time: start arms a shared timer
 * for the time left, and stop, setMediaTime, deallocate and close cancel it.
 */
public class FilePlayer implements Player, VolumeControl, VideoControl {
    private static final Timer clock = new Timer(true);

    private String locator;
    private byte[] data;
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    /** Время, набранное до последнего старта, мкс. */
    private long mediaTime = 0;
    /** Момент последнего старта, мс. */
    private long startedAt;
    private TimerTask endTask;
    private Vector listeners = new Vector();
    private int level = 100;
    private boolean muted = false;
    private boolean video;

    FilePlayer(String locator) throws MediaException {
        this.locator = locator;
        FileConnection connection = null;
        try {
            connection = (FileConnection) Connector.open(locator, Connector.READ);
            InputStream stream = connection.openInputStream();
            data = new byte[(int) connection.fileSize()];
            new java.io.DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception e) {
            throw new MediaException("Cannot open " + locator + ": " + e);
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
        String name = locator.toUpperCase();
        video = name.endsWith(".MP4") || name.endsWith(".3GP") || name.endsWith(".MPG") || name.endsWith(".AVI");
    }

    /** Длительность файла, мкс, по javax.sound.sampled. */
    private long readDuration() {
        try {
            File file = File.createTempFile("media", locator.substring(locator.lastIndexOf('.')));
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
                AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
                Object microseconds = format.properties().get("duration");
                if (microseconds instanceof Long) {
                    return ((Long) microseconds).longValue();
                }
                if (format.getFrameLength() > 0) {
                    return (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
                }
            } finally {
                file.delete();
            }
        } catch (Exception e) {
        }
        return TIME_UNKNOWN;
    }

    private void check(boolean allowed) {
        if (!allowed || state == CLOSED) {
            throw new IllegalStateException();
        }
    }

    public synchronized void realize() throws MediaException {
        check(true);
        if (state == UNREALIZED) {
            duration = readDuration();
            data = null;
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            if (duration != TIME_UNKNOWN && mediaTime >= duration) {
                mediaTime = 0;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            scheduleEnd();
        }
        send(PlayerListener.STARTED, new Long(mediaTime));
    }

    private void scheduleEnd() {
        if (duration == TIME_UNKNOWN) {
            return;
        }
        endTask = new TimerTask() {
            public void run() {
                synchronized (FilePlayer.this) {
                    if (endTask != this) {
                        return;
                    }
                    endTask = null;
                    mediaTime = duration;
                    state = PREFETCHED;
                }
                send(PlayerListener.END_OF_MEDIA, new Long(duration));
            }
        };
        clock.schedule(endTask, Math.max(0, (duration - mediaTime) / 1000));
    }

    public void stop() throws MediaException {
        synchronized (this) {
            check(true);
            if (state != STARTED) {
                return;
            }
            pause();
            state = PREFETCHED;
        }
        send(PlayerListener.STOPPED, new Long(mediaTime));
    }

    /** Запомнить время и отменить конец воспроизведения. */
    private void pause() {
        mediaTime = getMediaTime();
        if (endTask != null) {
            endTask.cancel();
            endTask = null;
        }
    }

    public synchronized void deallocate() {
        check(true);
        if (state == STARTED) {
            // MMAPI has deallocate on a started player implicitly call stop, but here it pauses
            // without sending a STOPPED event.
            pause();
        }
        if (state >= PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            pause();
            state = CLOSED;
        }
        send(PlayerListener.CLOSED, null);
        listeners.removeAllElements();
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        check(state != UNREALIZED);
        boolean running = state == STARTED;
        if (running) {
            pause();
        }
        mediaTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
        if (running) {
            startedAt = System.currentTimeMillis();
            scheduleEnd();
        }
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        long time = mediaTime;
        if (state == STARTED) {
            time += (System.currentTimeMillis() - startedAt) * 1000;
        }
        return duration == TIME_UNKNOWN ? time : Math.min(time, duration);
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        // Chosen by file extension alone, so a WAV file also reports audio/mpeg rather than its
        // own type.
        return video ? "video/mpeg" : "audio/mpeg";
    }

    /**
     * The count is ignored, so playback always ends after one pass, whereas MMAPI repeats it count
     * times, or without end for -1.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        check(true);
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    private void send(String event, Object eventData) {
        for (Enumeration e = ((Vector) listeners.clone()).elements(); e.hasMoreElements();) {
            ((PlayerListener) e.nextElement()).playerUpdate(this, event, eventData);
        }
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        check(state != UNREALIZED);
        if (type.endsWith("VolumeControl")) {
            return this;
        }
        return video && type.endsWith("VideoControl") ? this : null;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int newLevel) {
        // No VOLUME_CHANGED event is sent here or in setMute, unlike MMAPI's VolumeControl.
        level = Math.max(0, Math.min(100, newLevel));
        return level;
    }

    public int getLevel() {
        return level;
    }

    /** Видео не рисуется: экран остаётся за канвой приложения. */
    public Object initDisplayMode(int mode, Object arg) {
        // Returns null for every mode, where MMAPI gives an object to place on screen, such as an
        // LCDUI Item for USE_GUI_PRIMITIVE.
        return null;
    }

    public void setDisplayFullScreen(boolean fullScreenMode) {
    }

    public void setVisible(boolean visible) {
    }
}
