/*
 * Moves one chasing sprite over the tile map and draws it. move chooses a direction only when the
 * position sits on a tile boundary, then steps speed pixels; draw picks an image by animState.
 * Shared state lives in statics set by load: two alternate images, the level index and the
 * GameCanvas whose map, tile size, random source, player position and camera every instance reads.
 * load must run before any Enemy is constructed, since the constructor reads game's tile size.
 * Directions are 0 up, 1 down, 2 left, 3 right throughout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy {

    /**
     * Pixel coordinates, [0] x and [1] y, of the tile-sized box that the map logic and collision
     * test use; the sprite is drawn around it.
     */
    public short[] position;

    public byte direction;

    public Image sprite;
    public byte animState;
    /**
     * Pixels moved per move call; alignToGrid keeps the coordinate on the travel axis a multiple
     * of it.
     */
    public byte speed;

    /**
     * Read by draw in animState 5: 0 shows recoveringImage, any other value the enemy's own
     * sprite.
     */
    public byte variant;

    public long lastTime;

    public short spriteWidth;
    public short spriteHeight;
    /**
     * How far the sprite sticks out past one tile on each side, so draw centres a larger sprite on
     * its tile: a 12-pixel sprite on 8-pixel tiles gives (12 - 8) / 2 = 2.
     */
    public short overhangX;
    public short overhangY;

    public static Image recoveringImage;
    public static Image frightenedImage;
    public static int levelIndex;

    public static GameCanvas game;

    /**
     * Image errors are only printed; because the assignments follow the image loads, game and
     * levelIndex stay unset if an image fails.
     */
    public static void load(GameCanvas game, int level) throws Exception {
        try {
            recoveringImage = Image.createImage("/images/s_bad4.png");
            frightenedImage = Image.createImage("/images/s_bad5.png");
            Enemy.game = game;
            Enemy.levelIndex = level;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(ex.toString());
        }
    }

    public Enemy(short x, short y, byte direction, String resource) {
        position = new short[2];
        animState = 0;
        speed = 1;
        variant = 0;
        lastTime = 0;

        position[0] = x;
        position[1] = y;
        this.direction = direction;

        try {
            sprite = Image.createImage(resource);

            spriteWidth = (short) sprite.getWidth();
            spriteHeight = (short) sprite.getHeight();

            // Uses the static game, so load must already have run; if the image fails these stay 0
            // and sprite stays null.
            overhangX = (short) ((spriteWidth - game.tileWidth) / 2);
            overhangY = (short) ((spriteHeight - game.tileHeight) / 2);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(ex.toString());
        }
    }

    public void reset() {
        // Places the enemy on row 14 in a random column from 12 to 15, heading right at speed 1;
        // with 8-pixel tiles, column 13 gives x = 104 and y = 112.
        position[0] = (short) ((12 + (Math.abs(game.rand.nextInt()) % 4)) * game.tileWidth);
        position[1] = (short) (14 * game.tileHeight);
        direction = 3;
        animState = 0;
        speed = 1;
    }

    /**
     * Rounds the coordinate on the travel axis to a multiple of the new speed: down when moving up
     * or left, up when moving down or right, so the snap never pushes the enemy backwards. With
     * speed 4, y = 10 becomes 8 going up and 12 going down. Keeping the coordinate a multiple of
     * speed lets later steps land exactly on tile boundaries when the tile size is a multiple of
     * speed. The other axis is left as it is.
     */
    public void alignToGrid(byte speed) {
        // Snap the coordinate along the current direction to a multiple of the new speed.

        switch (direction) {
        case 0:
            // Up

            if (position[1] % speed != 0) {
                position[1] = (short) ((position[1] / speed) * speed);
            }

            break;
        case 1:
            // Down

            if (position[1] % speed != 0) {
                position[1] = (short) ((position[1] / speed + 1) * speed);
            }

            break;
        case 2:
            // Left

            if (position[0] % speed != 0) {
                position[0] = (short) ((position[0] / speed) * speed);
            }

            break;
        case 3:
            // Right

            if (position[0] % speed != 0) {
                position[0] = (short) ((position[0] / speed + 1) * speed);
            }

            break;
        }

        this.speed = speed;
    }

    /**
     * Each direction case returns early unless the position lies on a tile boundary along its
     * axis, so turns happen only at cell edges. At a boundary it finds the next cell ahead (x, y).
     * With smarts, about half the time it turns toward the target's side if that side is open. It
     * keeps going if the target lies ahead and the cell ahead is open. Otherwise it turns to the
     * side nearer the target, then the other side, and reverses only when both sides and the way
     * ahead are closed. The second switch then steps speed pixels.
     */
    public void move(short targetX, short targetY, boolean smarts) {
        // Non-zero map cells are open track.
        switch (direction) {
        case 0:
            // Up
            if (position[1] % game.tileHeight != 0) {
                break;
            }

            // x and y are bytes, so these indices assume fewer than 128 columns and rows.
            byte x = (byte) (position[0] / game.tileWidth);
            // Cell just above: at y = 80 with 8-pixel tiles and speed 1, (80 - 1) / 8 = 9, the row
            // above row 10.
            byte y = (byte) ((position[1] - speed) / game.tileHeight);

            int xDist = targetX - position[0];

            // Smarts.

            if (smarts) {
                if (Math.abs(game.rand.nextInt()) % 2 == 0) {
                    // Turn roughly towards the player if possible.

                    if (xDist > 0) {
                        // Right.

                        if (game.map[(position[0] + game.tileWidth - 1 + speed) / game.tileWidth][position[1]
                                / game.tileHeight] != 0) {
                            direction = 3;
                            break;
                        }
                    } else if (xDist < 0) {
                        // Left.

                        if (game.map[(position[0] - speed) / game.tileWidth][position[1] / game.tileHeight] != 0) {
                            direction = 2;
                            break;
                        }
                    }
                }
            }

            // Going straight on is only considered when the target is above; otherwise, or when
            // the way up is closed, the turn choice below runs even if the way ahead is open.
            if (targetY - position[1] < 0) {
                // Player is further up; keep going up while the way is open.

                if (game.map[x][y] != 0) {
                    break;
                }
            }

            // The right probe adds tileWidth - 1 + speed to reach the next column; the left probe
            // subtracts speed.
            int row = position[1] / game.tileHeight;

            // An xDist of 0 takes the left-preferring branch.
            if (xDist > 0) {
                // Prefer turning right.

                if (game.map[(position[0] + game.tileWidth - 1 + speed) / game.tileWidth][row] != 0) {
                    // Open to the right.

                    direction = 3;
                } else if (game.map[(position[0] - speed) / game.tileWidth][row] != 0) {
                    // Open to the left.

                    direction = 2;
                } else {
                    // With both sides closed but the way up open, direction stays 0 and the enemy
                    // keeps climbing.
                    if (game.map[x][y] == 0) {
                        // Dead end; turn back.
                        direction = 1;
                    }
                }
            } else {
                // Prefer turning left.

                if (game.map[(position[0] - speed) / game.tileWidth][row] != 0) {
                    // Open to the left.

                    direction = 2;
                } else if (game.map[(position[0] + game.tileWidth - 1 + speed) / game.tileWidth][row] != 0) {
                    // Open to the right.

                    direction = 3;
                } else {
                    if (game.map[x][y] == 0) {
                        // Dead end; turn back.
                        direction = 1;
                    }
                }
            }

            break;

        case 1:
            // Down

            if (position[1] % game.tileHeight != 0) {
                break;
            }

            x = (byte) (position[0] / game.tileWidth);
            // The tileHeight - 1 + speed term reaches into the next row: (80 + 7 + 1) / 8 = 11
            // from row 10.
            y = (byte) ((position[1] + game.tileHeight - 1 + speed) / game.tileHeight);

            xDist = targetX - position[0];

            // Smarts.

            if (smarts) {
                if (Math.abs(game.rand.nextInt()) % 2 == 0) {
                    // Turn roughly towards the player if possible.

                    if (xDist > 0) {
                        // Right.

                        if (game.map[(position[0] + game.tileWidth - 1 + speed) / game.tileWidth][position[1]
                                / game.tileHeight] != 0) {
                            direction = 3;
                            break;
                        }
                    } else if (xDist < 0) {
                        // Left.

                        if (game.map[(position[0] - speed) / game.tileWidth][position[1] / game.tileHeight] != 0) {
                            direction = 2;
                            break;
                        }
                    }
                }
            }

            if (targetY - position[1] > 0) {
                // Player is further down; keep going down while the way is open.

                if (game.map[x][y] != 0) {
                    break;
                }
            }

            row = position[1] / game.tileHeight;

            if (xDist > 0) {
                // Prefer turning right.

                if (game.map[(position[0] + game.tileWidth - 1 + speed) / game.tileWidth][row] != 0) {
                    // Open to the right.

                    direction = 3;
                } else if (game.map[(position[0] - speed) / game.tileWidth][row] != 0) {
                    // Open to the left.

                    direction = 2;
                } else {
                    if (game.map[x][y] == 0) {
                        // Dead end; turn back.
                        direction = 0;
                    }
                }
            } else {
                // Prefer turning left.

                if (game.map[(position[0] - speed) / game.tileWidth][row] != 0) {
                    // Open to the left.

                    direction = 2;
                } else if (game.map[(position[0] + game.tileWidth - 1 + speed) / game.tileWidth][row] != 0) {
                    // Open to the right.

                    direction = 3;
                } else {
                    if (game.map[x][y] == 0) {
                        // Dead end; turn back.
                        direction = 0;
                    }
                }
            }

            break;

        case 2:
            // Left

            if (position[0] % game.tileWidth != 0) {
                break;
            }

            // Wrap horizontally. Rounded down, so a step left of column 0 gives column -1.

            x = (byte) ((position[0] - speed + game.tileWidth) / game.tileWidth - 1);
            y = (byte) (position[1] / game.tileHeight);

            // Adding tileWidth before dividing keeps the numerator non-negative, since Java
            // division truncates toward zero: with 8-pixel tiles and speed 1, x = 0 gives 7 / 8 -
            // 1 = -1, while x = 8 gives 15 / 8 - 1 = 0.
            if (x < 0) {
                // The step at the end of move still applies, so the enemy ends at spawnX - speed.
                position[0] = game.spawnX;
                break;
            }

            // Horizontal travel mirrors the vertical cases with the axes swapped: the side probes
            // look at the rows above and below the current column.
            int yDist = targetY - position[1];

            // Smarts.

            if (smarts) {
                if (Math.abs(game.rand.nextInt()) % 2 == 0) {
                    // Turn roughly towards the player if possible.

                    if (yDist > 0) {
                        // Down.

                        if (game.map[position[0] / game.tileWidth][(position[1] + game.tileHeight - 1 + speed)
                                / game.tileHeight] != 0) {
                            direction = 1;
                            break;
                        }
                    } else if (yDist < 0) {
                        // Up.

                        if (game.map[position[0] / game.tileWidth][(position[1] - speed) / game.tileHeight] != 0) {
                            direction = 0;
                            break;
                        }
                    }
                }
            }

            if (targetX - position[0] < 0) {
                // Player is further left; keep going left while the way is open.

                if (game.map[x][y] != 0) {
                    break;
                }
            }

            // A yDist of 0 takes the up-preferring branch.
            if (yDist > 0) {
                // Prefer turning down.

                if (game.map[position[0] / game.tileWidth][(position[1] + game.tileHeight - 1 + speed)
                        / game.tileHeight] != 0) {
                    // Open below.

                    direction = 1;
                } else if (game.map[position[0] / game.tileWidth][(position[1] - speed) / game.tileHeight] != 0) {
                    // Open above.

                    direction = 0;
                } else {
                    if (game.map[x][y] == 0) {
                        // Dead end; turn back.
                        direction = 3;
                    }
                }
            } else {
                // Prefer turning up.

                if (game.map[position[0] / game.tileWidth][(position[1] - speed) / game.tileHeight] != 0) {
                    // Open above.

                    direction = 0;
                } else if (game.map[position[0] / game.tileWidth][(position[1] + game.tileHeight - 1 + speed)
                        / game.tileHeight] != 0) {
                    // Open below.

                    direction = 1;
                } else {
                    if (game.map[x][y] == 0) {
                        // Dead end; turn back.
                        direction = 3;
                    }
                }
            }

            break;
        case 3:
            // Right

            if (position[0] % game.tileWidth != 0) {
                break;
            }

            // Wrap horizontally.

            x = (byte) ((position[0] + game.tileWidth - 1 + speed) / game.tileWidth);
            y = (byte) (position[1] / game.tileHeight);

            // With 28 columns, 8-pixel tiles and speed 1, x = 216 gives (216 + 7 + 1) / 8 = 28,
            // off the map, so x becomes 0 and the final step moves it to speed.
            if (x >= game.mapColumns) {
                position[0] = 0;
                break;
            }

            yDist = targetY - position[1];

            // Smarts.

            if (smarts) {
                if (Math.abs(game.rand.nextInt()) % 2 == 0) {
                    // Turn roughly towards the player if possible.

                    if (yDist > 0) {
                        // Down.

                        if (game.map[position[0] / game.tileWidth][(position[1] + game.tileHeight - 1 + speed)
                                / game.tileHeight] != 0) {
                            direction = 1;
                            break;
                        }
                    } else if (yDist < 0) {
                        // Up.

                        if (game.map[position[0] / game.tileWidth][(position[1] - speed) / game.tileHeight] != 0) {
                            direction = 0;
                            break;
                        }
                    }
                }
            }

            if (targetX - position[0] > 0) {
                // Player is further right; keep going right while the way is open.

                if (game.map[x][y] != 0) {
                    break;
                }
            }

            if (yDist > 0) {
                // Prefer turning down.

                if (game.map[position[0] / game.tileWidth][(position[1] + game.tileHeight - 1 + speed)
                        / game.tileHeight] != 0) {
                    // Open below.

                    direction = 1;
                } else if (game.map[position[0] / game.tileWidth][(position[1] - speed) / game.tileHeight] != 0) {
                    // Open above.

                    direction = 0;
                } else {
                    if (game.map[x][y] == 0) {
                        // Dead end; turn back.
                        direction = 2;
                    }
                }
            } else {
                // Prefer turning up.

                if (game.map[position[0] / game.tileWidth][(position[1] - speed) / game.tileHeight] != 0) {
                    // Open above.

                    direction = 0;
                } else if (game.map[position[0] / game.tileWidth][(position[1] + game.tileHeight - 1 + speed)
                        / game.tileHeight] != 0) {
                    // Open below.

                    direction = 1;
                } else {
                    if (game.map[x][y] == 0) {
                        // Dead end; turn back.
                        direction = 2;
                    }
                }
            }

            break;
        }

        // Move ahead.

        switch (direction) {
        case 0:
            // Up

            position[1] -= speed;
            break;

        case 1:
            // Down

            position[1] += speed;
            break;

        case 2:
            // Left

            position[0] -= speed;
            break;

        case 3:
            // Right

            position[0] += speed;
            break;
        }

    }

    /**
     * Treats both as tile-sized boxes with inclusive edges, so boxes that only touch count: enemy
     * x = 0 and player x = 8 on 8-pixel tiles give 0 <= 16 and 8 >= 8, a hit when the rows also
     * overlap.
     */
    public boolean collidesWithPlayer() {
        if (position[1] <= game.playerPosition[1] + game.tileHeight
                && (position[1] + game.tileHeight >= game.playerPosition[1])) {
            if (position[0] <= game.playerPosition[0] + game.tileWidth
                    && (position[0] + game.tileWidth >= game.playerPosition[0])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Screen position is map position plus the camera offset minus the overhang; animState 2 draws
     * frightenedImage, 4 recoveringImage, 5 chooses by variant, and any other state the own
     * sprite.
     */
    public void draw() {
        switch (animState) {
        case 2:
            game.graphics.drawImage(frightenedImage, position[0] + game.cameraX - overhangX, position[1] + game.cameraY
                    - overhangY, Graphics.TOP | Graphics.LEFT);
            break;
        case 4:
            game.graphics.drawImage(recoveringImage, position[0] + game.cameraX - overhangX, position[1] + game.cameraY
                    - overhangY, Graphics.TOP | Graphics.LEFT);
            break;
        case 5:
            if (variant == 0) {
                game.graphics.drawImage(recoveringImage, position[0] + game.cameraX - overhangX, position[1]
                        + game.cameraY - overhangY, Graphics.TOP | Graphics.LEFT);
            } else {
                game.graphics.drawImage(sprite, position[0] + game.cameraX - overhangX, position[1] + game.cameraY
                        - overhangY, Graphics.TOP | Graphics.LEFT);
            }
            break;
        default:
            game.graphics.drawImage(sprite, position[0] + game.cameraX - overhangX, position[1] + game.cameraY
                    - overhangY, Graphics.TOP | Graphics.LEFT);
            break;
        }

    }
}
