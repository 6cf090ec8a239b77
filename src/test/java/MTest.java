/*
 * Drives the game from JUnit on a headless emulator, one loop turn at a time, through M's static
 * fields. A single M instance is used only to send key presses and releases. tap and hold step
 * frames while a key is down, and pixel reads colours back from M.I to check drawing. Tests edit
 * the map, position or inventory directly, then check the effects of keys.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/* What the player does, through M, over the state that M.R sets up */
public class MTest {
    /**
     * Opaque ARGB colours are compared exactly with getRGB results, which include alpha, so the FF
     * top byte is needed.
     */
    static final int SKY = 0xFF00FFFF;
    static final int TERRAIN = 0xFF8B5A2B;
    static final int PLAYER = 0xFFC80000;
    /**
     * Used only to send key events; the tests read the results from M's static fields.
     */
    static M keys;

    @BeforeClass
    public static void device() {
        // The emulator is started first, so a device exists when M is constructed.
        Headless.main(new String[0]);
        keys = new M();
    }

    /* R sets the game up and runs its loop up to T.repaint(), which ends it with no canvas */
    @Before
    public void start() throws Exception {
        // Each test gets a fresh 176 x 220 image; the hotbar positions and cursor pixels below are
        // worked out from its size.
        M.I = Image.createImage(176, 220);
        M.G = M.I.getGraphics();
        M.T = null;
        // fail() flags R returning normally; only a NullPointerException is caught, so any other
        // ending fails the setup.
        try {
            M.R();
            fail();
        } catch (NullPointerException e) {
        }
    }

    /* An empty world with a floor at row 70 and the player standing on it at column 128 */
    static void flat() throws Exception {
        // All 256 columns and 128 rows are cleared except row 70, so results don't depend on the
        // generated world.
        for (int x = 0; x <= 255; x++) {
            for (int y = 0; y <= 127; y++) {
                M.map[x][y] = y == 70 ? 1 : 0;
            }
        }
        // Positions are in pixels, 16 per cell: column 128 is x 2048 and row 68 is y 1088.
        M.x = 128 * 16;
        M.y = 68 * 16;
        // One frame runs physics and drawing once on the new map before the test goes on.
        frame();
    }

    /* One turn of R's loop */
    static void frame() throws Exception {
        M.keyhandler();
        M.phyhandler();
        M.game();
        M.draw();
    }

    static void tap(int key) throws Exception {
        hold(key, 1);
    }

    /**
     * The key is down for exactly the given number of loop turns and is released after the last
     * one.
     */
    static void hold(int key, int frames) throws Exception {
        keys.keyPressed(key);
        for (int i = 0; i < frames; i++) {
            frame();
        }
        keys.keyReleased(key);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        M.I.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void startLoadsTheImagesAndStandsThePlayerOnTheWorld() throws Exception {
        // Block 1's 8-pixel texture has TERRAIN at its centre, the same colour the hotbar test
        // expects for an item 1 slot.
        assertEquals(8, M.tex8[1].getHeight());
        int[] rgb = new int[1];
        M.tex8[1].getRGB(rgb, 0, 1, 4, 4, 1, 1);
        assertEquals(TERRAIN, rgb[0]);

        assertTrue(Arrays.deepEquals(worldgen.map, M.map));
        // The PLAYER pixel is sampled 4 right and 16 down from the screen position x - camx, y -
        // camy.
        assertEquals(PLAYER, pixel(M.x - M.camx + 4, M.y - M.camy + 16));
        assertNotEquals(SKY, pixel(M.I.getWidth() / 2, 8));
    }

    @Test
    public void eachWorldIsNew() throws Exception {
        int[][] first = new int[256][];
        for (int x = 0; x <= 255; x++) {
            // Cloning each column keeps first apart from M.map's arrays, so a rewrite in place
            // still shows up as a difference.
            first[x] = M.map[x].clone();
        }
        Thread.sleep(5);
        M.newworld();
        assertFalse(Arrays.deepEquals(first, M.map));
    }

    @Test
    public void walkAndJumpOnTheFloor() throws Exception {
        flat();
        assertEquals(68 * 16, M.y);
        // Holding -4 for three frames moves 2 pixels a frame, 2048 + 6 = 2054, and sets pos to 1.
        hold(-4, 3);
        assertEquals(128 * 16 + 6, M.x);
        assertEquals(1, M.pos);
        // With no key down the next frame leaves x alone, so movement stops with the key.
        frame();
        assertEquals(128 * 16 + 6, M.x);
        // Two frames of -3 give 2054 - 4 = 2050 and set pos back to 0.
        hold(-3, 2);
        assertEquals(128 * 16 + 2, M.x);
        assertEquals(0, M.pos);

        // One frame of -5 on the floor lifts y by 6, from 1088 to 1082.
        hold(-5, 1);
        assertEquals(68 * 16 - 6, M.y);
    }

    @Test
    public void blocksAndTheWorldsEdgesStopThePlayer() throws Exception {
        flat();
        M.map[129][69] = 1;
        M.x = 129 * 16 - 10;
        // Moving right from 2054 stops at 2056 = 129 * 16 - 8, eight pixels short of the block,
        // instead of reaching 2060.
        hold(-4, 3);
        assertEquals(129 * 16 - 8, M.x);

        // At the left edge, two frames of -3 leave x at 0.
        M.x = 0;
        hold(-3, 2);
        assertEquals(0, M.x);
        // At the right edge, 4084 + 6 would be 4090, but x stops at 4086 = 256 * 16 - 10.
        M.x = 4084;
        hold(-4, 3);
        assertEquals(4086, M.x);

        // A block at row 66 caps the jump: the highest y reached is 67 * 16 = 1072, and the player
        // lands back at 1088.
        M.map[128][66] = 1;
        M.x = 128 * 16;
        hold(-5, 1);
        int top = M.y;
        for (int i = 0; i < 20; i++) {
            frame();
            top = Math.min(top, M.y);
        }
        assertEquals(67 * 16, top);
        assertEquals(68 * 16, M.y);
    }

    @Test
    public void jumpOnlyFromTheGround() throws Exception {
        flat();
        M.y = 60 * 16;
        M.fall = -1;
        M.vely = 0;
        M.jmp = 0;
        // Pressing -5 in midair only leaves vely at -1; the player still falls to the floor at
        // 1088 within 30 frames, with jmp back at -1.
        hold(-5, 1);
        assertEquals(-1, M.vely);
        for (int i = 0; i < 30; i++) {
            frame();
        }
        assertEquals(68 * 16, M.y);
        assertEquals(-1, M.jmp);
    }

    @Test
    public void cursorModeMovesTheCursorInsideTheWorldAndDrawsIt() throws Exception {
        flat();
        // Key 48 sets mode to -1 and puts the cursor on the player's cell: 2048 / 16 = 128 and
        // 1088 / 16 = 68.
        tap(48);
        assertEquals(-1, M.mode);
        assertEquals(128, M.curx);
        assertEquals(68, M.cury);
        tap(-4);
        tap(-2);
        assertEquals(129, M.curx);
        assertEquals(69, M.cury);
        assertEquals(128 * 16, M.x);
        // Cell (129, 69) is empty, so a non-sky pixel at its centre on screen means the cursor was
        // drawn there.
        assertNotEquals(SKY, pixel(129 * 16 - M.camx + 8, 69 * 16 - M.camy + 8));

        // The cursor stays within columns 0..255 and rows 0..127, the map's bounds.
        M.curx = 0;
        M.cury = 0;
        tap(-3);
        tap(-1);
        assertEquals(0, M.curx);
        assertEquals(0, M.cury);
        M.curx = 255;
        M.cury = 127;
        tap(-4);
        tap(-2);
        assertEquals(255, M.curx);
        assertEquals(127, M.cury);

        tap(48);
        assertEquals(0, M.mode);
    }

    @Test
    public void digLeavesADropThatWalkingOverPicksUp() throws Exception {
        flat();
        // Moving the cursor to (129, 69) and pressing -5 digs the item 5 placed there.
        M.map[129][69] = 5;
        tap(48);
        tap(-4);
        tap(-2);
        tap(-5);
        assertEquals(0, M.map[129][69]);
        // The drop lands at the cell's pixel corner, (129 * 16, 69 * 16) = (2064, 1104).
        assertEquals(5, M.drop[0].item_d);
        assertEquals(129 * 16, M.drop[0].x_d);
        assertEquals(69 * 16, M.drop[0].y_d);
        // The cell above, (129, 68), is empty, so digging it makes no drop and drop slot 1 stays
        // 0.
        tap(-1);
        tap(-5);
        assertEquals(0, M.drop[1].item_d);

        tap(48);
        // Eight frames right take x from 2048 to 2064, onto the drop, which empties drop slot 0
        // and puts one item 5 in inv[0].
        hold(-4, 8);
        assertEquals(0, M.drop[0].item_d);
        assertEquals(5, M.inv[0].item_i);
        assertEquals(1, M.inv[0].sum_i);
    }

    @Test
    public void pickUpStacksUpTo64InTheFirstSlotThatFits() throws Exception {
        flat();
        M.inv[0].item_i = 5;
        M.inv[0].sum_i = 64;
        M.inv[1].item_i = 7;
        M.inv[1].sum_i = 3;
        M.inv[3].item_i = 5;
        M.inv[3].sum_i = 10;
        // The drops are made at the player's own position, so the next frame picks them all up.
        M.createdrop(5, M.x, M.y);
        M.createdrop(7, M.x, M.y);
        M.createdrop(9, M.x, M.y);
        frame();
        // Slot 0 is full at 64, so item 5 goes to empty slot 2, which comes before slot 3's stack
        // of 5 (that stays at 10); item 7 stacks on slot 1 and item 9 takes the next empty slot,
        // 4.
        assertEquals(64, M.inv[0].sum_i);
        assertEquals(4, M.inv[1].sum_i);
        assertEquals(5, M.inv[2].item_i);
        assertEquals(1, M.inv[2].sum_i);
        assertEquals(10, M.inv[3].sum_i);
        assertEquals(9, M.inv[4].item_i);
    }

    @Test
    public void hotbarPicksASlotAndShowsItsBlockAndCount() throws Exception {
        // After 42, invslot is 0; ten presses of 35 reach only 8, and one 42 steps back to 7.
        tap(42);
        assertEquals(0, M.invslot);
        for (int i = 0; i < 10; i++) {
            tap(35);
        }
        assertEquals(8, M.invslot);
        tap(42);
        assertEquals(7, M.invslot);

        M.inv[2].item_i = 1;
        M.inv[2].sum_i = 1;
        M.inv[3].item_i = 1;
        M.inv[3].sum_i = 5;
        frame();
        // Nine 18-pixel slots, 162 wide, start 81 left of centre: 88 - 81 = 7 on the 176-wide
        // image.
        int guiX = M.I.getWidth() / 2 - 81;
        assertEquals(TERRAIN, pixel(guiX + 2 * 18 + 8, 8));
        // Black marks the count only in slot 3, which holds 5, not in slot 2, which holds 1.
        assertFalse(hasBlack(guiX + 2 * 18 + 1));
        assertTrue(hasBlack(guiX + 3 * 18 + 1));
    }

    /**
     * Scans a 16 x 16 square from row 1 for an opaque black pixel.
     */
    static boolean hasBlack(int x) {
        int[] rgb = new int[16 * 16];
        M.I.getRGB(rgb, 0, 16, x, 1, 16, 16);
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] == 0xFF000000) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void placeTakesOneFromTheSlotOnlyOnAnEmptyCell() throws Exception {
        flat();
        M.inv[0].item_i = 5;
        M.inv[0].sum_i = 1;
        tap(48);
        tap(-4);
        // Key 51 puts slot 0's item 5 in the empty cell (129, 68) and lowers its count from 1 to
        // 0.
        tap(51);
        assertEquals(5, M.map[129][68]);
        assertEquals(0, M.inv[0].sum_i);
        tap(-4);
        // With the count at 0, nothing is placed at (130, 68).
        tap(51);
        assertEquals(0, M.map[130][68]);

        M.inv[0].sum_i = 1;
        tap(-2);
        tap(-2);
        // Cell (130, 70) is floor, so placing leaves it at 1 and keeps the count at 1.
        tap(51);
        assertEquals(1, M.map[130][70]);
        assertEquals(1, M.inv[0].sum_i);
    }

    @Test
    public void key7TogglesDebug() throws Exception {
        // Key 55 switches deb between -1 and 0.
        tap(55);
        assertEquals(-1, M.deb);
        tap(55);
        assertEquals(0, M.deb);
    }
}
