/*
 * Keeps one high score in record 1 of the "HighScore" record store: the constructor restores it
 * and destroyApp writes it back. startApp shows the title canvas, and startGame builds the
 * GameCanvas and has a Timer drive a GameTask. The static instance lets other classes call quit,
 * restart and the timer helpers, so those need a constructed MIDlet, and the timer helpers also
 * need startGame to have run.
 */
package macroman;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;
import unnamed.GameTask;
import unnamed.LoadingCanvas;
import unnamed.TitleCanvas;

/**
 * The MacromanMidlet is the application's root.
 * It handles loading and saving high score records, and various application state issues.
 */
public class MacromanMidlet extends MIDlet {

    /**
     * Set by the constructor and cleared by quit; all four static helpers go through it.
     */
    private static MacromanMidlet instance;

    /**
     * Held in the record as a 4-byte int written by DataOutputStream; stays 0 when nothing could
     * be read.
     */
    public int highScore;

    public GameCanvas game;
    public GameTask gameTask;
    public Timer timer;

    public MacromanMidlet() {
        instance = this;

        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("HighScore", true);

            ByteArrayInputStream bis = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bis);

            highScore = dis.readInt();

            rs.closeRecordStore();
        } catch (InvalidRecordIDException e) {
            // missing record

            try {
                // A new store has no record 1, so a zero score is added; as the first record added
                // it gets ID 1, which destroyApp later overwrites with setRecord.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);

                dos.writeInt(0);
                rs.addRecord(bos.toByteArray(), 0, bos.size());

                rs.closeRecordStore();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(new TitleCanvas(this));

    }

    public void destroyApp(boolean force) {
        try {
            RecordStore rs = RecordStore.openRecordStore("HighScore", true);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeInt(highScore);
            rs.setRecord(1, bos.toByteArray(), 0, bos.size());

            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    public static void quit() {
        // Saved by hand first, because after notifyDestroyed the platform does not call destroyApp
        // itself.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public static void restart() {
        instance.startApp();
    }

    public static void stopTimer() {
        instance.timer.cancel();
    }

    public static void startTimer(int tickStep) {
        // A TimerTask cannot be scheduled twice and a cancelled Timer takes no new tasks, so both
        // are replaced before rescheduling.
        instance.timer.cancel();
        instance.timer = new Timer();
        instance.gameTask = new GameTask(instance.game);
        instance.timer.schedule(instance.gameTask, 1000, tickStep);
    }

    public void startGame() {
        // Show the loading screen while the game canvas is created.
        Display.getDisplay(this).setCurrent(new LoadingCanvas());

        game = new GameCanvas(this);
        gameTask = new GameTask(game);

        timer = new Timer();
        // Same timing as startTimer: a 1000 ms wait, then a tickMs period.
        timer.schedule(gameTask, 1000, game.tickMs);

        Display.getDisplay(this).setCurrent(game);
    }
}
