// Stand-in for the Nokia phone's UI API, which no package registry serves: only what this game
// calls. On a real Nokia phone the phone's own class is used instead.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole screen, soft-key area included, so the game draws its own soft-key
 * icons and reads the soft keys as key codes -6 and -7.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        super();
        this.setFullScreenMode(true);
    }
}
