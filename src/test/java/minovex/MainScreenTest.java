package minovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class MainScreenTest extends PhoneTest {
    @Test
    public void startShowsTheDisksAfterTheIntro() {
        List main = (List) waitFor("Phone manager");
        assertEquals(2, main.size());
        assertTrue(items(main).contains("/a/") && items(main).contains("/c/"));
    }
}
