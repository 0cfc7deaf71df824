/*
 * Advances game.gameTime by tickMs on each run, so it counts ticks rather than wall time, then
 * acts on game.state.
 */
package unnamed;

import java.util.TimerTask;

public class GameTask extends TimerTask {
    public GameCanvas game;

    public GameTask(GameCanvas game) {
        this.game = game;
    }

    public void run() {
        game.gameTime += game.tickMs;

        switch (game.state) {
        case 1:
            game.update();
            break;

        case 4:
            game.state = 1;
            game.nextBlink();
            break;

        case 6:
            // Blink steps follow wall time, at most one per 200 ms; the third step calls
            // finishBlink instead of nextBlink.
            if (System.currentTimeMillis() - game.lastBlinkMillis >= 200L) {
                game.lastBlinkMillis = System.currentTimeMillis();

                game.blinkCount++;

                if (game.blinkCount < 3) {
                    game.nextBlink();
                } else {
                    game.finishBlink();
                }
            }
            break;
        }
    }
}
