/*
 * Checks MenuScreen and the settings through the Phone helpers by reading game.menu's mode,
 * cursor, highlight and scroll fields. It covers the five language files, the options pages and
 * the saving of their values across a restart, the scrolling pages, the slide beeps and the
 * credits. The numbers asserted for game.menu.mode are the screens that MenuScreen switches
 * between.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class MenuTest {
    /**
     * Listed in language-index order: mainMenu(2) and loadLanguage(2) both use de.txt.
     */
    static final String[] FILES = new String[]{"en.txt", "fr.txt", "de.txt", "it.txt", "es.txt"};
    // Every index that a screen reads (see the labels table); the rest stay empty.
    static final int[] USED = new int[]{0, 1, 2, 3, 4, 5, 8, 10, 11, 13, 14, 15, 18, 19, 20, 21, 22, 23, 24, 27, 28, 29,
            31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 58, 59, 60, 61, 62, 63, 64, 65, 78, 80, 81};

    @Test
    public void aLanguageOpensTheMainMenuInIt() throws Exception {
        RedFaction game = Phone.mainMenu(2);
        assertEquals(1, game.menu.mode);
        // The main menu shows labels in the order 0, 1, 3, 4, 2, 8, not in file order.
        String[] expected = new String[]{game.labels[0], game.labels[1], game.labels[3], game.labels[4], game.labels[2], game.labels[8]};
        for (int i = 0; i < expected.length; ++i) {
            assertEquals(expected[i], game.menu.items[i]);
        }
        assertEquals("Neues Spiel", game.menu.items[0]);
        // Each file holds exactly 83 strings, and every one that a screen reads has text.
        for (int f = 0; f < FILES.length; ++f) {
            DataInputStream in = new DataInputStream(MenuScreen.class.getResourceAsStream(FILES[f]));
            // Each string is read as a readUTF record. After 83 of them, read() must return -1, so
            // the file has no trailing bytes.
            for (int i = 0; i < 83; ++i) {
                in.readUTF();
            }
            assertEquals(FILES[f], -1, in.read());
            game.menu.loadLanguage(f);
            for (int i = 0; i < USED.length; ++i) {
                assertTrue(FILES[f] + " " + USED[i], game.labels[USED[i]].length() > 0);
            }
            // The story page shows labels[31] up to its backslash.
            assertTrue(game.labels[31].indexOf('\\') > 0);
        }
    }

    @Test
    public void aMissingLanguageFileLeavesTheLabels() throws Exception {
        RedFaction game = Phone.mainMenu(1);
        // A copy of the array is taken first, so the compare sees whether readStrings replaced any
        // entry.
        String[] before = (String[]) game.labels.clone();
        game.menu.readStrings("xx.txt");
        assertArrayEquals(before, game.labels);
    }

    @Test
    public void settingsAreShownSavedOnExitAndRestored() throws Exception {
        RedFaction game = Phone.mainMenu(0);
        Phone.choose(game, 1);
        assertEquals(2, game.menu.mode);
        Phone.choose(game, 0);
        assertEquals(10, game.menu.mode);
        Phone.choose(game, 1);
        // A settings value of 1 means off. Sound off also turns game.sound off at once.
        assertEquals(1, game.settings[2]);
        assertFalse(game.sound.enabled);
        // Vibration off too; the options menu comes back on the entry that led there.
        assertEquals(2, game.menu.mode);
        assertEquals(0, game.menu.cursor);
        Phone.choose(game, 1);
        assertEquals(11, game.menu.mode);
        // The stored choice (on) is drawn green.
        assertEquals(0, game.menu.highlight);
        Phone.choose(game, 1);
        // Vibration off is stored as 1, so LevelScreen's settings[3] == 0 check stops vibrating.
        assertEquals(1, game.settings[3]);
        Phone.press(game, Phone.SOFT_RIGHT);
        Phone.frames(game, Phone.SLIDE);
        assertEquals(1, game.menu.mode);
        // Exit is the last entry; the cursor is on Options (1).
        Phone.choose(game, 4);
        // A fresh game has sound on until the settings are read back. That happens after the
        // language is chosen, following 40 frames of start-up.
        game = Phone.restart();
        assertTrue(game.sound.enabled);
        Phone.frames(game, 40);
        Phone.choose(game, 0);
        assertEquals(1, game.menu.mode);
        assertEquals(1, game.settings[2]);
        assertEquals(1, game.settings[3]);
        assertFalse(game.sound.enabled);
        Phone.choose(game, 1);
        Phone.choose(game, 0);
        assertEquals(10, game.menu.mode);
        // The restored vibration value (off) is now the highlighted choice.
        assertEquals(1, game.menu.highlight);
    }

    @Test
    public void helpAndAboutPagesScroll() throws Exception {
        RedFaction game = Phone.mainMenu(0);
        // Help (2), then its controls page; back, then the story page; back twice, then About (3).
        Phone.choose(game, 2);
        Phone.choose(game, 0);
        // Mode 18 is the controls page, 19 the story page and 4 About. Mode 3 is the Help menu
        // between them.
        assertScrolls(game, 18);
        Phone.press(game, Phone.SOFT_RIGHT);
        Phone.frames(game, Phone.SLIDE);
        assertEquals(3, game.menu.mode);
        Phone.choose(game, 1);
        assertScrolls(game, 19);
        Phone.press(game, Phone.SOFT_RIGHT);
        Phone.frames(game, Phone.SLIDE);
        Phone.press(game, Phone.SOFT_RIGHT);
        Phone.frames(game, Phone.SLIDE);
        assertEquals(1, game.menu.mode);
        assertEquals(2, game.menu.cursor);
        Phone.choose(game, 1);
        assertScrolls(game, 4);
    }

    static void assertScrolls(RedFaction game, int mode) {
        assertEquals(mode, game.menu.mode);
        assertEquals(0, game.menu.scrollPos);
        game.canvas.keyPressed(Phone.DOWN);
        Phone.frames(game, 200);
        game.canvas.keyReleased(Phone.DOWN);
        int bottom = game.menu.scrollPos;
        assertTrue("scrolled " + bottom, bottom > 0);
        // After 200 frames of DOWN the position must have left 0 and stay no more than 7 past
        // scrollMax. 200 frames of UP must bring it back to exactly 0.
        assertTrue(bottom <= game.menu.scrollMax + 7);
        game.canvas.keyPressed(Phone.UP);
        Phone.frames(game, 200);
        game.canvas.keyReleased(Phone.UP);
        assertEquals(0, game.menu.scrollPos);
    }

    /**
     * Static so that the anonymous Sound below can count calls. It is reset just before the steps
     * being counted.
     */
    static int beeps;

    @Test
    public void slidesBeepUntilSoundIsTurnedOff() throws Exception {
        RedFaction game = Phone.mainMenu(0);
        // Overrides play to count calls instead of making a sound.
        Sound counter = new Sound(1000, 10) {
            public void play(int loops) {
                ++beeps;
            }
        };
        // All three static beeps are replaced, so any slide sound is counted whichever pitch it
        // uses.
        SoundPlayer.beepLow = counter;
        SoundPlayer.beepMid = counter;
        SoundPlayer.beepHigh = counter;
        beeps = 0;
        // Options, then Sound: two slides; Off, then back to the main menu: silent.
        Phone.choose(game, 1);
        Phone.choose(game, 0);
        Phone.choose(game, 1);
        Phone.press(game, Phone.SOFT_RIGHT);
        Phone.frames(game, Phone.SLIDE);
        assertEquals(1, game.menu.mode);
        // One beep each for the slides into Options and into Sound. After Off, the slide back to
        // the main menu makes none.
        assertEquals(2, beeps);
    }

    @Test
    public void creditsRollIntoTheMainMenu() throws Exception {
        RedFaction game = Phone.mainMenu(0);
        Phone.choose(game, 4);
        assertEquals(5, game.menu.mode);
        // Select skips the first list.
        Phone.press(game, Phone.SELECT);
        assertEquals(6, game.menu.mode);
        Phone.frames(game, 600);
        assertEquals(1, game.menu.mode);
        // The roll ends on the main menu with the cursor back on the credits entry.
        assertEquals(4, game.menu.cursor);
    }
}
