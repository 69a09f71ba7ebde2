/*
 * Sends a file over emulated Bluetooth from the browser to an OBEX receiver running on a second
 * emulated stack, then checks that the received copy matches byte for byte. The class setup runs
 * once for all tests. It starts the in-process emulator server, binds the test thread to its own
 * emulated stack and starts the receiver on another stack that writes into a temporary folder. The
 * class teardown stops the server and shuts the stack down. Between the two, the test drives the
 * phone through the PhoneTest helpers.
 */
package minovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import receiver.ObexReceiver;

/** Копировать Bluetooth (job 24), to a receiving phone on a second emulated device. */
public class BluetoothTest extends PhoneTest {
    /**
     * Folder the receiver writes arriving files into; it is static because the class-level setup
     * creates it.
     */
    private static File received;

    @BeforeClass
    public static void startAir() throws Exception {
        // Chooses the emulated stack, so it must be set before any stack is created; stopAir
        // clears it again.
        System.setProperty("bluecove.stack", "emulator");
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        // Makes the stack just bound to this thread the default stack for threads that have none,
        // such as those the MIDlet starts.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        received = Files.createTempDirectory("received").toFile();
        // The receiver gets its own emulated stack, which makes it a second device the phone can
        // discover. Its exceptions are swallowed because it only ends when the air is stopped.
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                ObexReceiver.main(new String[] { received.getPath() });
            } catch (Exception e) {
                // the air is stopped after the tests
            }
        });
    }

    @AfterClass
    public static void stopAir() {
        EmulatorTestsHelper.stopInProcessServer();
        System.clearProperty("bluecove.stack");
        BlueCoveImpl.shutdown();
    }

    @Test
    public void aFileArrivesByteForByte() throws Exception {
        // The fixed seed gives the same 70000 bytes on every run.
        byte[] data = new byte[70000];
        new Random(2).nextBytes(data);
        new File(root, "c").mkdirs();
        Files.write(new File(root, "c/photo.jpg").toPath(), data);
        // An empty folder is sent first and the photo second; only the photo is checked on the
        // receiving side.
        new File(root, "c/folder").mkdirs();
        choose("/c/", "Открыть");
        waitFor("/c/");
        // A single 20-second deadline covers both device searches and the wait for the file.
        long end = System.currentTimeMillis() + 20000;
        for (String name : new String[] { "folder", "photo.jpg" }) {
            select(name);
            menu("Файл", "Копировать Bluetooth");
            List devices = (List) waitFor("Устройства");
            // Discovery fills the list later, so this polls until the receiver appears or the
            // deadline passes; exactly one device must be listed.
            while (devices.size() == 0 && System.currentTimeMillis() < end) {
                sleep(100);
            }
            assertEquals(1, devices.size());
            command("Ok");
            waitFor("/c/");
        }
        File file = new File(received, "photo.jpg");
        // The copy counts as done when its length equals the source length and the browser is back
        // on /c/. At the deadline the loop also stops, and the byte comparison then reports any
        // difference.
        while (!(file.length() == data.length && current().getTitle().equals("/c/"))
                && System.currentTimeMillis() < end) {
            sleep(100);
        }
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }
}
