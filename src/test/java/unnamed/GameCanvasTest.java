/*
 * Checks the game rules through the real MIDlet. Each test starts from the title's Start Game with
 * the timer stopped, so ticks come only from gameTask.run, and the test can set positions, map
 * cells and enemy fields between ticks. The helpers place the player on a tile, send game actions
 * as key codes, and run a catch through the blink to finishBlink. After each test the timer is
 * stopped again, but only while this MIDlet is still current, because the quit test ends it.
 */
package unnamed;

import static macroman.MacromanMidletTest.press;
import static macroman.MacromanMidletTest.start;
import static macroman.MacromanMidletTest.startGame;
import static macroman.MacromanMidletTest.storedScore;
import static macroman.MacromanMidletTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import macroman.MacromanMidlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game as the title's Start Game begins it, ticked through GameTask.run with its own timer
 * stopped.
 */
public class GameCanvasTest {

    /**
     * Set afresh for each test by startTheGame.
     */
    private MacromanMidlet midlet;
    private GameCanvas game;

    @Before
    public void startTheGame() throws Exception {
        midlet = start();
        game = startGame(midlet);
    }

    @After
    public void stopTheTimer() {
        // After a catch, finishBlink starts a new timer, so it is stopped here; after the quit
        // test another MIDlet, or none, is current.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            MacromanMidlet.stopTimer();
        }
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            midlet.gameTask.run();
        }
    }

    private void key(int gameAction) {
        // getKeyCode turns the game action into a device key, which keyPressed maps back through
        // getGameAction, as real input does.
        game.keyPressed(game.getKeyCode(gameAction));
    }

    private void placePlayer(int column, int row) {
        // Tiles are 8 px, so column 13 gives x 104. The player turns and eats only on such
        // multiples.
        game.playerPosition[0] = (short) (column * game.tileWidth);
        game.playerPosition[1] = (short) (row * game.tileHeight);
    }

    /**
     * Puts enemy 0 on the player and runs the blink through to finishBlink, as if 200 ms passed
     * between blinks.
     */
    private void caught() {
        // Enemy 0 sits on the player's exact pixel position and is still chasing, so the next tick
        // is expected to set state 4.
        game.enemies[0].position[0] = game.playerPosition[0];
        game.enemies[0].position[1] = game.playerPosition[1];
        tick(1);
        assertEquals(4, game.state);
        blink();
    }

    private void blink() {
        // The first tick in state 4 is expected to start the blink: state 6, player hidden.
        tick(1);
        assertEquals(6, game.state);
        assertFalse(game.playerVisible);
        for (int i = 0; i < 3; i++) {
            // Zeroing lastBlinkMillis makes the time since the last blink huge, so each of the
            // three ticks moves the blink on at once instead of after real time.
            game.lastBlinkMillis = 0;
            tick(1);
        }
    }

    private void assertAtStart() {
        assertEquals(13 * 8, game.playerPosition[0]);
        assertEquals(20 * 8, game.playerPosition[1]);
        for (int i = 0; i < 4; i++) {
            // 14 * 8 is 112, the tunnel row, where every enemy is expected after a reset.
            assertEquals(14 * 8, game.enemies[i].position[1]);
            assertEquals(0, game.enemies[i].animState);
        }
    }

    @Test
    public void playerTurnsAtOpenWaysEatsDotsAndStopsAtWalls() {
        // The start: column 13, row 20, heading left; below is a wall.
        key(Canvas.DOWN);
        // MAZE row 21, column 13 is a wall, so down is not taken. The player keeps heading left
        // and moves 2 px to x 102.
        tick(1);
        assertEquals(13 * 8 - 2, game.playerPosition[0]);
        assertEquals(20 * 8, game.playerPosition[1]);

        // Up is open only at the start column: back there, then up two dotted tiles to a wall.
        placePlayer(13, 20);
        key(Canvas.UP);
        int dots = game.dotsLeft;
        // At 2 px a tick one tile takes 4 ticks. Rows 19 and 18 each hold a dot, giving +20. Row
        // 17 above is a wall, so the player stops at y 144 and spends the remaining ticks there.
        tick(20);
        assertEquals(13 * 8, game.playerPosition[0]);
        assertEquals(18 * 8, game.playerPosition[1]);
        assertEquals(20, game.score);
        assertEquals(dots - 2, game.dotsLeft);
        assertEquals(1, game.map[13][19]);
    }

    @Test
    public void enemiesAndPlayerWrapThroughTheTunnel() {
        // The player passes the last column and comes back at x 0.
        placePlayer(27, 14);
        key(Canvas.RIGHT);
        // From x 216 four ticks give 218, 220, 222 and then 224, which the modulo over 28 * 8 =
        // 224 turns into 0. Column 28 counts as open because isOpen treats off-map columns as
        // tunnel.
        tick(4);
        assertEquals(0, game.playerPosition[0]);

        // An enemy runs off the left edge and comes back in the last column.
        placePlayer(1, 29);
        Enemy enemy = game.enemies[0];
        // The player is parked at (1, 29), well away from the tunnel. The loop records the lowest
        // x until the enemy's x goes above 8; it expects x 0 before the wrap to spawnX - 1, which
        // is 215.
        enemy.position[0] = 8;
        enemy.position[1] = 14 * 8;
        enemy.direction = 2;
        int lowest = 8;
        for (int i = 0; i < 20 && enemy.position[0] <= 8; i++) {
            tick(1);
            lowest = Math.min(lowest, enemy.position[0]);
        }
        assertEquals(0, lowest);
        assertEquals(game.spawnX - 1, enemy.position[0]);
        assertEquals(1, game.state);
    }

    @Test
    public void caughtBlinksTakesALifeAndSendsEveryoneBack() {
        placePlayer(1, 1);
        // Enemy 1 is placed at the far end of row 1; after the catch every enemy, this one
        // included, must be back at the start.
        game.enemies[1].position[0] = 26 * 8;
        game.enemies[1].position[1] = 1 * 8;
        // Kept so the test can show that finishBlink's startTimer call installed a different task.
        GameTask task = midlet.gameTask;
        caught();
        assertEquals(2, game.lives);
        assertEquals(1, game.state);
        assertTrue(game.playerVisible);
        assertAtStart();
        // A new timer and task for the one-second pause.
        assertNotSame(task, midlet.gameTask);
    }

    @Test
    public void lastLifeLostKeepsTheHighScoreAndShowsTheTitle() throws Exception {
        midlet.highScore = 500;
        game.score = 300;
        game.lives = 1;
        // With one life left, finishBlink takes lives to 0. keepHighScore leaves 500, since 300 is
        // lower; then the timer stops and the MIDlet restarts to the title.
        caught();
        assertEquals(0, game.lives);
        assertEquals(500, midlet.highScore);
        waitFor(midlet, TitleCanvas.class);

        // A new Start Game must build a fresh GameCanvas with 3 lives and score 0.
        GameCanvas next = startGame(midlet);
        assertNotSame(game, next);
        assertEquals(3, next.lives);
        assertEquals(0, next.score);
    }

    @Test
    public void quitFromTheGameSavesAHigherScore() throws Exception {
        midlet.highScore = 500;
        game.score = 900;
        // The quit handler runs keepHighScore first, raising highScore to 900, and the store then
        // holds 900.
        press(midlet, "Quit");
        assertEquals(900, storedScore());
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MacromanMidlet);
    }

    @Test
    public void powerPelletFrightensEveryEnemyThroughItsPhases() {
        // On level 2 chasing enemies move 2 px a tick.
        game.level = 2;
        game.resetPositions();
        // MAZE row 3, column 1 is 'o', so the first tick eats a pellet for 50 points.
        placePlayer(1, 3);
        tick(1);
        assertEquals(50, game.score);
        assertEquals(1, game.map[1][3]);
        int start = game.gameTime;
        for (int i = 0; i < 4; i++) {
            assertEquals(2, game.enemies[i].animState);
            assertEquals(1, game.enemies[i].speed);
            assertEquals(start, game.enemies[i].lastTime);
        }

        int[] times = { 2950, 3000, 4500, 4750, 6000 };
        int[] states = { 2, 4, 5, 5, 0 };
        int[] variants = { 0, 0, 0, 1, 1 };
        for (int t = 0; t < times.length; t++) {
            // Setting gameTime one tick short of each mark lets the single run put the frightened
            // time exactly on it. At 2950 the enemies are still in state 2. At 3000 they turn pale
            // (4). At 4500, 4500 / 250 = 18 gives variant 0, and at 4750, 19 gives variant 1. At
            // 6000 they chase again, and the variant stays 1.
            game.gameTime = start + times[t] - game.tickMs;
            tick(1);
            for (int i = 0; i < 4; i++) {
                assertEquals("at " + times[t], states[t], game.enemies[i].animState);
                assertEquals("at " + times[t], variants[t], game.enemies[i].variant);
            }
        }
        assertEquals(2, game.enemies[0].speed);
    }

    @Test
    public void touchingAFrightenedEnemyEatsIt() {
        // The first tick eats the pellet at (1, 3), which frightens every enemy. The player cannot
        // move on, because column 0 is a wall.
        placePlayer(1, 3);
        tick(1);
        Enemy enemy = game.enemies[2];
        // Enemy 2 is set one tile right of the player, heading left, so the next tick brings them
        // together: 50 + 200 = 250, and the enemy resets to the tunnel row, chasing.
        enemy.position[0] = (short) (2 * 8);
        enemy.position[1] = (short) (3 * 8);
        enemy.direction = 2;
        tick(1);
        assertEquals(250, game.score);
        assertEquals(1, game.state);
        assertEquals(14 * 8, enemy.position[1]);
        assertEquals(0, enemy.animState);
    }

    @Test
    public void clearingTheLevelBringsTheDotsBackAndFasterEnemies() {
        int dots = game.dotsLeft;
        for (int column = 0; column < game.mapColumns; column++) {
            for (int row = 0; row < game.map[column].length; row++) {
                // Min with 1 turns every dot and pellet into open floor and leaves walls at 0, so
                // only the dot placed below is left, matching dotsLeft = 1.
                game.map[column][row] = (byte) Math.min(game.map[column][row], 1);
            }
        }
        placePlayer(12, 20);
        game.map[12][20] = 2;
        game.dotsLeft = 1;
        // Eating the last dot takes dotsLeft to 0, and update returns early in state 4.
        tick(1);
        assertEquals(4, game.state);

        blink();
        assertEquals(2, game.level);
        // finishBlink's Enemy.load(this, level) call is checked through Enemy.levelIndex.
        assertEquals(2, Enemy.levelIndex);
        // loadMap recounts from MAZE, so dotsLeft is back to its count at the start, and (12, 20),
        // a '.' in MAZE, holds a dot again.
        assertEquals(dots, game.dotsLeft);
        assertEquals(2, game.map[12][20]);
        assertEquals(3, game.lives);
        assertEquals(1, game.state);
        assertAtStart();
        for (int i = 0; i < 4; i++) {
            assertEquals(2, game.enemies[i].speed);
        }
    }
}
