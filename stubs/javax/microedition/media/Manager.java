/*
 * Stand-in for the phone's media device: MicroEmulator's Manager plays no
 * file locator and has no video. This one comes first on the class path and
 * gives a silent FilePlayer for a file:// locator that JSR-75 can open.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
    /**
     * Every locator reaches FilePlayer whatever its scheme; JSR-135's Manager throws
     * MediaException for a locator it cannot play.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        return new FilePlayer(locator);
    }
}
