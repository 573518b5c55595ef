package net.jalnedor.www.gameband;

import android.support.v4.app.Fragment;

import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -Pstart test), not part of the test run: the host's part only. Starts the
 * stand-ins, launches SplashActivity under Robolectric, runs the main looper until MainActivity
 * shows its first screen, prints which screen that is and saves the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Run only through the start profile; it asserts nothing and fails only if a step throws.
     */
    @Test
    public void start() {
        MainActivity main = Host.launch();
        Fragment screen = Host.content(main);
        System.out.println("First screen: " + screen.getClass().getSimpleName()
                + ", saved to " + Host.savePng(main.getWindow().getDecorView(), "start"));
    }
}
