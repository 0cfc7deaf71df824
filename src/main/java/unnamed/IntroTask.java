/*
 * Drives the title screen from a 50 ms timer, so elapsedMs adds 50 per run to track time on
 * screen. After 1000 ms it switches the splash (state 0) to the title (state 1). In state 2 it
 * advances the closing animation each run until fadeX reaches half the width, then cancels the
 * timer and starts the game.
 */
package unnamed;

import java.util.TimerTask;

public class IntroTask extends TimerTask {

    public TitleCanvas canvas;

    public int elapsedMs;
    public int extraCounter;
    public int extraValue;

    public IntroTask(TitleCanvas canvas) {
        this.canvas = canvas;
        this.elapsedMs = 0;
        this.extraCounter = 0;
        this.extraValue = 0;
    }

    public void run() {
        elapsedMs += 50;

        switch (canvas.state) {
        case 0:
            if (elapsedMs >= 1000) {
                canvas.state = 1;
                canvas.renderState();
            }
            break;
        case 2:
            if (canvas.fadeX >= canvas.width / 2) {
                // All done.

                canvas.timer.cancel();
                canvas.midlet.startGame();
            } else {
                canvas.renderState();
            }

            break;
        }

    }
}
