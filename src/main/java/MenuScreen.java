/*
 * Runs the game's menus as a state machine keyed by an integer mode, together with the text,
 * credit and result screens. setMode builds a mode's item list and corner icons. update reads the
 * game's keysPressed bits once per tick to move the cursor and choose the next mode. paint draws
 * whatever mode is current. Most mode changes go through startTransition: items slide out over
 * eight ticks, setMode runs, then they slide back in. Some branches call setMode directly and skip
 * the slide. Scrolling screens share scrollPos, scrollTarget and scrollMax: paint derives
 * scrollMax from the wrapped line count, and updateScroll eases toward the target. The class also
 * loads 83 localized strings into game.labels and reads or writes four game.settings ints in the
 * "rfdata" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MenuScreen {
    RedFaction game;
    /**
     * Labels for the current mode, filled by addItem after resetMenu; at most six are kept.
     */
    String[] items;
    int itemCount;
    /**
     * Selects the branch taken in setMode, update and paint; modes without a case in paint fall to
     * the default item-list drawing.
     */
    int mode;
    int cursor;
    /**
     * Mode to enter once transitionStep reaches 8; set by startTransition.
     */
    int nextMode;
    /**
     * Item index drawn in green; paint resets it to -1 and sets it from game.settings only in
     * modes 9, 10 and 11, so the stored choice stays marked while the cursor moves.
     */
    int highlight;
    /**
     * Index into game.images drawn at the bottom-left corner by paint, or -1 for none; rightIcon
     * works the same at the right corner.
     */
    int leftIcon;
    int rightIcon;
    int baseY;
    /**
     * Slide counter: -8 to -1 while items slide in, 0 when idle and accepting input, 1 to 7 while
     * sliding out.
     */
    int transitionStep;
    String caption;
    /**
     * Current vertical text offset in pixels; updateScroll eases it toward scrollTarget, while
     * modes 5 and 6 advance it by 2 on each paint.
     */
    int scrollPos;
    int scrollTarget;
    /**
     * Largest useful scroll offset, recomputed by paint from the wrapped line count; a value of
     * zero or below means the text fits.
     */
    int scrollMax;
    /**
     * Tick counter for mode 15, which returns to the main list when it reaches 30.
     */
    int timer;
    Font bodyFont;
    Font titleFont;
    Graphics graphics;
    int unused;
    /**
     * Cursor position the next mode opens with, so returning screens can keep the entry that
     * opened them selected.
     */
    int nextCursor;
    /**
     * One string per screen line for the scrolling credit modes 5 and 6; empty strings act as
     * blank spacer lines.
     */
    String[] staffCredits;
    String[] teamCredits;

    /**
     * The constructor builds the two fonts and both credit lists, then enters mode 0, the
     * five-language list, with the first entry selected.
     */
    MenuScreen(RedFaction game) {
        this.unused = 0;
        this.bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.staffCredits = new String[]{"General Manager", "Jordan Ashby", "", "Development Director", "Morgan Hale", "", "Production Manager", "Casey Lund", "",
                "Producer", "Robin Vance", "", "Creative Producer", "Jamie Frost", "", "Associate Project", "Manager", "Avery Quinn", "",
                "Assistant Producer", "Taylor Reed", "", "Testers", "Riley Cole", "Parker Lane", "Drew Marsh", "Skyler Boyd",
                "Emerson Kent", "Rowan Pike", "", "Marketing Manager", "Sawyer Finch", "", "Business Development",
                "Managers", "Hayden Cross", "Reese Dalton", "Kendall Shore", "", ""};
        this.teamCredits = new String[]{"Designed and Developed", "by", "", "Sample Studio", "", "www.studio.example", "", "", "The Sample Studio Team", "", "Lead Programmer",
                "Logan Mercer", "", "Lead Artist", "Peyton Wilde", "", "Support Artist", "Blake Rowe", "", "Production and Design",
                "Cameron Holt", "", "QA", "Elliot Grant", "", "Many thanks to", "everyone at Sample Publisher", "", "info@studio.example", "", ""};
        this.game = game;
        this.init();
        // Must run after game is assigned, because setMode reads game.labels in most modes.
        this.setMode(0, 0);
    }

    /**
     * Wipes the item list, caption, icons, timer and scroll state before the mode's own case adds
     * items. Setting transitionStep to -8 makes every mode change slide its items in from the
     * left. A mode with no case here keeps an empty list and no icons.
     */
    void setMode(int mode, int cursor) {
        this.resetMenu();
        this.mode = mode;
        this.cursor = cursor;
        this.baseY = 5;
        this.caption = "";
        this.leftIcon = -1;
        this.rightIcon = -1;
        // At -8 drawMenuItems shifts items left by 8*8*4 = 256 px; update raises this by one per
        // tick until it reaches 0.
        this.transitionStep = -8;
        this.timer = 0;
        this.resetScroll();
        switch (this.mode) {
            case 0:
                // Mode 0 uses literal names rather than labels because no language file has been
                // read yet; the cursor order 0 to 4 matches the file order in loadLanguage.
                this.addItem("English");
                this.addItem("Fran\u00e7ais");
                this.addItem("Deutsch");
                this.addItem("Italiano");
                this.addItem("Espa\u00f1ol");
                this.leftIcon = 2;
                this.rightIcon = 4;
                break;
            case 1:
                // Item order here defines the cursor numbers that update's mode 1 branch uses:
                // cursor 2 shows labels[3] and opens mode 3, cursor 4 shows labels[2] and opens
                // mode 5.
                this.addItem(this.game.labels[0]);
                this.addItem(this.game.labels[1]);
                this.addItem(this.game.labels[3]);
                this.addItem(this.game.labels[4]);
                this.addItem(this.game.labels[2]);
                this.addItem(this.game.labels[8]);
                this.leftIcon = 2;
                break;
            case 2:
                this.addItem(this.game.labels[10]);
                this.addItem(this.game.labels[11]);
                this.leftIcon = 2;
                this.rightIcon = 3;
                break;
            case 3:
                this.addItem(this.game.labels[80]);
                this.addItem(this.game.labels[81]);
                this.leftIcon = 2;
                this.rightIcon = 3;
                break;
            case 4:
                this.rightIcon = 3;
                break;
            case 5:
                this.leftIcon = 2;
                break;
            case 6:
                this.leftIcon = 2;
                this.rightIcon = 3;
                break;
            case 7:
                this.addItem(this.game.labels[5]);
                this.addItem(this.game.labels[78]);
                this.addItem(this.game.labels[1]);
                this.addItem(this.game.labels[15]);
                this.leftIcon = 2;
                this.rightIcon = 3;
                break;
            case 9:
                this.addItem(this.game.labels[18]);
                this.addItem(this.game.labels[19]);
                this.addItem(this.game.labels[20]);
                this.leftIcon = 2;
                this.rightIcon = 3;
                break;
            case 10:
                this.addItem(this.game.labels[21]);
                this.addItem(this.game.labels[22]);
                this.leftIcon = 7;
                this.rightIcon = 3;
                break;
            case 11:
                this.addItem(this.game.labels[23]);
                this.addItem(this.game.labels[24]);
                this.leftIcon = 7;
                this.rightIcon = 3;
                break;
            case 12:
                // A non-empty caption makes drawMenuItems draw it above the items and push the
                // list down by 30 px.
                this.caption = this.game.labels[39];
                this.addItem(this.game.labels[40]);
                this.addItem(this.game.labels[41]);
                this.leftIcon = 2;
                this.rightIcon = 3;
                break;
            case 13:
                this.leftIcon = 2;
                break;
            case 14:
                this.leftIcon = 2;
                break;
            case 16:
                this.leftIcon = 2;
                break;
            case 17:
                this.leftIcon = 2;
                break;
            case 18:
            case 19:
                this.rightIcon = 3;
                break;
        }
    }

    /**
     * Called once per tick. While transitionStep is non-zero it only advances the slide and
     * ignores input. Otherwise it moves the cursor and then runs the current mode's branch, so a
     * tick that both moves and confirms acts on the new cursor position.
     */
    void update() {
        // Slide-in: -8 counts up to 0, then input is accepted again.
        if (this.transitionStep < 0) {
            this.transitionStep++;
        } else if (this.transitionStep > 0) {
            // Slide-out: 1 counts up to 8. setMode then resets the step to -8, so a full
            // transition takes 15 ticks with no input.
            this.transitionStep++;
            if (this.transitionStep == 8) {
                // The new mode starts with its cursor at nextCursor, which is how a screen returns
                // with the entry that opened it still selected.
                this.setMode(this.nextMode, this.nextCursor);
            }
        } else {
            // The cursor is clamped to 0..itemCount-1. With no items, itemCount - 1 is -1 and the
            // cursor cannot rise above 0.
            if ((this.game.keysPressed & 0x4004) != 0 && this.cursor > 0) {
                this.cursor--;
            }
            if ((this.game.keysPressed & 0x100008) != 0 && this.cursor < this.itemCount - 1) {
                this.cursor++;
            }
            switch (this.mode) {
                case 0:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        // Strings must be loaded before mode 1 is built, because setMode(1) reads
                        // game.labels; loadGame also restores settings and sound state at this
                        // point.
                        this.loadLanguage(this.cursor);
                        this.loadGame();
                        this.startTransition(1, 0);
                    }
                    if ((this.game.keysPressed & 0x400) != 0) {
                        this.game.quit();
                    }
                    break;
                case 1:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        switch (this.cursor) {
                            case 0:
                                this.startTransition(9, 0);
                                break;
                            case 1:
                                this.startTransition(2, 0);
                                break;
                            case 2:
                                this.startTransition(3, 0);
                                break;
                            case 3:
                                this.startTransition(4, 0);
                                break;
                            case 4:
                                this.startTransition(5, 0);
                                break;
                            case 5:
                                this.game.quit();
                                break;
                        }
                    }
                    break;
                case 2:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        switch (this.cursor) {
                            case 0:
                                // The setting screens open with the stored value under the cursor,
                                // since settings[2] and settings[3] hold item indexes 0 or 1.
                                this.startTransition(10, this.game.settings[2]);
                                break;
                            case 1:
                                this.startTransition(11, this.game.settings[3]);
                                break;
                        }
                    }
                    if ((this.game.keysPressed & 0x400) != 0) {
                        // The same options list is reached from the pause list (mode 7) and the
                        // main list (mode 1); gameInProgress decides which one Back returns to.
                        if (this.game.gameInProgress) {
                            this.startTransition(7, 1);
                        } else {
                            this.startTransition(1, 1);
                        }
                    }
                    break;
                case 3:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        // Cursor 0 or 1 maps straight to text modes 18 or 19; those modes return
                        // here with cursor mode - 18.
                        this.startTransition(18 + this.cursor, 0);
                    }
                    if ((this.game.keysPressed & 0x400) != 0) {
                        this.startTransition(1, 2);
                    }
                    break;
                case 4:
                    // Mode 4 only scrolls; it has no items, so confirm keys do nothing.
                    this.updateScroll();
                    if ((this.game.keysPressed & 0x400) != 0) {
                        this.startTransition(1, 3);
                    }
                    break;
                case 5:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        // Confirm flips between the two credit lists without a slide; paint also
                        // moves from mode 5 to 6 once the list has scrolled off.
                        this.setMode(6, 0);
                    }
                    break;
                case 6:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        this.setMode(5, 0);
                    }
                    if ((this.game.keysPressed & 0x400) != 0) {
                        this.startTransition(1, 4);
                    }
                    break;
                case 7:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        switch (this.cursor) {
                            case 0:
                                // Resume: game.state 3 hands control back to play. The pause
                                // length now - pauseStart is added to pausedTime, and clearKeys
                                // drops the held keys so the resuming press does not act in play.
                                this.game.state = 3;
                                this.game.level.resumed = true;
                                this.game.level.pausedTime += System.currentTimeMillis() - this.game.level.pauseStart;
                                this.game.canvas.clearKeys();
                                break;
                            case 1:
                                // Restart is requested through the level's flags with restartStep
                                // reset to 0, and the game state returns to 3; the level code is
                                // left to carry it out.
                                this.resetScroll();
                                this.game.level.restartRequested = true;
                                this.game.level.restartStep = 0;
                                this.game.state = 3;
                                this.game.level.resumed = true;
                                this.game.level.pausedTime += System.currentTimeMillis() - this.game.level.pauseStart;
                                break;
                            case 2:
                                this.startTransition(2, 0);
                                break;
                            case 3:
                                this.startTransition(12, 0);
                                break;
                            case 4:
                                this.startTransition(8, 0);
                                break;
                        }
                    }
                    if ((this.game.keysPressed & 0x400) != 0) {
                        this.game.state = 3;
                        this.game.level.resumed = true;
                        this.game.level.pausedTime += System.currentTimeMillis() - this.game.level.pauseStart;
                        this.game.canvas.clearKeys();
                    }
                    break;
                case 8:
                    // If several level bits are set in one tick, each one triggers loadLevel, and
                    // levelIndex ends at the highest one.
                    for (int i = 0; i < 8; ++i) {
                        // Bits 12 to 19 of keysPressed select level indexes 0 to 7.
                        if ((this.game.keysPressed & 4096 << i) != 0) {
                            this.game.level.levelIndex = i;
                            this.game.level.loadLevel();
                            this.game.state = 3;
                            this.game.level.resumed = true;
                        }
                    }
                    // Any key in mask 0x20e00 resumes the current level without reloading it.
                    if ((this.game.keysPressed & 0x20e00) != 0) {
                        this.game.state = 3;
                        this.game.level.resumed = true;
                    }
                    break;
                case 9:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        // The chosen item index is stored as settings[1]; paint in mode 9
                        // highlights that stored value.
                        this.game.settings[1] = this.cursor;
                        this.game.level.levelIndex = 0;
                        this.game.level.newGame();
                        // setMode is called directly here, so the level intro text appears without
                        // a slide. game.state 2 is set after the mode so the intro screen is ready
                        // when that state is drawn.
                        this.setMode(14, 0);
                        this.game.state = 2;
                    }
                    if ((this.game.keysPressed & 0x400) != 0) {
                        this.startTransition(1, 0);
                    }
                    break;
                case 10:
                case 11:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        switch (this.mode) {
                            case 10:
                                // settings[2] == 0 means sound on; loadGame applies the same rule.
                                this.game.settings[2] = this.cursor;
                                if (this.game.settings[2] == 0) {
                                    this.game.sound.enabled = true;
                                    break;
                                }
                                this.game.sound.enabled = false;
                                break;
                            case 11:
                                // Only the stored index changes for settings[3]; no other field is
                                // updated here.
                                this.game.settings[3] = this.cursor;
                                break;
                        }
                        // Confirm and Back both return to mode 2 with the cursor on the entry that
                        // opened this screen: 0 for mode 10 and 1 for mode 11.
                        this.startTransition(2, this.mode - 10);
                    }
                    if ((this.game.keysPressed & 0x400) != 0) {
                        this.startTransition(2, this.mode - 10);
                    }
                    break;
                case 12:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        // Cursor 0 returns to the pause list; any other choice clears
                        // gameInProgress before going to the main list, so options Back will then
                        // lead to mode 1.
                        if (this.cursor == 0) {
                            this.startTransition(7, 2);
                        } else {
                            this.game.gameInProgress = false;
                            this.startTransition(1, 0);
                        }
                    }
                    if ((this.game.keysPressed & 0x400) != 0) {
                        this.startTransition(7, 2);
                    }
                    break;
                case 13:
                    this.updateScroll();
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        this.setMode(1, 0);
                    }
                    break;
                case 14:
                    this.updateScroll();
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        // The level selected by levelIndex is loaded only when the intro text is
                        // dismissed, and then play starts.
                        this.game.level.loadLevel();
                        this.game.gameInProgress = true;
                        this.game.state = 3;
                    }
                    break;
                case 15:
                    // Counts paint-independent ticks; paint uses timer / 30 to close bars from the
                    // top and bottom edges.
                    ++this.timer;
                    if (this.timer == 30) {
                        this.setMode(1, 0);
                    }
                    break;
                case 16:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        // endState 2 leads through the stats page (17) and the text page (13) back
                        // to the main list; any other end state shows the next level's intro (14).
                        if (this.game.level.endState == 2) {
                            this.setMode(17, 0);
                        } else {
                            this.setMode(14, 0);
                        }
                    }
                    break;
                case 17:
                    if ((this.game.keysPressed & 0x20a00) != 0) {
                        this.setMode(13, 0);
                    }
                    break;
                case 18:
                case 19:
                    this.updateScroll();
                    if ((this.game.keysPressed & 0x400) != 0) {
                        this.startTransition(3, this.mode - 18);
                    }
                    break;
            }
        }
    }

    /**
     * Draws the current mode, then restores the full clip and draws the corner icons on top, 15 px
     * above the bottom edge. Modes 5 and 6 also advance their scroll here, so credit speed follows
     * the paint rate rather than update.
     */
    void paint(Graphics g) {
        this.graphics = g;
        // The level object shares this Graphics so level drawing helpers target the same frame.
        this.game.level.graphics = g;
        this.highlight = -1;
        switch (this.mode) {
            case 1:
                this.clearScreen();
                this.drawMenuItems();
                this.onPainted();
                break;
            case 4:
                this.drawText(14);
                break;
            case 5: {
                this.clearScreen();
                this.graphics.setFont(this.bodyFont);
                this.graphics.setColor(255, 255, 255);
                // Lines start at the bottom edge and rise 2 px per paint. With 40 lines of 12 px
                // on a 160 px screen, the list is fully gone after 40*12 + 160 = 640 px, which is
                // 320 paints.
                int y = this.game.screenHeight - this.scrollPos;
                for (int i = 0; i < this.staffCredits.length; ++i) {
                    this.graphics.drawString(this.staffCredits[i], this.game.centerX, y, Graphics.TOP | Graphics.HCENTER);
                    y += this.bodyFont.getHeight();
                }
                this.scrollPos += 2;
                if (this.scrollPos >= this.staffCredits.length * this.bodyFont.getHeight() + this.game.screenHeight) {
                    this.setMode(6, 0);
                }
                this.onPainted();
                break;
            }
            case 6: {
                this.clearScreen();
                this.graphics.setFont(this.bodyFont);
                this.graphics.setColor(255, 255, 255);
                int y = this.game.screenHeight - this.scrollPos;
                for (int i = 0; i < this.teamCredits.length; ++i) {
                    this.graphics.drawString(this.teamCredits[i], this.game.centerX, y, Graphics.TOP | Graphics.HCENTER);
                    y += this.bodyFont.getHeight();
                }
                this.scrollPos += 2;
                if (this.scrollPos >= this.teamCredits.length * this.bodyFont.getHeight() + this.game.screenHeight) {
                    // Back to the main list with cursor 4, the entry that opened the credits.
                    this.setMode(1, 4);
                }
                this.onPainted();
                break;
            }
            case 7: {
                this.clearScreen();
                String text = this.game.labels[27] + " " + (this.game.level.levelIndex + 1);
                this.graphics.setFont(this.titleFont);
                this.graphics.setColor(0, 0, 0);
                // Black text offset by one pixel under white text gives a drop shadow; the title
                // shows labels[27] and the one-based level number.
                this.graphics.drawString(text, this.game.centerX + 1, this.game.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
                this.graphics.setColor(255, 255, 255);
                this.graphics.drawString(text, this.game.centerX, this.game.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                this.drawMenuItems();
                this.onPainted();
                break;
            }
            case 8:
                this.onExit();
                break;
            case 9:
                this.highlight = this.game.settings[1];
                this.clearScreen();
                this.drawMenuItems();
                this.onPainted();
                break;
            case 10:
                this.highlight = this.game.settings[2];
                this.clearScreen();
                this.drawMenuItems();
                this.onPainted();
                break;
            case 11:
                this.highlight = this.game.settings[3];
                this.clearScreen();
                this.drawMenuItems();
                this.onPainted();
                break;
            case 13:
                this.clearScreen();
                this.graphics.setColor(16777215);
                // scrollMax is the wrapped height minus the screen height plus a 20 px margin. For
                // example, 20 lines of 12 px on a 128 px screen give 240 - 128 + 20 = 132.
                this.scrollMax = this.drawWrappedText(this.game.labels[29], this.game.menu.bodyFont, 10, 10 - this.scrollPos, this.game.screenWidth - 20, 999, 0, this.game.menu.bodyFont.getHeight(), 0) * this.bodyFont.getHeight() - this.game.screenHeight + 20;
                break;
            case 14:
                this.clearScreen();
                this.graphics.setColor(105, 49, 11);
                this.graphics.fillRect(5, 5, this.game.screenWidth - 10, this.game.screenHeight - 20 - 10);
                this.drawFrame(5, 5, this.game.screenWidth - 10, this.game.screenHeight - 20 - 10);
                this.graphics.setColor(16777215);
                // Text is clipped to the inner area of the framed box, which stops 20 px above the
                // bottom and leaves room for the corner icons.
                this.graphics.setClip(10, 10, this.game.screenWidth - 10, this.game.screenHeight - 20 - 20);
                // The intro text is chosen per level as labels[31 + levelIndex]; the +60 margin
                // accounts for the box's border and the bottom strip.
                this.scrollMax = this.drawWrappedText(this.game.labels[31 + this.game.level.levelIndex], this.game.menu.bodyFont, 10, 10 - this.scrollPos, this.game.screenWidth - 20, 999, 0, this.game.menu.bodyFont.getHeight(), 0) * this.bodyFont.getHeight() - this.game.screenHeight + 60;
                if (this.scrollMax > 0) {
                    this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                    // images[31] is drawn at bottom center only when the text is taller than its
                    // area.
                    this.graphics.drawImage(this.game.images[31], this.game.centerX, this.game.screenHeight - 15, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                break;
            case 15: {
                this.graphics.setColor(0, 0, 0);
                this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                // Bar height grows as centerY * timer / 30. With centerY 64 at timer 15, each bar
                // is 32 px; at timer 30 they meet in the middle.
                this.graphics.fillRect(0, 0, this.game.screenWidth, this.game.centerY * this.timer /30);
                this.graphics.fillRect(0, this.game.screenHeight - this.game.centerY * this.timer /30, this.game.screenWidth, this.game.centerY);
                this.graphics.setFont(this.titleFont);
                this.graphics.setColor(0);
                this.graphics.drawString(this.game.labels[28], this.game.centerX + 1, this.game.centerY + 1, Graphics.BOTTOM | Graphics.HCENTER);
                this.graphics.setColor(16777215);
                this.graphics.drawString(this.game.labels[28], this.game.centerX, this.game.centerY, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
            case 16:
                this.drawProgressPage();
                break;
            case 17:
                this.drawStatsPage();
                break;
            case 18:
                this.drawText(13);
                break;
            case 19:
                this.drawText(82);
                break;
            default:
                this.clearScreen();
                this.drawMenuItems();
                this.onPainted();
                break;
        }
        this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        if (this.leftIcon != -1) {
            this.graphics.drawImage(this.game.images[this.leftIcon], 0, this.game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
        }
        if (this.rightIcon != -1) {
            this.graphics.drawImage(this.game.images[this.rightIcon], this.game.screenWidth, this.game.screenHeight - 15, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws the results for the level just played inside two framed boxes. Labels are
     * right-aligned and values left-aligned against the same x, 10 px right of center, in rows 20
     * px apart. Time is split into a minutes row and a seconds row; for example, 125000 ms gives 2
     * minutes and 5 seconds.
     */
    void drawProgressPage() {
        int titleY = 5;
        int labelX = this.game.centerX + 10;
        long secs = this.game.level.levelTime / 1000L;
        this.clearScreen();
        this.drawFrame(2, 2, this.game.screenWidth - 4, 15);
        this.drawFrame(2, 22, this.game.screenWidth - 4, 85);
        this.graphics.setFont(this.bodyFont);
        this.graphics.setColor(16777215);
        this.graphics.drawString(this.game.labels[58], this.game.centerX, titleY, Graphics.TOP | Graphics.HCENTER);
        int rowY = 33;
        this.graphics.setFont(this.bodyFont);
        this.graphics.drawString(this.game.labels[60], labelX, rowY, Graphics.TOP | Graphics.RIGHT);
        int percent = 0;
        // A level with no enemies shows 0 % instead of dividing by zero.
        if (this.game.level.enemyCount > 0) {
            percent = this.game.level.kills * 100 / this.game.level.enemyCount;
        }
        this.graphics.drawString(" " + percent + " %", labelX, rowY, Graphics.TOP | Graphics.LEFT);
        rowY += 20;
        this.graphics.drawString(this.game.labels[61], labelX, rowY, Graphics.TOP | Graphics.RIGHT);
        this.graphics.drawString(" " + this.game.level.collected + " / " + this.game.level.collectibleCount, labelX, rowY, Graphics.TOP | Graphics.LEFT);
        rowY += 20;
        this.graphics.drawString(this.game.labels[62], labelX, rowY, Graphics.TOP | Graphics.RIGHT);
        this.graphics.drawString(" " + secs / 60L + " " + this.game.labels[63], labelX, rowY, Graphics.TOP | Graphics.LEFT);
        rowY += 20;
        // Keeps only the seconds below a whole minute, the same as secs % 60.
        secs -= secs / 60L * 60L;
        this.graphics.drawString(" " + secs + " " + this.game.labels[64], labelX, rowY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows the same rows as drawProgressPage but from the level's running totals, then adds a
     * score row inside a third box.
     */
    void drawStatsPage() {
        int titleY = 5;
        int labelX = this.game.centerX + 10;
        long secs = this.game.level.totalTime / 1000L;
        this.clearScreen();
        this.drawFrame(2, 2, this.game.screenWidth - 4, 15);
        this.drawFrame(2, 22, this.game.screenWidth - 4, 85);
        this.drawFrame(2, 110, this.game.screenWidth - 4, 15);
        this.graphics.setFont(this.bodyFont);
        this.graphics.setColor(16777215);
        this.graphics.drawString(this.game.labels[59], this.game.centerX, titleY, Graphics.TOP | Graphics.HCENTER);
        int rowY = 33;
        this.graphics.setFont(this.bodyFont);
        this.graphics.drawString(this.game.labels[60], labelX, rowY, Graphics.TOP | Graphics.RIGHT);
        int percent = 0;
        if (this.game.level.totalEnemies > 0) {
            percent = this.game.level.totalKills * 100 / this.game.level.totalEnemies;
        }
        this.graphics.drawString(" " + percent + " %", labelX, rowY, Graphics.TOP | Graphics.LEFT);
        rowY += 20;
        this.graphics.drawString(this.game.labels[61], labelX, rowY, Graphics.TOP | Graphics.RIGHT);
        this.graphics.drawString(" " + this.game.level.totalCollected + " / " + this.game.level.totalCollectibles, labelX, rowY, Graphics.TOP | Graphics.LEFT);
        rowY += 20;
        this.graphics.drawString(this.game.labels[62], labelX, rowY, Graphics.TOP | Graphics.RIGHT);
        this.graphics.drawString(" " + secs / 60L + " " + this.game.labels[63], labelX, rowY, Graphics.TOP | Graphics.LEFT);
        rowY += 20;
        secs -= secs / 60L * 60L;
        this.graphics.drawString(" " + secs + " " + this.game.labels[64], labelX, rowY, Graphics.TOP | Graphics.LEFT);
        rowY += 20;
        // Score is 300 times the kill percent times the collected fraction, minus total seconds,
        // floored at 0. For example, 80 %, 6 of 10 collected and 300 s give 300*80*6/10 - 300 =
        // 14100.
        int score = 300 * percent * this.game.level.totalCollected / this.game.level.totalCollectibles - (int)(this.game.level.totalTime / 1000L);
        if (score < 0) {
            score = 0;
        }
        this.graphics.drawString(this.game.labels[65], labelX, rowY, Graphics.TOP | Graphics.RIGHT);
        this.graphics.drawString(" " + score, labelX, rowY, Graphics.TOP | Graphics.LEFT);
        rowY += 20;
    }

    /**
     * Draws a black outline one pixel down and right, then a white one on top, giving a shadowed
     * frame. It resets the clip first so the frame is never cut by an earlier clip.
     */
    void drawFrame(int x, int y, int width, int height) {
        this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        this.graphics.setColor(0);
        this.graphics.drawRect(x + 1, y + 1, width, height);
        this.graphics.setColor(16777215);
        this.graphics.drawRect(x, y, width, height);
    }

    /**
     * Starts a slide-out that update finishes by calling setMode(mode, cursor) on its eighth tick;
     * it also plays sound 1, which direct setMode calls do not.
     */
    void startTransition(int mode, int cursor) {
        this.transitionStep = 1;
        this.nextMode = mode;
        this.nextCursor = cursor;
        this.game.sound.play(1);
    }

    void resetMenu() {
        if (this.items != null) {
            this.items = null;
        }
        // Capacity is fixed at six, matching the limit that addItem checks.
        this.items = new String[6];
        this.itemCount = 0;
    }

    void addItem(String text) {
        // Items past the sixth are dropped with a console message rather than overflowing the
        // array.
        if (this.itemCount == 6) {
            System.out.println("Too many menu items");
            return;
        }
        this.items[this.itemCount] = text;
        ++this.itemCount;
    }

    void resetScroll() {
        this.scrollPos = 0;
        this.scrollTarget = 0;
        this.scrollMax = 0;
    }

    /**
     * Scroll speed is 8 px of target per call while the matching keysDown bit is set. The
     * target can pass scrollMax by up to 7.
     */
    void updateScroll() {
        if ((this.game.keysDown & 4) != 0 && this.scrollTarget > 0) {
            this.scrollTarget -= 8;
        }
        if ((this.game.keysDown & 8) != 0 && this.scrollTarget < this.scrollMax) {
            this.scrollTarget += 8;
        }
        // Moves scrollPos to 3/4 of itself plus 1/4 of the target using shifts, which round down.
        // Starting at 0 with target 16, it goes 4, then 7.
        this.scrollPos = (this.scrollPos >> 1) + (this.scrollPos >> 2) + (this.scrollTarget >> 2);
    }

    void clearScreen() {
        this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        this.graphics.setColor(210, 98, 23);
        this.graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
    }

    void onPainted() {
    }

    void drawMenuItems() {
        int y = this.baseY;
        // The offset is step squared times 4, applied for negative and positive steps alike, so
        // items enter and leave on the left. At step -8 it is 256 px; at -2 it is 16 px.
        int x = this.game.centerX - (this.transitionStep * this.transitionStep << 2);
        this.graphics.setFont(this.titleFont);
        if (this.caption != "") {
            this.graphics.setColor(0, 0, 0);
            this.graphics.drawString(this.caption, this.game.centerX + 1, 11, Graphics.TOP | Graphics.HCENTER);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString(this.caption, this.game.centerX, 10, Graphics.TOP | Graphics.HCENTER);
            y += 30;
        }
        for (int i = 0; i < this.itemCount; ++i) {
            // Each item sits on a 113 by 18 bevelled panel centered on x; rows are 20 px apart.
            this.drawPanel(x - 56, y - 1, 113, 18);
            this.graphics.setFont(this.titleFont);
            this.graphics.setColor(0, 0, 0);
            // The cursor item gets a black shadow 2 px off and white text on top; the highlighted
            // setting gets a 1 px shadow and green text; the rest are plain black. If both apply,
            // the cursor style wins.
            if (i == this.cursor) {
                this.graphics.drawString(this.items[i], x + 2, y + 2, Graphics.TOP | Graphics.HCENTER);
                this.graphics.setColor(255, 255, 255);
            } else if (i == this.highlight) {
                this.graphics.drawString(this.items[i], x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
                this.graphics.setColor(0, 255, 0);
            } else {
                this.graphics.setColor(0, 0, 0);
            }
            this.graphics.drawString(this.items[i], x, y, Graphics.TOP | Graphics.HCENTER);
            y += 20;
        }
    }

    /**
     * Centers a 112 px wide panel and slides it right by the same squared offset that
     * drawMenuItems applies to the left. It returns the panel's left x so callers can place text
     * inside it.
     */
    int drawMenuPanel() {
        int x = (this.transitionStep * this.transitionStep << 2) + (this.game.screenWidth - 112 >> 1);
        this.drawPanel(x, 10, 112, 110);
        return x;
    }

    /**
     * Fills the panel gray, then draws a white left edge, a white inner rectangle and a black one
     * shifted up-left by one pixel, giving a raised look.
     */
    void drawPanel(int x, int y, int width, int height) {
        this.graphics.setColor(178, 178, 178);
        this.graphics.fillRect(x, y, width, height);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawLine(x, y, x, y + height - 4);
        this.graphics.drawRect(x + 4, y + 2, width - 8, height - 4);
        this.graphics.setColor(0, 0, 0);
        this.graphics.drawRect(x + 3, y + 1, width - 8, height - 4);
    }

    /**
     * Draws a label as wrapped, centered text inside the sliding panel, clipped to the panel's
     * inner area, with scrollPos moving it up.
     */
    void drawText(int index) {
        this.clearScreen();
        int x = this.drawMenuPanel();
        this.graphics.setColor(0, 0, 0);
        this.graphics.setClip(x + 6, 18, 100, 94);
        String text;
        if (index == 82) {
            // Index 82 shows only the part of labels[31] before its first backslash, the same
            // string that mode 14 shows in full for level 0.
            text = this.game.labels[31].substring(0, this.game.labels[31].indexOf('\\'));
        } else {
            text = this.game.labels[index];
        }
        // scrollMax is the wrapped height minus the panel's 110 px plus 20; for example, 12 lines
        // of 13 px give 156 - 90 = 66.
        this.scrollMax = this.drawWrappedText(text, this.bodyFont, x + 10, 18 - this.scrollPos, 92, 999, 0, this.bodyFont.getHeight(), 1) * this.bodyFont.getHeight() - 110 + 20;
        if (this.scrollMax > 0) {
            this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            this.graphics.drawImage(this.game.images[31], this.game.centerX, this.game.screenHeight - 15, Graphics.TOP | Graphics.HCENTER);
        }
        this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        this.onPainted();
    }

    // A backslash in the text forces a line break; returns the number of lines.
    int drawWrappedText(String text, Font font, int x, int y, int width, int maxLines, int skip, int lineHeight, int align) {
        int midX = x + (width >> 1);
        int yCursor = y;
        int lineCount = 0;
        this.graphics.setFont(font);
        int actualWidth = width - font.charWidth('A');
        // Lines drawn are limited to maxLines; skipped lines are excluded because the test uses
        // lineCount - skip.
        while (text.length() > 0 && lineCount - skip < maxLines) {
            int breakAt = 0;
            int length = text.length();
            // Stops before adding the width of the character at breakAt, so a line can end up to
            // one character wider than actualWidth; the 'A' margin absorbs that.
            for (int lineWidth = 0; lineWidth < actualWidth && breakAt < length && text.charAt(breakAt) != '\\'; lineWidth += font.charWidth(text.charAt(breakAt)), ++breakAt) {
            }
            if (breakAt == length) {
                if (skip == 0) {
                    switch (align) {
                        case 0:
                            this.graphics.drawString(text, x, yCursor, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            this.graphics.drawString(text, midX, yCursor, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 2:
                            this.graphics.drawString(text, x + actualWidth, yCursor, Graphics.TOP | Graphics.RIGHT);
                            break;
                    }
                }
                ++lineCount;
                break;
            }
            // When the scan stopped on a backslash, this loop ends at once, so a forced break
            // falls exactly at the backslash.
            for (; breakAt > 0; --breakAt) {
                char ch = text.charAt(breakAt);
                if (ch == ' ' || ch == '\\') {
                    break;
                }
            }
            if (skip > 0) {
                --skip;
            } else {
                if (breakAt != 0) {
                    switch (align) {
                        case 0:
                            this.graphics.drawString(text.substring(0, breakAt), x, yCursor, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            this.graphics.drawString(text.substring(0, breakAt), midX, yCursor, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 2:
                            this.graphics.drawString(text.substring(0, breakAt), x + actualWidth, yCursor, Graphics.TOP | Graphics.RIGHT);
                            break;
                    }
                }
                yCursor += lineHeight;
            }
            // Skips the break character, the space or backslash at breakAt, so it starts neither
            // the next line nor is drawn.
            text = text.substring(breakAt + 1);
            ++lineCount;
        }
        return lineCount;
    }

    void onExit() {
    }

    /**
     * Indexes 0 to 4 match the order of the mode 0 list; any other value leaves the labels
     * unchanged.
     */
    void loadLanguage(int language) {
        switch (language) {
            case 0:
                this.readStrings("en.txt");
                break;
            case 1:
                this.readStrings("fr.txt");
                break;
            case 2:
                this.readStrings("de.txt");
                break;
            case 3:
                this.readStrings("it.txt");
                break;
            case 4:
                this.readStrings("es.txt");
                break;
        }
    }

    /**
     * Reads exactly 83 strings into game.labels[0..82] in order, each in DataInputStream's readUTF
     * format: a two-byte length followed by modified UTF-8. If the stream ends early or is
     * missing, labels already read keep the new text and the rest keep their earlier values.
     */
    void readStrings(String fname) {
        InputStream inputStream = null;
        try {
            inputStream = this.getClass().getResourceAsStream(fname);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            for (int i = 0; i < 83; ++i) {
                this.game.labels[i] = dataInputStream.readUTF();
            }
            System.gc();
        } catch (Exception e) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    void init() {
    }

    /**
     * Opens or creates the "rfdata" store and reads record 1 as four big-endian ints into
     * settings[0..3]. It then sets sound from settings[2], where 0 means on. The finally block
     * closes the store on the empty-store return as well. When the store is empty or cannot be
     * opened, the method returns before touching sound, so the current defaults stay.
     */
    void loadGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("rfdata", true);
        } catch (Exception e) {
            System.out.println("Can't load saved data");
            return;
        }
        try {
            if (rs.getNumRecords() == 0) {
                System.out.println("No Save Data");
                return;
            }
            // Record 1 is assumed to be the saved block, since saveGame writes to record 1 or adds
            // the first record.
            byte[] recordData = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < 4; ++i) {
                this.game.settings[i] = dis.readInt();
            }
        } catch (Exception e) {
            System.out.println("Load Error");
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
        if (this.game.settings[2] == 0) {
            this.game.sound.enabled = true;
        } else {
            this.game.sound.enabled = false;
        }
    }

    /**
     * Writes settings[0..3] as four ints, 16 bytes in all, into one record. It overwrites record 1
     * when the store already has records, and otherwise adds the first one. Every exit path after
     * the store opens closes it, either directly or through the finally block.
     */
    void saveGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("rfdata", true);
        } catch (Exception e) {
            System.out.println("Record Error");
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < 4; ++i) {
                dos.writeInt(this.game.settings[i]);
            }
        } catch (IOException e) {
            System.out.println("Save Error #1");
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            return;
        }
        byte[] recordData = baos.toByteArray();

        try {
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, recordData, 0, recordData.length);
            } else {
                rs.addRecord(recordData, 0, recordData.length);
            }
        } catch (RecordStoreException ex) {
            System.out.println("Save Error #2");
            return;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
        // Reached only when the record write succeeded, because the error branch returns after its
        // finally block runs.
        System.out.println("Save complete");
    }

}
