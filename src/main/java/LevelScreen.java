import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level being played: a tile map read from /mapN.txt with the player, enemies, pickups, shots
 * and the exit. update runs one frame of play; draw shows the map around the player and the HUD.
 * The menus read the figures kept here for the result pages.
 */
public class LevelScreen {
    // Sprites are smaller than a tile so they fit through one-tile corridors.
    static final int TILE = 16;
    static final int PLAYER_SIZE = 12;
    static final int ENEMY_SIZE = 12;
    static final int PICKUP_SIZE = 10;
    static final int SHOT_SIZE = 4;
    static final int PLAYER_SPEED = 2;
    static final int ENEMY_SPEED = 1;
    static final int SHOT_SPEED = 5;
    static final int MAX_SHOTS = 4;
    static final int MAX_HEALTH = 100;
    static final int HEALTH_BONUS = 40;
    // Enemies notice the player within this many pixels on both axes.
    static final int CHASE_RANGE = 80;
    // Frames the player cannot be hurt again after a hit, so one touch is not a hit every frame.
    static final int HURT_FRAMES = 15;
    static final int RESTART_FRAMES = 8;
    // Contact damage by difficulty (game.settings[1]): easy, normal, hard.
    static final int[] DAMAGE = new int[]{5, 10, 20};
    // Direction index as GameCanvas.keyMap gives it: 0 up, then clockwise to 7 up-left.
    static final int[] DIR_X = new int[]{0, 1, 1, 1, 0, -1, -1, -1};
    static final int[] DIR_Y = new int[]{-1, -1, 0, 1, 1, 1, 0, -1};
    // Keys that fire: select and digit 5; keys that pause: both soft keys.
    static final int FIRE_KEYS = 2048 | 4096 << 5;
    static final int PAUSE_KEYS = 512 | 1024;
    // Indices into game.images; each is one that the MIDlet loads in its tile pass.
    static final int IMG_PLAYER = 11;
    static final int IMG_ENEMY = 12;
    static final int IMG_HEALTH = 15;
    static final int IMG_ITEM = 17;
    static final int IMG_SHOT = 24;
    static final int IMG_EXIT = 28;

    RedFaction game;
    Graphics graphics;
    String[] pendingSound;
    Image tiles;
    int levelIndex;
    boolean resumed;
    long pauseStart;
    long pausedTime;
    boolean restartRequested;
    int restartStep;
    int endState;
    long levelStart;
    long levelTime;
    int enemyCount;
    int kills;
    int collected;
    int collectibleCount;
    long totalTime;
    int totalEnemies;
    int totalKills;
    int totalCollected;
    int totalCollectibles;
    int mapWidth;
    int mapHeight;
    boolean[] walls;
    int exitX;
    int exitY;
    int playerX;
    int playerY;
    int facing;
    int health;
    int hurtTimer;
    int[] enemyX;
    int[] enemyY;
    boolean[] enemyAlive;
    int[] pickupX;
    int[] pickupY;
    boolean[] pickupHealth;
    boolean[] pickupTaken;
    int[] shotX;
    int[] shotY;
    // -1 marks a free shot slot.
    int[] shotDir;

    LevelScreen(RedFaction game) {
        this.game = game;
    }

    void loadTiles(String name) {
        try {
            this.tiles = Image.createImage(name);
        } catch (Exception e) {
            System.out.println("Can't load " + name);
        }
    }

    void newGame() {
        this.totalTime = 0L;
        this.totalEnemies = 0;
        this.totalKills = 0;
        this.totalCollected = 0;
        this.totalCollectibles = 0;
    }

    /**
     * Reads map levelIndex + 1: '#' wall, 'P' player start, 'X' exit, 'E' enemy, 'H' health pickup,
     * 'I' item pickup; anything else is floor. Rows may differ in length; missing tiles are floor.
     */
    void loadLevel() {
        String[] rows = this.readMap("/map" + (this.levelIndex + 1) + ".txt");
        int width = 0;
        int enemies = 0;
        int pickups = 0;
        for (int row = 0; row < rows.length; ++row) {
            width = Math.max(width, rows[row].length());
            enemies += this.count(rows[row], 'E');
            pickups += this.count(rows[row], 'H') + this.count(rows[row], 'I');
        }
        this.mapWidth = width;
        this.mapHeight = rows.length;
        this.walls = new boolean[width * rows.length];
        this.enemyX = new int[enemies];
        this.enemyY = new int[enemies];
        this.enemyAlive = new boolean[enemies];
        this.pickupX = new int[pickups];
        this.pickupY = new int[pickups];
        this.pickupHealth = new boolean[pickups];
        this.pickupTaken = new boolean[pickups];
        this.enemyCount = 0;
        this.collectibleCount = 0;
        for (int row = 0; row < rows.length; ++row) {
            for (int col = 0; col < rows[row].length(); ++col) {
                char c = rows[row].charAt(col);
                int x = col * TILE;
                int y = row * TILE;
                switch (c) {
                    case '#':
                        this.walls[row * width + col] = true;
                        break;
                    case 'P':
                        this.playerX = x + (TILE - PLAYER_SIZE) / 2;
                        this.playerY = y + (TILE - PLAYER_SIZE) / 2;
                        break;
                    case 'X':
                        this.exitX = x;
                        this.exitY = y;
                        break;
                    case 'E':
                        this.enemyX[this.enemyCount] = x + (TILE - ENEMY_SIZE) / 2;
                        this.enemyY[this.enemyCount] = y + (TILE - ENEMY_SIZE) / 2;
                        this.enemyAlive[this.enemyCount] = true;
                        ++this.enemyCount;
                        break;
                    case 'H':
                    case 'I':
                        this.pickupX[this.collectibleCount] = x + (TILE - PICKUP_SIZE) / 2;
                        this.pickupY[this.collectibleCount] = y + (TILE - PICKUP_SIZE) / 2;
                        this.pickupHealth[this.collectibleCount] = c == 'H';
                        ++this.collectibleCount;
                        break;
                }
            }
        }
        this.shotX = new int[MAX_SHOTS];
        this.shotY = new int[MAX_SHOTS];
        this.shotDir = new int[MAX_SHOTS];
        for (int i = 0; i < MAX_SHOTS; ++i) {
            this.shotDir[i] = -1;
        }
        this.facing = 0;
        this.health = MAX_HEALTH;
        this.hurtTimer = 0;
        this.kills = 0;
        this.collected = 0;
        this.endState = 0;
        this.pausedTime = 0L;
        this.levelTime = 0L;
        this.levelStart = System.currentTimeMillis();
    }

    int count(String row, char c) {
        int n = 0;
        for (int i = row.indexOf(c); i != -1; i = row.indexOf(c, i + 1)) {
            ++n;
        }
        return n;
    }

    /**
     * Returns the map's rows, line ends ('\n' or "\r\n") left out.
     */
    String[] readMap(String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = this.getClass().getResourceAsStream(name);
            for (int b = in.read(); b != -1; b = in.read()) {
                if (b != '\r') {
                    bytes.write(b);
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("Can't load " + name);
        }
        String text = new String(bytes.toByteArray());
        Vector rows = new Vector();
        for (int start = 0; start < text.length(); ) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            rows.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[rows.size()];
        rows.copyInto(result);
        return result;
    }

    void update() {
        if (this.restartRequested) {
            // The closing bars of the restart run for a few frames before the map is read again.
            ++this.restartStep;
            if (this.restartStep >= RESTART_FRAMES) {
                this.restartRequested = false;
                this.loadLevel();
            }
            return;
        }
        if (this.resumed) {
            // The first frame back from the pause menu reads no keys, so the key that closed the
            // menu is not also taken as play.
            this.resumed = false;
            return;
        }
        if ((this.game.keysPressed & PAUSE_KEYS) != 0) {
            this.game.pauseGame();
            return;
        }
        this.movePlayer();
        if ((this.game.keysPressed & FIRE_KEYS) != 0) {
            this.fire();
        }
        this.moveShots();
        this.moveEnemies();
        this.takePickups();
        this.levelTime = System.currentTimeMillis() - this.levelStart - this.pausedTime;
        if (this.health <= 0) {
            this.game.sound.play(0);
            this.game.menu.setMode(15, 0);
            this.game.state = 2;
            this.game.gameInProgress = false;
        } else if (this.overlaps(this.playerX, this.playerY, PLAYER_SIZE, this.exitX, this.exitY, TILE)) {
            this.finishLevel();
        }
    }

    void movePlayer() {
        int keys = this.game.lastKeys;
        int dx = ((keys & 2) != 0 ? 1 : 0) - ((keys & 1) != 0 ? 1 : 0);
        int dy = ((keys & 8) != 0 ? 1 : 0) - ((keys & 4) != 0 ? 1 : 0);
        if (dx == 0 && dy == 0 && this.game.lastKeyIndex >= 0) {
            dx = DIR_X[this.game.lastKeyIndex];
            dy = DIR_Y[this.game.lastKeyIndex];
        }
        if (dx == 0 && dy == 0) {
            return;
        }
        for (int i = 0; i < 8; ++i) {
            if (DIR_X[i] == dx && DIR_Y[i] == dy) {
                this.facing = i;
            }
        }
        // Each axis moves on its own, so the player slides along a wall instead of stopping.
        if (!this.blocked(this.playerX + dx * PLAYER_SPEED, this.playerY, PLAYER_SIZE)) {
            this.playerX += dx * PLAYER_SPEED;
        }
        if (!this.blocked(this.playerX, this.playerY + dy * PLAYER_SPEED, PLAYER_SIZE)) {
            this.playerY += dy * PLAYER_SPEED;
        }
    }

    void fire() {
        for (int i = 0; i < MAX_SHOTS; ++i) {
            if (this.shotDir[i] == -1) {
                this.shotDir[i] = this.facing;
                this.shotX[i] = this.playerX + (PLAYER_SIZE - SHOT_SIZE) / 2;
                this.shotY[i] = this.playerY + (PLAYER_SIZE - SHOT_SIZE) / 2;
                return;
            }
        }
    }

    void moveShots() {
        for (int i = 0; i < MAX_SHOTS; ++i) {
            if (this.shotDir[i] == -1) {
                continue;
            }
            this.shotX[i] += DIR_X[this.shotDir[i]] * SHOT_SPEED;
            this.shotY[i] += DIR_Y[this.shotDir[i]] * SHOT_SPEED;
            if (this.blocked(this.shotX[i], this.shotY[i], SHOT_SIZE)) {
                this.shotDir[i] = -1;
                continue;
            }
            for (int e = 0; e < this.enemyCount; ++e) {
                if (this.enemyAlive[e] && this.overlaps(this.shotX[i], this.shotY[i], SHOT_SIZE, this.enemyX[e], this.enemyY[e], ENEMY_SIZE)) {
                    this.enemyAlive[e] = false;
                    this.shotDir[i] = -1;
                    ++this.kills;
                    this.game.sound.play(2);
                    break;
                }
            }
        }
    }

    void moveEnemies() {
        if (this.hurtTimer > 0) {
            --this.hurtTimer;
        }
        for (int e = 0; e < this.enemyCount; ++e) {
            if (!this.enemyAlive[e]) {
                continue;
            }
            int dx = this.playerX - this.enemyX[e];
            int dy = this.playerY - this.enemyY[e];
            if (Math.abs(dx) > CHASE_RANGE || Math.abs(dy) > CHASE_RANGE) {
                continue;
            }
            int stepX = dx > 0 ? ENEMY_SPEED : dx < 0 ? -ENEMY_SPEED : 0;
            int stepY = dy > 0 ? ENEMY_SPEED : dy < 0 ? -ENEMY_SPEED : 0;
            if (!this.blocked(this.enemyX[e] + stepX, this.enemyY[e], ENEMY_SIZE)) {
                this.enemyX[e] += stepX;
            }
            if (!this.blocked(this.enemyX[e], this.enemyY[e] + stepY, ENEMY_SIZE)) {
                this.enemyY[e] += stepY;
            }
            if (this.hurtTimer == 0 && this.overlaps(this.playerX, this.playerY, PLAYER_SIZE, this.enemyX[e], this.enemyY[e], ENEMY_SIZE)) {
                this.health -= DAMAGE[this.game.settings[1]];
                this.hurtTimer = HURT_FRAMES;
                this.game.sound.play(0);
                // settings[3] == 0 means vibration on, as the options menu stores it.
                if (this.game.settings[3] == 0) {
                    Display.getDisplay(this.game).vibrate(200);
                }
            }
        }
    }

    void takePickups() {
        for (int p = 0; p < this.collectibleCount; ++p) {
            if (!this.pickupTaken[p] && this.overlaps(this.playerX, this.playerY, PLAYER_SIZE, this.pickupX[p], this.pickupY[p], PICKUP_SIZE)) {
                this.pickupTaken[p] = true;
                ++this.collected;
                if (this.pickupHealth[p]) {
                    this.health = Math.min(MAX_HEALTH, this.health + HEALTH_BONUS);
                }
                this.game.sound.play(3);
            }
        }
    }

    /**
     * Adds this level's figures to the game's and shows the level page; after the 8th level the
     * game is over and the page leads on to the totals.
     */
    void finishLevel() {
        this.totalTime += this.levelTime;
        this.totalEnemies += this.enemyCount;
        this.totalKills += this.kills;
        this.totalCollected += this.collected;
        this.totalCollectibles += this.collectibleCount;
        if (this.levelIndex < 7) {
            this.endState = 1;
            ++this.levelIndex;
        } else {
            this.endState = 2;
            this.game.gameInProgress = false;
        }
        this.game.sound.play(3);
        this.game.menu.setMode(16, 0);
        this.game.state = 2;
    }

    /**
     * A square of the given size at x, y is blocked when any of its corners lies in a wall; the
     * map's outside counts as wall.
     */
    boolean blocked(int x, int y, int size) {
        return this.wallAt(x, y) || this.wallAt(x + size - 1, y) || this.wallAt(x, y + size - 1) || this.wallAt(x + size - 1, y + size - 1);
    }

    boolean wallAt(int x, int y) {
        if (x < 0 || y < 0 || x >= this.mapWidth * TILE || y >= this.mapHeight * TILE) {
            return true;
        }
        return this.walls[y / TILE * this.mapWidth + x / TILE];
    }

    boolean overlaps(int x1, int y1, int size1, int x2, int y2, int size2) {
        return x1 < x2 + size2 && x2 < x1 + size1 && y1 < y2 + size2 && y2 < y1 + size1;
    }

    void draw(Graphics g) {
        this.graphics = g;
        int width = this.game.screenWidth;
        int height = this.game.screenHeight;
        // The view is centred on the player and held inside the map; a map smaller than the screen
        // is centred on it.
        int camX = this.camera(this.playerX + PLAYER_SIZE / 2 - this.game.centerX, this.mapWidth * TILE - width);
        int camY = this.camera(this.playerY + PLAYER_SIZE / 2 - this.game.centerY, this.mapHeight * TILE - height);
        this.graphics.setClip(0, 0, width, height);
        this.graphics.setColor(40, 24, 16);
        this.graphics.fillRect(0, 0, width, height);
        for (int row = Math.max(0, camY / TILE); row < this.mapHeight && row * TILE < camY + height; ++row) {
            for (int col = Math.max(0, camX / TILE); col < this.mapWidth && col * TILE < camX + width; ++col) {
                if (this.walls[row * this.mapWidth + col]) {
                    // Walls are frame 0 of the tile sheet.
                    this.graphics.drawRegion(this.tiles, 0, 0, TILE, TILE, 0, col * TILE - camX, row * TILE - camY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        this.drawSprite(IMG_EXIT, this.exitX - camX, this.exitY - camY);
        for (int p = 0; p < this.collectibleCount; ++p) {
            if (!this.pickupTaken[p]) {
                this.drawSprite(this.pickupHealth[p] ? IMG_HEALTH : IMG_ITEM, this.pickupX[p] - camX, this.pickupY[p] - camY);
            }
        }
        for (int e = 0; e < this.enemyCount; ++e) {
            if (this.enemyAlive[e]) {
                this.drawSprite(IMG_ENEMY, this.enemyX[e] - camX, this.enemyY[e] - camY);
            }
        }
        for (int i = 0; i < MAX_SHOTS; ++i) {
            if (this.shotDir[i] != -1) {
                this.drawSprite(IMG_SHOT, this.shotX[i] - camX, this.shotY[i] - camY);
            }
        }
        // The player blinks while it cannot be hurt, which shows that it was just hit.
        if ((this.hurtTimer & 2) == 0) {
            this.drawSprite(IMG_PLAYER, this.playerX - camX, this.playerY - camY);
        }
        // Health bar: 50 px for full health.
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(4, 4, 52, 6);
        this.graphics.setColor(220, 30, 30);
        this.graphics.fillRect(5, 5, Math.max(0, this.health) * 50 / MAX_HEALTH, 4);
        if (this.restartRequested) {
            // Bars close from top and bottom, as on the game-over page.
            this.graphics.setColor(0, 0, 0);
            int bar = this.game.centerY * this.restartStep / RESTART_FRAMES;
            this.graphics.fillRect(0, 0, width, bar);
            this.graphics.fillRect(0, height - bar, width, bar);
        }
    }

    int camera(int want, int max) {
        if (max < 0) {
            return max / 2;
        }
        return Math.max(0, Math.min(want, max));
    }

    void drawSprite(int id, int x, int y) {
        this.graphics.drawImage(this.game.images[id], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
