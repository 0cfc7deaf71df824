package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import macroman.MacromanMidlet;

/**
 * The game screen. GameTask calls update every tickMs in state 1. State 4 starts a blink (state 6)
 * after the player is caught or the level is cleared, and finishBlink ends it. Directions are 0 up,
 * 1 down, 2 left, 3 right, as in Enemy.
 */
public class GameCanvas extends Canvas implements CommandListener {

    /**
     * The level, a row a string: '#' wall, ' ' open, '.' dot, 'o' power pellet. Row 14 is the
     * tunnel, open at both ends.
     */
    public static final String[] MAZE = {
            "############################",
            "#............##............#",
            "#.##.#####.#.##.#.#####.##.#",
            "#o##.#####.#....#.#####.##o#",
            "#.....#....#.##.#....#.....#",
            "####.##.##.#.##.#.##.##.####",
            "#....#..##...##...##..#....#",
            "#.##.#.####.####.####.#.##.#",
            "#.##...#............#...##.#",
            "#.####.#.####..####.#.####.#",
            "#......#.#........#.#......#",
            "###.####.#.######.#.####.###",
            "###.#......######......#.###",
            "###.#.####.######.####.#.###",
            "......#..............#......",
            "###.#.####.######.####.#.###",
            "###.#......######......#.###",
            "###.####.#.######.#.####.###",
            "#......#.#........#.#......#",
            "#.####.#.####..####.#.####.#",
            "#.##...#..... ......#...##.#",
            "#.##.#.####.####.####.#.##.#",
            "#....#..##...##...##..#....#",
            "####.##.##.#.##.#.##.##.####",
            "#.....#....#.##.#....#.....#",
            "#o##.#####.#....#.#####.##o#",
            "#.##.#####.#.##.#.#####.##.#",
            "#............##............#",
            "#.##.#####.#.##.#.#####.##.#",
            "#............##............#",
            "############################" };

    /**
     * Steps along x and y for each direction.
     */
    public static final int[] DX = { 0, 0, -1, 1 };
    public static final int[] DY = { -1, 1, 0, 0 };

    public MacromanMidlet midlet;

    public byte state = 1;
    public int gameTime;
    public int tickMs = 50;

    public long lastBlinkMillis;
    public int blinkCount;
    public boolean playerVisible = true;

    public short tileWidth = 8;
    public short tileHeight = 8;
    public int mapColumns = MAZE[0].length();
    /**
     * The x of the last column, where an enemy that runs off the left edge comes back.
     */
    public short spawnX = (short) ((mapColumns - 1) * tileWidth);

    /**
     * Indexed [column][row]: 0 wall, 1 open, 2 dot, 3 power pellet.
     */
    public byte[][] map = new byte[mapColumns][MAZE.length];
    public int dotsLeft;

    public Random rand = new Random();

    public short[] playerPosition = new short[2];
    public byte playerDirection;
    public byte wantedDirection;

    public Enemy[] enemies = new Enemy[4];

    public int score;
    public int lives = 3;
    public int level = 1;

    public Graphics graphics;
    public int cameraX;
    public int cameraY;

    private Command quitCommand = new Command("Quit", Command.STOP, 1);

    public GameCanvas(MacromanMidlet midlet) {
        this.midlet = midlet;

        loadMap();

        try {
            // Enemy.load comes first: it sets Enemy.game, where the Enemy constructor reads the tile size.
            Enemy.load(this, level);

            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Enemy((short) 0, (short) 0, (byte) 3, "/images/s_bad" + i + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resetPositions();

        addCommand(quitCommand);
        setCommandListener(this);
    }

    /**
     * Fills the map from MAZE, with every dot and pellet back.
     */
    public void loadMap() {
        dotsLeft = 0;

        for (int column = 0; column < mapColumns; column++) {
            for (int row = 0; row < MAZE.length; row++) {
                map[column][row] = (byte) "# .o".indexOf(MAZE[row].charAt(column));

                if (map[column][row] > 1) {
                    dotsLeft++;
                }
            }
        }
    }

    /**
     * Chasing enemies move 1 px a tick on level 1 and 2 px from level 2 on.
     */
    public byte chaseSpeed() {
        return (byte) (level > 1 ? 2 : 1);
    }

    public void resetPositions() {
        // The player's start is the open tile at column 13, row 20, heading left.
        playerPosition[0] = (short) (13 * tileWidth);
        playerPosition[1] = (short) (20 * tileHeight);
        playerDirection = 2;
        wantedDirection = 2;

        for (int i = 0; i < enemies.length; i++) {
            enemies[i].reset();
            enemies[i].alignToGrid(chaseSpeed());
        }
    }

    /**
     * Off the map's sides is the tunnel, so it counts as open.
     */
    public boolean isOpen(int column, int row) {
        return column < 0 || column >= mapColumns || map[column][row] != 0;
    }

    public void update() {
        boolean moving = true;

        // The player eats and turns only on a tile boundary.
        if (playerPosition[0] % tileWidth == 0 && playerPosition[1] % tileHeight == 0) {
            int column = playerPosition[0] / tileWidth;
            int row = playerPosition[1] / tileHeight;

            if (map[column][row] == 2) {
                score += 10;
            } else if (map[column][row] == 3) {
                score += 50;

                // A power pellet frightens every enemy.
                for (int i = 0; i < enemies.length; i++) {
                    enemies[i].animState = 2;
                    enemies[i].lastTime = gameTime;
                    enemies[i].alignToGrid((byte) 1);
                }
            }

            if (map[column][row] > 1) {
                map[column][row] = 1;
                dotsLeft--;

                // The last dot clears the level: the blink, then finishBlink starts the next one.
                if (dotsLeft == 0) {
                    state = 4;
                    repaint();
                    return;
                }
            }

            if (isOpen(column + DX[wantedDirection], row + DY[wantedDirection])) {
                playerDirection = wantedDirection;
            }

            moving = isOpen(column + DX[playerDirection], row + DY[playerDirection]);
        }

        if (moving) {
            // 2 px a tick. Through the tunnel x wraps round the map's width.
            playerPosition[0] = (short) ((playerPosition[0] + DX[playerDirection] * 2 + mapColumns * tileWidth)
                    % (mapColumns * tileWidth));
            playerPosition[1] += DY[playerDirection] * 2;
        }

        for (int i = 0; i < enemies.length; i++) {
            Enemy enemy = enemies[i];

            if (enemy.animState != 0) {
                // Frightened for 3 s, then 1.5 s pale, then 1.5 s flashing every 250 ms, then
                // chasing again.
                long frightened = gameTime - enemy.lastTime;

                if (frightened >= 6000) {
                    enemy.animState = 0;
                    enemy.alignToGrid(chaseSpeed());
                } else if (frightened >= 4500) {
                    enemy.animState = 5;
                    enemy.variant = (byte) (frightened / 250 % 2);
                } else if (frightened >= 3000) {
                    enemy.animState = 4;
                }
            }

            // Frightened enemies move with no smarts.
            enemy.move(playerPosition[0], playerPosition[1], enemy.animState == 0);

            if (enemy.collidesWithPlayer()) {
                if (enemy.animState == 0) {
                    // Caught: the blink, then finishBlink takes a life.
                    state = 4;
                } else {
                    score += 200;
                    enemy.reset();
                    enemy.alignToGrid(chaseSpeed());
                }
            }
        }

        repaint();
    }

    public void nextBlink() {
        state = 6;
        playerVisible = !playerVisible;
        lastBlinkMillis = System.currentTimeMillis();
        repaint();
    }

    public void finishBlink() {
        blinkCount = 0;
        playerVisible = true;

        if (dotsLeft == 0) {
            // Level cleared: the next one, with the dots back.
            level++;

            try {
                Enemy.load(this, level);
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadMap();
        } else if (--lives == 0) {
            // Game over: back to the title.
            keepHighScore();
            MacromanMidlet.stopTimer();
            MacromanMidlet.restart();
            return;
        }

        resetPositions();
        state = 1;

        // A fresh timer, whose first tick after a second is the pause before play goes on.
        MacromanMidlet.startTimer(tickMs);
    }

    public void keepHighScore() {
        if (score > midlet.highScore) {
            midlet.highScore = score;
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Quit is the only command. The timer stops first, as no MacromanMidlet helper may run
        // after quit().
        keepHighScore();
        MacromanMidlet.stopTimer();
        MacromanMidlet.quit();
    }

    public void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
        case UP:
            wantedDirection = 0;
            break;
        case DOWN:
            wantedDirection = 1;
            break;
        case LEFT:
            wantedDirection = 2;
            break;
        case RIGHT:
            wantedDirection = 3;
            break;
        }
    }

    /**
     * The offset that keeps the player in the middle of a view without showing past the maze's
     * edges. A maze smaller than the view is centred.
     */
    public int camera(int view, int size, int position) {
        if (view >= size) {
            return (view - size) / 2;
        }

        return Math.min(0, Math.max(view - size, view / 2 - position));
    }

    public void paint(Graphics g) {
        graphics = g;

        // The status line takes the top of the screen and the maze the rest.
        int lineHeight = g.getFont().getHeight();

        cameraX = camera(getWidth(), mapColumns * tileWidth, playerPosition[0]);
        cameraY = lineHeight + camera(getHeight() - lineHeight, MAZE.length * tileHeight, playerPosition[1]);

        // The maze goes past the screen's edges; nothing may be drawn outside it.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());

        for (int column = 0; column < mapColumns; column++) {
            for (int row = 0; row < MAZE.length; row++) {
                int x = column * tileWidth + cameraX;
                int y = row * tileHeight + cameraY;

                if (map[column][row] == 0) {
                    g.setColor(0x2040c0);
                    g.fillRect(x, y, tileWidth, tileHeight);
                } else if (map[column][row] == 2) {
                    g.setColor(0xffffff);
                    g.fillRect(x + 3, y + 3, 2, 2);
                } else if (map[column][row] == 3) {
                    g.setColor(0xffffff);
                    g.fillArc(x + 1, y + 1, 6, 6, 0, 360);
                }
            }
        }

        if (playerVisible) {
            g.setColor(0xffff00);
            g.fillArc(playerPosition[0] + cameraX, playerPosition[1] + cameraY, tileWidth, tileHeight, 0, 360);
        }

        for (int i = 0; i < enemies.length; i++) {
            enemies[i].draw();
        }

        g.setColor(0);
        g.fillRect(0, 0, getWidth(), lineHeight);
        g.setColor(0xffffff);
        g.drawString("Score " + score + "  Hi " + midlet.highScore + "  Lives " + lives, 0, 0, Graphics.TOP
                | Graphics.LEFT);
    }
}
