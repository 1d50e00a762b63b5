/*
 * Drives a whole game through the Phone helpers and then edits LevelScreen's fields directly,
 * moving the player, enemies and pickups or setting health, so that a handful of frames reaches a
 * chosen outcome. play and walkIntoExit give the tests a running level and a finished one. The
 * tests check level ends, death, pause and restart, shots and pickups, and the layout of every
 * map. The asserted menu modes and states are the numbers that RedFaction and MenuScreen use.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {
    static final int TILE = LevelScreen.TILE;

    /**
     * Main menu, New game, the given difficulty, then the level 1 briefing's select starts play.
     */
    static RedFaction play(int difficulty) throws Exception {
        // Each step asserts the mode it lands on: 9 after New game and 14 after the difficulty. A
        // broken step then fails at its own line and not later in play.
        RedFaction game = Phone.mainMenu(0);
        Phone.choose(game, 0);
        assertEquals(9, game.menu.mode);
        Phone.choose(game, difficulty);
        assertEquals(14, game.menu.mode);
        Phone.press(game, Phone.SELECT);
        assertEquals(3, game.state);
        assertTrue(game.gameInProgress);
        return game;
    }

    /**
     * Puts the player on a free tile beside the exit and walks it in.
     */
    static void walkIntoExit(RedFaction game) {
        LevelScreen level = game.level;
        // Each row holds the column offset, the row offset and the key that walks from that side
        // toward the exit. The tile left of the exit (-1, 0), for example, needs RIGHT.
        int[][] sides = new int[][]{{-1, 0, Phone.RIGHT}, {1, 0, Phone.LEFT}, {0, -1, Phone.DOWN}, {0, 1, Phone.UP}};
        for (int i = 0; i < sides.length; ++i) {
            int col = level.exitX / TILE + sides[i][0];
            int row = level.exitY / TILE + sides[i][1];
            // Uses the same row * mapWidth + col layout as LevelScreen.walls. A side whose tile is
            // wall is skipped.
            if (!level.walls[row * level.mapWidth + col]) {
                // Adding 2 centres the 12-px player in its 16-px tile, (16 - 12) / 2, as loadLevel
                // places it.
                level.playerX = col * TILE + 2;
                level.playerY = row * TILE + 2;
                game.canvas.keyPressed(sides[i][2]);
                // From the tile left of the exit the player starts at exitX - 14 and overlaps the
                // exit once playerX > exitX - 12, which takes two frames at 2 px a frame. The loop
                // stops as soon as finishLevel moves the game out of state 3.
                for (int f = 0; f < 30 && game.state == 3; ++f) {
                    Phone.frames(game, 1);
                }
                game.canvas.keyReleased(sides[i][2]);
                return;
            }
        }
        // Reached only when all four neighbours of the exit are walls.
        fail("no way into the exit");
    }

    @Test
    public void aLevelPlayedToItsExitShowsItsFiguresThenTheNextBriefing() throws Exception {
        RedFaction game = play(0);
        LevelScreen level = game.level;
        // Pickup 0 moved onto the player, so the next frame takes it and collected becomes 1.
        level.pickupX[0] = level.playerX;
        level.pickupY[0] = level.playerY;
        Phone.frames(game, 1);
        walkIntoExit(game);
        // The totals start at zero, so after one level each total equals that level's figure.
        assertEquals(2, game.state);
        assertEquals(16, game.menu.mode);
        assertEquals(1, level.endState);
        // finishLevel has already moved levelIndex on to the second map.
        assertEquals(1, level.levelIndex);
        assertEquals(1, level.collected);
        assertEquals(1, level.totalCollected);
        assertEquals(level.collectibleCount, level.totalCollectibles);
        assertEquals(level.enemyCount, level.totalEnemies);
        assertEquals(level.levelTime, level.totalTime);
        Phone.frames(game, Phone.SLIDE);
        Phone.press(game, Phone.SELECT);
        assertEquals(14, game.menu.mode);
        Phone.frames(game, Phone.SLIDE);
        Phone.press(game, Phone.SELECT);
        assertEquals(3, game.state);
        // loadLevel has reset the per-level counters. The second map has five 'E' tiles.
        assertEquals(0, level.collected);
        assertEquals(5, level.enemyCount);
    }

    @Test
    public void theEighthLevelEndsWithTheTotalsAndTheEnding() throws Exception {
        RedFaction game = Phone.mainMenu(0);
        Phone.choose(game, 0);
        Phone.choose(game, 1);
        // Set before the briefing's select, so play starts on the eighth level. finishLevel then
        // takes the else branch and sets endState 2.
        game.level.levelIndex = 7;
        Phone.press(game, Phone.SELECT);
        walkIntoExit(game);
        assertEquals(16, game.menu.mode);
        assertEquals(2, game.level.endState);
        assertEquals(7, game.level.levelIndex);
        assertFalse(game.gameInProgress);
        // The totals page divides by totalCollectibles when it draws the score.
        assertTrue(game.level.totalCollectibles > 0);
        // Pages that follow the level page on each select, ending at the main menu (1).
        int[] modes = new int[]{17, 13, 1};
        for (int i = 0; i < modes.length; ++i) {
            Phone.frames(game, Phone.SLIDE);
            Phone.press(game, Phone.SELECT);
            assertEquals(modes[i], game.menu.mode);
        }
    }

    @Test
    public void touchesHurtByDifficultyAndDeathEndsTheGame() throws Exception {
        // Hard difficulty: DAMAGE[2] is 20, so one touch takes health from 100 to 80.
        RedFaction game = play(2);
        LevelScreen level = game.level;
        level.enemyX[0] = level.playerX;
        level.enemyY[0] = level.playerY;
        Phone.frames(game, 1);
        assertEquals(LevelScreen.MAX_HEALTH - LevelScreen.DAMAGE[2], level.health);
        // No second hit until the hurt frames have run out.
        Phone.frames(game, LevelScreen.HURT_FRAMES - 1);
        assertEquals(LevelScreen.MAX_HEALTH - LevelScreen.DAMAGE[2], level.health);
        // On the next frame hurtTimer reaches 0 and the enemy hits for 20, so health goes from 1
        // to -19. Any health at or below 0 ends the game in mode 15.
        level.health = 1;
        Phone.frames(game, 1);
        assertEquals(2, game.state);
        assertEquals(15, game.menu.mode);
        assertFalse(game.gameInProgress);
        // The game-over page leads back to the main menu by itself after its slide and 30 more
        // frames.
        Phone.frames(game, Phone.SLIDE + 30);
        assertEquals(1, game.menu.mode);
    }

    @Test
    public void pauseContinueRestartOptionsAndQuit() throws Exception {
        RedFaction game = play(0);
        LevelScreen level = game.level;
        int startX = level.playerX;
        Phone.press(game, Phone.SOFT_LEFT);
        assertEquals(2, game.state);
        assertEquals(7, game.menu.mode);
        Phone.frames(game, Phone.SLIDE);
        // Half a second spent in the pause menu must go into pausedTime. levelTime = now -
        // levelStart - pausedTime therefore stays under 400 ms.
        Thread.sleep(500);
        Phone.choose(game, 0);
        assertEquals(3, game.state);
        assertTrue(level.pausedTime >= 500);
        assertTrue("level time " + level.levelTime, level.levelTime < 400);
        // Restart puts the player back at the start with full health.
        game.canvas.keyPressed(Phone.RIGHT);
        // Ten frames to the right move the player up to 20 px. Health is lowered so the restart
        // can be seen to refill it.
        Phone.frames(game, 10);
        game.canvas.keyReleased(Phone.RIGHT);
        level.health = 50;
        assertTrue(level.playerX > startX);
        // The platform's pause opens the same pause menu (mode 7) as the soft key.
        game.pauseApp();
        assertEquals(7, game.menu.mode);
        Phone.frames(game, Phone.SLIDE);
        Phone.choose(game, 1);
        assertEquals(3, game.state);
        assertEquals(startX, level.playerX);
        assertEquals(LevelScreen.MAX_HEALTH, level.health);
        // loadLevel clears pausedTime along with the position and health.
        assertEquals(0L, level.pausedTime);
        // Options from the pause menu go back to it.
        Phone.press(game, Phone.SOFT_RIGHT);
        Phone.frames(game, Phone.SLIDE);
        Phone.choose(game, 2);
        assertEquals(2, game.menu.mode);
        Phone.press(game, Phone.SOFT_RIGHT);
        Phone.frames(game, Phone.SLIDE);
        assertEquals(7, game.menu.mode);
        // Quit asks first: No returns to the pause menu, Yes ends the game.
        Phone.choose(game, 2);
        assertEquals(12, game.menu.mode);
        Phone.choose(game, 0);
        assertEquals(7, game.menu.mode);
        Phone.choose(game, 1);
        assertEquals(12, game.menu.mode);
        Phone.choose(game, 1);
        assertEquals(1, game.menu.mode);
        assertFalse(game.gameInProgress);
    }

    @Test
    public void wallsBlockShotsKillAndPickupsCount() throws Exception {
        RedFaction game = play(0);
        LevelScreen level = game.level;
        // Map 1 starts the player in its top-left corner, by the outer walls.
        game.canvas.keyPressed(Phone.LEFT);
        game.canvas.keyPressed(Phone.UP);
        Phone.frames(game, 10);
        game.canvas.keyReleased(Phone.LEFT);
        game.canvas.keyReleased(Phone.UP);
        assertEquals(TILE, level.playerX);
        assertEquals(TILE, level.playerY);
        // Digit 6 faces right; an enemy on the same row falls to one shot.
        Phone.press(game, javax.microedition.lcdui.Canvas.KEY_NUM6);
        // The enemy is 64 px to the right and inside CHASE_RANGE, so it closes at 1 px a frame
        // while the shot flies at 5. The gap shrinks by 6 px a frame and they meet within the ten
        // frames.
        level.enemyX[0] = level.playerX + 4 * TILE;
        level.enemyY[0] = level.playerY;
        Phone.press(game, Phone.SELECT);
        Phone.frames(game, 10);
        assertFalse(level.enemyAlive[0]);
        assertEquals(1, level.kills);
        int p = 0;
        // Finds the first health pickup ('H'). Map 1 must hold one.
        while (!level.pickupHealth[p]) {
            ++p;
        }
        level.health = 50;
        level.pickupX[p] = level.playerX;
        level.pickupY[p] = level.playerY;
        Phone.frames(game, 1);
        assertTrue(level.pickupTaken[p]);
        assertEquals(1, level.collected);
        // 50 + 40 = 90 stays under MAX_HEALTH, so the Math.min cap in takePickups does not apply.
        assertEquals(50 + LevelScreen.HEALTH_BONUS, level.health);
    }

    @Test
    public void everyMapHasAStartAnExitAnEnemyAndAPickup() throws Exception {
        RedFaction game = Phone.start();
        LevelScreen level = game.level;
        // The eight maps that finishLevel's levelIndex < 7 check allows.
        for (int i = 0; i < 8; ++i) {
            level.levelIndex = i;
            level.loadLevel();
            assertTrue(level.enemyCount > 0);
            assertTrue(level.collectibleCount > 0);
            assertFalse(level.blocked(level.playerX, level.playerY, LevelScreen.PLAYER_SIZE));
            assertFalse(level.blocked(level.exitX, level.exitY, TILE));
            // An exit at 0, 0 is taken as one the map did not set.
            assertTrue(level.exitX != 0 || level.exitY != 0);
        }
    }
}
