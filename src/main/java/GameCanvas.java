/*
 * Runs the game loop and collects key input. A loop thread calls RedFaction.update, then repaints
 * and blocks until paint finishes, pacing each frame to at least 50 ms. Key events from the UI
 * thread are folded into one bit mask in keys. At the start of each update, commitKeys copies that
 * mask into the game, so a frame sees a stable snapshot. start and stopThread own the thread
 * field, which the loop compares against to decide whether to keep running.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
  volatile Thread thread = null; // game loop thread; cleared to make the loop exit
  boolean running = false;
  RedFaction game;
  int keys = 0;
  int lastKeyIndex = -1;
  long lastFpsTime = 0;
  int fps;
  int frameCount;
  int totalFrames;
  boolean paused = false;
  /**
   * Maps digits 0 to 9 to the value handed on as lastKeyIndex; -1 means no mapping, as for digits
   * 0 and 5.
   */
  int[] keyMap = new int[]{-1, 7, 0, 1, 6, -1, 2, 5, 4, 3};

  GameCanvas(RedFaction game) {
    super();
    this.game = game;
  }

  protected void paint(Graphics g) {
    game.render(g);
  }

  void commitKeys() {
    game.keysDown = keys;
    // Only bits newly set since the previous frame count as pressed; for example, lastKeys 1 and
    // keys 2049 give keysPressed 2048.
    game.keysPressed = keys & ~game.lastKeys;
    game.lastKeys = keys;
    game.lastKeyIndex = lastKeyIndex;
  }

  void clearKeys() {
    keys = 0;
    lastKeyIndex = -1;
  }

  protected void keyPressed(int keyCode) {
    if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
      // Digits use bits 12 to 21 (4096 << 9 is 0x200000), just below the pound and star bits.
      keys |= 4096 << (keyCode - KEY_NUM0);
      lastKeyIndex = keyMap[keyCode - KEY_NUM0];
      return;
    }
    switch(keyCode) {
      case Canvas.LEFT: // 2
      case -3:
        // Setting one direction clears its opposite, so left and right, or up and down, are never
        // held together.
        keys &= ~2; keys |= 1;
        break;
      case Canvas.RIGHT: // 5
      case -4:
        keys &= ~1; keys |= 2;
        break;
      case Canvas.UP: // 1
      case -1:
        keys &= ~8; keys |= 4;
        break;
      case Canvas.DOWN: // 6
      case -2:
        keys &= ~4; keys |= 8;
        break;
      case -5:
        keys |= 2048;
        break; // FIRE
      case -6:
        keys |= 512;
        break; // left soft key
      case -7:
        keys |= 1024;
        break; // right soft key
      case KEY_POUND:
        keys |= 0x400000;
        break;
      case KEY_STAR:
        keys |= 0x800000;
        break;
    }
  }

  protected void keyReleased(int keyCode) {
    if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
      keys &= ~(4096 << (keyCode - KEY_NUM0));
      lastKeyIndex = -1;
      return;
    }
    switch(keyCode) {
      case Canvas.LEFT: // 2
      case -3:
        keys &= ~1;
        break;
      case Canvas.RIGHT: // 5
      case -4:
        keys &= ~2;
        break;
      case Canvas.UP: // 1
      case -1:
        keys &= ~4;
        break;
      case Canvas.DOWN: // 6
      case -2:
        keys &= ~8;
        break;
      case -5:
        keys &= ~2048;
        break; // FIRE
      case -6:
        keys &= ~512;
        break; // left soft key
      case -7:
        keys &= ~1024;
        break; // right soft key
      case KEY_POUND:
        keys &= ~0x400000;
        break;
      case KEY_STAR:
        keys &= ~0x800000;
        break;
    }
  }

  void stop() {
    stopThread();
    System.gc();
  }

  protected void hideNotify() {
    game.pauseGame();
  }

  synchronized void start() {
    thread = new Thread(this);
    thread.start();
    running = true;
  }

  synchronized void stopThread() {
    thread = null;
    running = false;
  }

  public void run() {
    Thread thisThread = Thread.currentThread();
    try {
      // Checked once per frame, so after stopThread nulls thread the current frame finishes and
      // then the loop ends.
      while(thisThread == thread) {
        long startTime = System.currentTimeMillis();
        game.update();
        repaint();
        // Blocks until paint has run, so update and render never overlap.
        serviceRepaints();
        long measureTime = System.currentTimeMillis();
        // update FPS counters
        if(measureTime - lastFpsTime >= 1000) { // new second started
          lastFpsTime = measureTime;
          // fps holds the frames counted during the second that just ended.
          fps = frameCount;
          frameCount = 0;
        } else {
          frameCount++;
        }
        totalFrames++;

        long frameTime = (measureTime - startTime);
        // Frames shorter than 50 ms wait out the rest, capping the loop near 20 frames a second;
        // slower frames only yield.
        if(frameTime < 50) {
          synchronized(this) {
            wait(50 - frameTime);
          }
        } else {
          Thread.yield();
        }
      }
    } catch(InterruptedException e) {
    }
  }
}
