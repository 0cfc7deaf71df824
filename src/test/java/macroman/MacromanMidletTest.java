/*
 * Runs the MIDlet in a headless emulator and checks its screens, commands, game clock and stored
 * high score. start launches or relaunches the MIDlet and waits for its first screen, waitFor
 * polls the display, press fires a command the way a soft key does, startGame goes from the title
 * to the game and stops the game timer so tests can tick by hand, and storedScore reads the saved
 * score back. All tests share one JVM, so they also share one emulator and one record store.
 */
package macroman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.ui.CommandUI;

import unnamed.GameCanvas;
import unnamed.TitleCanvas;

/**
 * The MIDlet as MicroEmulator starts it, headless, with a memory record store that lasts the JVM.
 */
public class MacromanMidletTest {

    /**
     * Starts the MIDlet, the first time as MicroEmulator's Headless does and then through the same
     * emulator, and waits for the title.
     */
    public static MacromanMidlet start() throws Exception {
        // Headless.main runs only when no emulator exists yet. Later calls reinitialise the MIDlet
        // through the same emulator, so each start gives a new MacromanMidlet instance while the
        // record store carries over.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] { "--appclassloader", "system", "macroman.MacromanMidlet" });
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        MacromanMidlet midlet = (MacromanMidlet) MIDletBridge.getCurrentMIDlet();
        // The splash and the title are both TitleCanvas, so this returns once the splash shows;
        // the launch test finds state 0 right after start.
        waitFor(midlet, TitleCanvas.class);
        return midlet;
    }

    public static Displayable waitFor(MacromanMidlet midlet, Class screen) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s in all, and stops early once the current
        // screen is an instance of the wanted class.
        for (int i = 0; i < 100 && !screen.isInstance(Display.getDisplay(midlet).getCurrent()); i++) {
            Thread.sleep(50);
        }
        Displayable current = Display.getDisplay(midlet).getCurrent();
        // The check is repeated after the loop, so a timeout fails with both the expected class
        // and the screen that was showing.
        assertTrue(screen + " expected, not " + current, screen.isInstance(current));
        return current;
    }

    /**
     * Chooses the current screen's command with this label, as its soft key does.
     */
    public static void press(MacromanMidlet midlet, String label) {
        // Only commands on the current screen's UI are searched. The first one whose label matches
        // goes to the display's commandAction, the path a soft key takes.
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, display.getCurrent());
                return;
            }
        }
        fail("no command " + label);
    }

    /**
     * Title's Start Game through to the game screen, whose own timer is then stopped.
     */
    public static GameCanvas startGame(MacromanMidlet midlet) throws Exception {
        press(midlet, "Start Game");
        GameCanvas game = (GameCanvas) waitFor(midlet, GameCanvas.class);
        // Stopping the timer straight after the switch means only the test's own gameTask.run
        // calls drive update, with no background ticks racing them.
        MacromanMidlet.stopTimer();
        return game;
    }

    public static int storedScore() throws Exception {
        // Opening with false does not create the store, so this throws if it is missing. Record 1
        // is read as one DataInputStream int, four big-endian bytes.
        RecordStore rs = RecordStore.openRecordStore("HighScore", false);
        byte[] record = rs.getRecord(1);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record)).readInt();
    }

    /**
     * Whether any pixel in rows top to bottom - 1 is not white.
     */
    private static boolean inked(Image image, int top, int bottom) {
        int[] row = new int[image.getWidth()];
        for (int y = top; y < bottom; y++) {
            // Reads one pixel row at a time into row; the mask drops the alpha byte so only the
            // RGB value is compared with white.
            image.getRGB(row, 0, row.length, 0, y, row.length, 1);
            for (int x = 0; x < row.length; x++) {
                if ((row[x] & 0xffffff) != 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void launchShowsSplashThenTitleInTheLayoutForTheScreen() throws Exception {
        MacromanMidlet midlet = start();
        TitleCanvas title = (TitleCanvas) Display.getDisplay(midlet).getCurrent();
        int h = title.height;

        // Splash: the logo in the top third, nothing in the bottom third of the compact layout.
        assertEquals(0, title.state);
        // The default emulated screen is 176 px high, the compact layout; h / 6 is 29, a row
        // inside the top third where the logo colour is expected.
        assertEquals(176, h);
        int[] logo = new int[1];
        title.buffer.getRGB(logo, 0, 1, title.width / 2, h / 6, 1, 1);
        assertEquals(0x3060c0, logo[0] & 0xffffff);
        assertFalse(inked(title.buffer, 2 * h / 3, h));

        // After 1.3 s the title is expected in state 1, with the title line drawn in the bottom
        // third.
        Thread.sleep(1300);
        assertEquals(1, title.state);
        assertTrue("title line", inked(title.buffer, 2 * h / 3, h));

        // A screen over 200 px high: the web address in the last sixth, under the title line.
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle normal = display.getDisplayPaintable();
        // The 240 x 320 area applies only to this relaunch and is put back in finally, so a
        // failing start cannot leave later tests on the large screen.
        display.setDisplayPaintable(new Rectangle(0, 0, 240, 320));
        try {
            midlet = start();
        } finally {
            display.setDisplayPaintable(normal);
        }
        title = (TitleCanvas) Display.getDisplay(midlet).getCurrent();
        assertEquals(320, title.height);
        // 320 * 5 / 6 is 266, so rows 266 to 319 are checked.
        assertTrue("web address", inked(title.buffer, 320 * 5 / 6, 320));
    }

    @Test
    public void aboutShowsTheFormAndBackReturnsToTheTitle() throws Exception {
        MacromanMidlet midlet = start();
        Displayable title = Display.getDisplay(midlet).getCurrent();

        press(midlet, "About");
        Form about = (Form) waitFor(midlet, Form.class);
        assertEquals("About", about.getTitle());

        press(midlet, "Back");
        assertSame(title, waitFor(midlet, TitleCanvas.class));
    }

    @Test
    public void startGameClosesTheTitleAndRunsTheGameClock() throws Exception {
        MacromanMidlet midlet = start();
        TitleCanvas title = (TitleCanvas) Display.getDisplay(midlet).getCurrent();

        GameCanvas game = startGame(midlet);
        // The test takes a fadeX of at least half the width as the sign that the title's closing
        // fade ran before the game screen took over.
        assertTrue(title.fadeX >= title.width / 2);
        assertSame(game, midlet.game);

        int time = game.gameTime;
        midlet.gameTask.run();
        midlet.gameTask.run();
        // Each run adds tickMs to gameTime: two runs at 50 ms add 100.
        assertEquals(time + 2 * game.tickMs, game.gameTime);
        assertEquals(50, game.tickMs);
    }

    @Test
    public void highScoreIsCreatedReadAndWrittenBackOnQuit() throws Exception {
        try {
            // Deleting the store first makes the MIDlet create it, and the next assertions expect
            // a score of 0. The catch covers the first run, when there is no store yet.
            RecordStore.deleteRecordStore("HighScore");
        } catch (Exception e) {
            // none yet
        }
        MacromanMidlet midlet = start();
        assertEquals(0, midlet.highScore);
        assertEquals(0, storedScore());

        midlet.highScore = 1234;
        press(midlet, "Quit");
        assertEquals(1234, storedScore());
        // After Quit the current MIDlet is no longer a MacromanMidlet. The next start must read
        // 1234 back from the store.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MacromanMidlet);

        assertEquals(1234, start().highScore);
    }
}
