/*
 * Starts FW on the headless emulator and polls M.fps up to 100 times, 50 ms apart, so it waits
 * about five seconds at most. Then it checks the current display, the image's full height, the
 * start position and camera, and that destroyApp removes the MIDlet context.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/* The phone starts the MIDlet and closes it; its own JVM, since the game thread runs on */
public class FWTest {
    @Test
    public void startsFullScreenOnANewWorldAndCloses() throws Exception {
        Headless.main(new String[0]);
        new FW().startApp();

        for (int i = 0; i < 100 && M.fps == 0; i++) {
            Thread.sleep(50);
        }

        assertSame(M.T, Display.getDisplay(FW.fw).getCurrent());
        assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), M.I.getHeight());
        assertTrue(M.fps > 0);
        assertEquals(128 * 16, M.x);
        // The delta of 1 lets M.y differ from worldgen.getply() by one.
        assertEquals(worldgen.getply(), M.y, 1);
        // The camera puts x + 4 at half the image width; for example, x 2048 on a 176-wide image
        // gives 2048 + 4 - 88 = 1964.
        assertEquals(M.x + 4 - M.I.getWidth() / 2, M.camx);

        FW.fw.destroyApp(true);
        assertNull(MIDletBridge.getMIDletContext(FW.fw));
    }
}
