/*
 * Acts as the MIDlet that owns the screens and the shared game state. startApp builds the canvas,
 * menu, level and sound player once, then starts the loop. Each frame the canvas calls update and
 * render, which dispatch on state: 1 loading, 2 menu, 3 level. Loading advances one image per
 * frame, first the gfxIds entries and then the tileOrder entries, and hands over to the menu when
 * progress reaches 256.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RedFaction extends MIDlet {
  GameCanvas canvas;
  MenuScreen menu;
  LevelScreen level;
  SoundPlayer sound;
  Image[] images;
  int[] settings;
  String[] labels;
  /**
   * 0 until startApp first runs; then 1 while loading, 2 in the menu and 3 in a level.
   */
  int state;
  /**
   * A game is in progress: set when a briefing starts play, cleared when the game ends or is quit.
   */
  boolean gameInProgress;
  boolean usePortrait;
  int screenHeight;
  int screenWidth;
  int centerX;
  int centerY;
  int keysDown;
  int keysPressed;
  int lastKeys;
  int lastKeyIndex;
  int gfxCount;
  int tileCount;
  int tileTotal;
  int loadPhase;
  int progress;
  Image splash;
  int loadIndex;
  Font boldFont;
  Font smallFont;
  static final String[] gfxNames = new String[]{
    "/cross.png", "/numbers.png", "/forward.png", "/back.png", "/exit.png", "/lside.png", "/rside.png", "/select.png", "/legs.png", "/bullet2.png",
    "/expl.png", "/pbody.png", "/body.png", "/heads.png", "/bheads.png", "/hpickup.png", "/weapons.png", "/ammo.png", "/barrel.png", "/crate.png",
    "/uparrow.png", "/downarrow.png", "/nocross.png", "/hover.png", "/bullet.png", "/stage.png", "/turret.png", "/shadow.png", "/console.png", "/blob.png",
    "/contact.png", "/updown.png"
  };
  /**
   * Indices into gfxNames, loaded in the first loading phase before any tile.
   */
  int[] gfxIds = new int[]{2, 3, 4, 7, 31};
  int[] emptyIds = new int[0];
  /**
   * Indices into gfxNames, loaded one per frame in the second phase (21 entries).
   */
  int[] tileOrder = new int[]{8, 11, 12, 15, 16, 17, 23, 13, 14, 10, 30, 9, 0, 22, 1, 18, 19, 26, 28, 24, 29};

  public RedFaction() {
    super();
    usePortrait = false;
    settings = new int[4];
    labels = new String[83];
    state = 0;
    loadPhase = 0;
    progress = 0;
    splash = null;
    boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  }

  protected void startApp() throws MIDletStateChangeException {
    // Everything is built only on the first start; a resume after pauseApp just shows the canvas
    // again.
    if (state == 0) {
      canvas = new GameCanvas(this);
      screenWidth = canvas.getWidth();
      screenHeight = canvas.getHeight();
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;
      menu = new MenuScreen(this);
      level = new LevelScreen(this);
      sound = new SoundPlayer();
      loadResources();
      state = 1;
      canvas.start();
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void destroyApp(boolean clearState) {
    canvas.stop();
  }

  void quit() {
    // Saves through the menu before stopping the loop and telling the platform the MIDlet has
    // ended.
    menu.saveGame();
    destroyApp(false);
    notifyDestroyed();
  }

  protected void pauseApp() {
    pauseGame();
  }

  void update() {
    // The key snapshot is taken before dispatch, so every screen sees the same input for this
    // frame.
    canvas.commitKeys();
    switch (state) {
      case 1:
        updateLoading();
        break;
      case 2:
        menu.update();
        break;
      case 3:
        level.update();
        break;
    }
  }

  void render(Graphics g) {
    switch (state) {
      case 1:
        drawLoading(g);
        break;
      case 2:
        menu.paint(g);
        break;
      case 3:
        level.draw(g);
        break;
    }
  }

  /**
   * Only a running level is paused; pauseStart records when it left play.
   */
  void pauseGame() {
    if (state == 3) {
      menu.setMode(7, 0);
      state = 2;
      level.pauseStart = System.currentTimeMillis();
    }
  }

  void loadResources() {
    if (32 != gfxNames.length) {
      System.out.println("GFX fnames don't tally");
    }
    images = new Image[gfxNames.length];
    try {
      splash = Image.createImage("/splash.png");
    } catch (Exception ex) {}
    gfxCount = gfxIds.length;
    tileCount = emptyIds.length;
    tileTotal = tileOrder.length;
    // Phase 1 waits for the splash to be painted; drawLoading then moves to phase 2, where images
    // start loading.
    loadPhase = 1;
    progress = 0;
    loadIndex = 0;
  }

  void updateLoading() {
    switch (loadPhase) {
      case 2:
        // loadNextGfx returns 0 to 256 as images load, and halving maps this first phase onto 0 to
        // 128; for example, 1 of 5 gives 51, then 25.
        progress = loadNextGfx() >> 1;
        if(progress == 128) {
          loadPhase = 3;
          loadIndex = 0;
          System.gc();
          // Sound and the tile sheet are set up once, between the two image phases.
          sound.init(level.pendingSound);
          System.gc();
          level.loadTiles("/tiles2.png");
        }
        break;
      case 3:
        // Tiles fill the second half: 21 of 21 gives 128 + 128 = 256, which ends loading.
        progress = (loadNextTile() >> 1) + 128;
        if(progress == 256) state = 2;
        break;
    }
  }

  public void drawLoading(Graphics g) {
    int width = screenWidth - 20;
    if(loadPhase == 1 && splash != null) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
      g.setFont(smallFont);
      g.setColor(255, 255, 255);
      g.drawString("v" + getAppProperty("MIDlet-Version"), 10, screenHeight - 10, (Graphics.LEFT | Graphics.BOTTOM));
      // The splash is drawn once and released; later frames draw only the bar over it.
      splash = null;
      loadPhase = 2;
    }
    if(loadPhase > 1) {
      // Green and blue rise from 127 at progress 0 to 255 at 256, so the bar lightens as loading
      // proceeds.
      int blue = 127 + (progress >> 1);
      g.setColor(128, 0, 0);
      g.fillRect(10, 85, width, 12);
      g.setColor(255, blue, blue);
      g.fillRect(10, 85, progress * width >> 8, 12);
      g.setColor(0, 0, 0);
      g.drawRect(10, 85, width, 12);
      g.setFont(smallFont);
      // progress is out of 256, so 128 shows 50%.
      int percent = progress * 100 >> 8;
      g.drawString(percent + "%", centerX, 87, (Graphics.TOP | Graphics.HCENTER));
    }
  }

  public int loadNextGfx() {
    int id = gfxIds[loadIndex];
    try {
      images[id] = Image.createImage(gfxNames[id]);
    } catch(Exception ex) {};
    loadIndex++;
    return (loadIndex << 8) / gfxCount;
  }

  public int loadNextTile() {
    int id = tileOrder[loadIndex];
    try {
      images[id] = Image.createImage(gfxNames[id]);
    } catch(Exception ex) {
      Runtime.getRuntime();
    };
    // A failed load leaves the slot null and is reported by file name, but loading continues.
    if (images[id] == null) System.out.println("Can't load " + gfxNames[id]);
    loadIndex++;
    return (loadIndex << 8) / tileTotal;
  }

}
