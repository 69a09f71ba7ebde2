/*
 * These tests drive the player screens through the keypad and menu helpers of PhoneTest and check
 * the results by reading the current screen's private fields (player, filePath, playlist) through
 * reflection. Media files are made on disk under root before each run: silent WAVs written with
 * javax.sound, and MP3s copied from the test resource tone.mp3. The tests cover folder playback,
 * the volume, mute, stop and seek keys, moving to the next file, the MP3 Player playlist over all
 * disks, and full-screen video.
 */
package minovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** The audio player, the MP3 Player and video (jobs 5, 15, 16). */
public class PlayerTest extends PhoneTest {
    /** A silent WAV file of that many milliseconds. */
    private void wav(String path, int millis) throws Exception {
        // 8000 Hz, 16-bit mono PCM is 2 bytes × 8000 frames = 16000 bytes a second, so 16 bytes
        // and 8 frames per millisecond; 20000 ms gives 320000 bytes and 160000 frames, which is
        // the 20000000 µs duration checked below.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        byte[] data = new byte[millis * 16];
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, millis * 8),
                AudioFileFormat.Type.WAVE, file);
    }

    private void mp3(String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a test write the same path again; without it Files.copy throws if
        // the file already exists.
        Files.copy(getClass().getResourceAsStream("/tone.mp3"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private Object field(String name) throws Exception {
        // getDeclaredField sees only fields declared on the screen's own class, not inherited
        // ones, and setAccessible is needed because they are private.
        Field field = current().getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(current());
    }

    private Player player() throws Exception {
        return (Player) field("player");
    }

    private String playing() throws Exception {
        return (String) field("filePath");
    }

    private VolumeControl volume() throws Exception {
        return (VolumeControl) player().getControl("VolumeControl");
    }

    private void open(String folder, String name) throws Exception {
        browse(folder);
        choose(name, "Открыть");
    }

    @Test
    public void audioPlaysTheFolderWithVolumeMuteStopAndStart() throws Exception {
        wav("c/music/a.wav", 20000);
        wav("c/music/b.wav", 20000);
        mp3("c/music/c.mp3");
        file("c/music/notes.txt", "x");
        open("/c/music/", "b.wav");
        waitFor("PlayerScreen");
        assertEquals(Player.STARTED, player().getState());
        assertEquals(20000000, player().getDuration(), 1000);
        // The folder holds three audio files and notes.txt, so a size of 3 means the text file was
        // left out of the playlist.
        assertEquals(3, ((Vector) field("playlist")).size());
        // One star press from the starting level is expected to give 90, a step of 10.
        key(Canvas.KEY_STAR);
        assertEquals(90, volume().getLevel());
        key(Canvas.KEY_NUM2);
        assertTrue(volume().isMuted());
        key(DOWN);
        assertEquals(Player.PREFETCHED, player().getState());
        key(UP);
        assertEquals(Player.STARTED, player().getState());
        // The mute flag and level 90 must carry over to the player of the next file; tone.mp3 is
        // taken to last about 10 s, within 0.2 s.
        key(RIGHT);
        assertEquals("/c/music/c.mp3", playing());
        assertEquals(10000000, player().getDuration(), 200000);
        assertTrue(volume().isMuted());
        assertEquals(90, volume().getLevel());
        // Going right from c.mp3, the last file in a, b, c order, wraps to a.wav, and going left
        // goes back.
        key(RIGHT);
        assertEquals("/c/music/a.wav", playing());
        key(LEFT);
        assertEquals("/c/music/c.mp3", playing());
        key(Canvas.KEY_NUM0);
        // Key 0 returns to the folder list with the file that was playing selected.
        List list = (List) waitFor("/c/music/");
        assertEquals("c.mp3", list.getString(list.getSelectedIndex()));
    }

    @Test
    public void volumeStaysWithinItsLimits() throws Exception {
        wav("c/a.wav", 20000);
        open("/c/", "a.wav");
        waitFor("PlayerScreen");
        key(Canvas.KEY_POUND);
        assertEquals(100, volume().getLevel());
        // Ten presses would already reach 0 from 100; the eleventh checks that the level does not
        // go below 0.
        for (int i = 0; i < 11; i++) {
            key(Canvas.KEY_STAR);
        }
        assertEquals(0, volume().getLevel());
    }

    @Test
    public void seekMovesByATenthAndStaysWithinTheDuration() throws Exception {
        wav("c/a.wav", 10000);
        open("/c/", "a.wav");
        waitFor("PlayerScreen");
        // This waits up to 2 s for playback to advance, so the seek starts from a running
        // position.
        long end = System.currentTimeMillis() + 2000;
        while (player().getMediaTime() == 0 && System.currentTimeMillis() < end) {
            sleep(5);
        }
        // A tenth of 10 s is 1000000 µs; the upper bound of 1.5 s leaves room for the time already
        // played.
        key(Canvas.KEY_NUM6);
        long time = player().getMediaTime();
        assertTrue("" + time, time >= 1000000 && time < 1500000);
        // Two steps back from about 1.x s would go below zero, so the position is expected to stop
        // near the start.
        key(Canvas.KEY_NUM4);
        key(Canvas.KEY_NUM4);
        assertTrue(player().getMediaTime() < 1000000);
        // Twelve steps forward would reach 12 s on a 10 s file; the position must stay below the
        // duration.
        for (int i = 0; i < 12; i++) {
            key(Canvas.KEY_NUM6);
        }
        assertTrue(player().getMediaTime() < player().getDuration());
    }

    @Test
    public void theEndOfAFileStartsTheNext() throws Exception {
        wav("c/a.wav", 300);
        wav("c/b.wav", 20000);
        open("/c/", "a.wav");
        waitFor("PlayerScreen");
        long end = System.currentTimeMillis() + 5000;
        // The 300 ms file ends quickly. The null check covers the moment between two players, when
        // the field may be empty.
        while (!(playing().equals("/c/b.wav") && player() != null && player().getState() == Player.STARTED)
                && System.currentTimeMillis() < end) {
            sleep(50);
        }
        assertEquals("/c/b.wav", playing());
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void keysStillWorkAfterAFileCouldNotBeOpened() throws Exception {
        wav("c/a.wav", 20000);
        wav("c/b.wav", 20000);
        // The folder is listed before b.wav is deleted, so the list still shows the file but it
        // cannot be opened.
        browse("/c/");
        new File(root, "c/b.wav").delete();
        choose("a.wav", "Открыть");
        waitFor("PlayerScreen");
        key(RIGHT);
        // Going right to the deleted file leaves no player, but the star and up keys that follow
        // must not fail, and going right again wraps to a.wav.
        assertEquals(null, player());
        key(Canvas.KEY_STAR);
        key(UP);
        key(RIGHT);
        assertEquals("/c/a.wav", playing());
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void mp3PlayerPlaysEveryMp3OfEveryDisk() throws Exception {
        // One MP3 is on another disk and one is in a nested folder with an upper-case extension;
        // the WAV must be left out.
        mp3("a/mobile/one.mp3");
        mp3("c/music/deep/two.MP3");
        wav("c/music/three.wav", 1000);
        command("MP3 Player");
        waitFor("PlayerScreen");
        Vector playlist = (Vector) field("playlist");
        assertEquals(2, playlist.size());
        assertTrue(playlist.contains("/a/mobile/one.mp3") && playlist.contains("/c/music/deep/two.MP3"));
        assertEquals(playlist.elementAt(0), playing());
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void videoPlaysFullScreenUntilZero() throws Exception {
        file("c/clip.3gp", "video data");
        open("/c/", "clip.3gp");
        Canvas canvas = (Canvas) waitFor("MediaCanvas");
        assertEquals(canvas.getHeight(), display().getDisplay().getCurrent().getHeight());
        assertEquals(Player.STARTED, player().getState());
        // The reference is kept because after key 0 the current screen changes, and the field can
        // no longer be read.
        Player player = player();
        key(Canvas.KEY_NUM0);
        waitFor("/c/");
        assertEquals(Player.PREFETCHED, player.getState());
    }

    @Test
    public void aVideoThatCannotBeOpenedShowsTheError() throws Exception {
        // The file is deleted after the folder is listed, so opening it fails and the error text
        // box must appear. OK then returns to the folder.
        file("c/gone.mp4", "video data");
        browse("/c/");
        new File(root, "c/gone.mp4").delete();
        choose("gone.mp4", "Открыть");
        assertTrue(((TextBox) waitFor("Ошибка")).getString().startsWith("VideoControl fail"));
        command("OK");
        waitFor("/c/");
    }
}
