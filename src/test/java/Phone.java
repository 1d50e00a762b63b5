import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet on MicroEmulator's headless phone (record store in memory) and drives its frames
 * from the test, one update and one paint each, as GameCanvas.run does.
 */
class Phone {
    // Key codes as GameCanvas reads them.
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    // Enough frames for a menu's slide out and in.
    static final int SLIDE = 20;
    static Graphics screen;

    static RedFaction start() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "RedFaction"});
        return take();
    }

    /**
     * Starts the MIDlet again on the same phone, whose record stores outlive the MIDlet.
     */
    static RedFaction restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return take();
    }

    static RedFaction take() throws Exception {
        RedFaction game = (RedFaction) MIDletBridge.getCurrentMIDlet();
        // The frame thread is stopped so that the test alone runs frames.
        Thread loop = game.canvas.thread;
        game.canvas.stopThread();
        loop.join();
        screen = Image.createImage(game.screenWidth, game.screenHeight).getGraphics();
        return game;
    }

    static void frames(RedFaction game, int count) {
        for (int i = 0; i < count; ++i) {
            game.update();
            game.render(screen);
        }
    }

    /**
     * Presses a key for one frame, then releases it for one.
     */
    static void press(RedFaction game, int keyCode) {
        game.canvas.keyPressed(keyCode);
        frames(game, 1);
        game.canvas.keyReleased(keyCode);
        frames(game, 1);
    }

    /**
     * Moves the menu cursor down the given number of times, then selects and lets the slide end.
     */
    static void choose(RedFaction game, int downs) {
        for (int i = 0; i < downs; ++i) {
            press(game, DOWN);
        }
        press(game, SELECT);
        frames(game, SLIDE);
    }

    /**
     * Starts the MIDlet, lets it load and picks a language, which opens the main menu.
     */
    static RedFaction mainMenu(int language) throws Exception {
        RedFaction game = start();
        frames(game, 40);
        choose(game, language);
        return game;
    }
}
