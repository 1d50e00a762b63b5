/*
 * Checks that the MIDlet starts in state 1, and that 40 frames of loading end in state 2 with menu
 * mode 0, progress at 256, level tiles set and each image named by gfxIds and tileOrder loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingEndsInTheLanguageMenuWithEveryImage() throws Exception {
        RedFaction game = Phone.start();
        assertEquals(1, game.state);
        Phone.frames(game, 40);
        assertEquals(2, game.state);
        assertEquals(0, game.menu.mode);
        assertEquals(256, game.progress);
        assertNotNull(game.level.tiles);
        for (int i = 0; i < game.gfxIds.length; ++i) {
            // The image's entry in gfxNames is the failure message, so a missing image is reported
            // by name.
            assertNotNull(RedFaction.gfxNames[game.gfxIds[i]], game.images[game.gfxIds[i]]);
        }
        for (int i = 0; i < game.tileOrder.length; ++i) {
            assertNotNull(RedFaction.gfxNames[game.tileOrder[i]], game.images[game.tileOrder[i]]);
        }
    }
}
