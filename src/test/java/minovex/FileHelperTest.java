package minovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the browser and the text editor rest on. */
public class FileHelperTest extends PhoneTest {
    @Test
    public void fileTypeComesFromTheExtension() {
        String[] names = { "/c/dir/", "/c/a.bin", "/c/a.jpg", "/c/a.GIF", "/c/a.mp3", "/c/a.midi",
            "/c/a.amr", "/c/a.3gp", "/c/a.avi", "/c/a.txt", "/c/a.log", "/c/a.utf" };
        int[] types = { 0, 1, 2, 2, 3, 3, 3, 4, 4, 5, 5, 5 };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], types[i], FileHelper.getFileType(names[i]));
        }
    }

    @Test
    public void iconsAreLoadedWithTheClass() {
        assertTrue(FileHelper.getFileIcon("/c/a.png") == FileHelper.pictureIcon && FileHelper.pictureIcon != null);
    }

    @Test
    public void windows1251RoundTripsCyrillicAndYo() throws Exception {
        String text = "АБВ абв ЯяЁё Hello\r\n\t";
        byte[] bytes = text.getBytes("windows-1251");
        StringBuffer decoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            decoded.append(FileHelper.decodeByte(bytes[i]));
            assertEquals(bytes[i] & 0xff, FileHelper.encodeChar(text.charAt(i)));
        }
        assertEquals(text, decoded.toString());
    }

    @Test
    public void controlAndUnknownCharactersBecomeSpaces() {
        assertEquals(' ', FileHelper.decodeByte(0x01));
        assertEquals(' ', FileHelper.decodeByte(0x99));
        assertEquals(0x20, FileHelper.encodeChar('\u0007'));
        assertEquals(0x20, FileHelper.encodeChar('\u20ac'));
    }
}
