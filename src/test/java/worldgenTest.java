/*
 * Generates twenty worlds, seeds 1 to 20, with randoms.srand and worldgen.genworld. It checks the
 * bands of block values that every column must have and that trees stand on the surface with their
 * leaves in place. It also checks the range of randoms.rnd and both answers of randoms.rnd_pr.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/* The world's layers, and the numbers they are drawn from */
public class worldgenTest {
    @Test
    public void layersFromSurfaceToBedrock() throws Exception {
        for (int seed = 1; seed <= 20; seed++) {
            randoms.srand(seed);
            worldgen.genworld();
            for (int x = 0; x <= 255; x++) {
                // Rows 0..56 must be empty, 66..72 all 1, 76..126 either 3 or 16..20, and row 127
                // is 6.
                for (int y = 0; y <= 56; y++) {
                    assertEquals(0, worldgen.map[x][y]);
                }
                for (int y = 66; y <= 72; y++) {
                    assertEquals(1, worldgen.map[x][y]);
                }
                for (int y = 76; y <= 126; y++) {
                    int b = worldgen.map[x][y];
                    assertTrue(b == 3 || (b >= 16 && b <= 20));
                }
                assertEquals(6, worldgen.map[x][127]);
            }

            // getply() is in pixels; / 16 + 2 gives the cell two rows down, e.g. 1088 gives 70,
            // which must be solid with an empty cell above.
            int top = worldgen.getply() / 16 + 2;
            assertTrue(worldgen.map[128][top] > 0);
            assertEquals(0, worldgen.map[128][top - 1]);
        }
    }

    @Test
    public void treesStandOnTheSurfaceWithRoomForTheirLeaves() throws Exception {
        int trees = 0;
        for (int seed = 1; seed <= 20; seed++) {
            randoms.srand(seed);
            worldgen.genworld();
            // Columns 0 and 255 never get a 9 at row 62, so leaves at x - 1 and x + 1 stay inside
            // the map.
            assertNotEquals(9, worldgen.map[0][62]);
            assertNotEquals(9, worldgen.map[255][62]);
            for (int x = 1; x <= 254; x++) {
                // A 9 at row 62 needs solid ground at 63, another 9 at 60, and 21 at (x - 1, 59),
                // (x + 1, 58) and (x, 57).
                if (worldgen.map[x][62] == 9) {
                    trees++;
                    assertTrue(worldgen.map[x][63] > 0);
                    assertEquals(9, worldgen.map[x][60]);
                    assertEquals(21, worldgen.map[x - 1][59]);
                    assertEquals(21, worldgen.map[x + 1][58]);
                    assertEquals(21, worldgen.map[x][57]);
                }
            }
        }
        assertTrue(trees > 0);
    }

    @Test
    public void rndStaysUnderItsLimitAndRndPrGivesBothAnswers() throws Exception {
        randoms.srand(12345);
        boolean top = false;
        for (int i = 0; i < 10000; i++) {
            // With seed 12345, rnd(101) stays within 0..100 and reaches 100 within 10000 draws.
            int r = randoms.rnd(101);
            assertTrue(r >= 0 && r < 101);
            top |= r == 100;
        }
        assertTrue(top);
        // rnd_pr returns its second argument for 100 and its third for -1.
        assertEquals(7, randoms.rnd_pr(100, 7, 3));
        assertEquals(3, randoms.rnd_pr(-1, 7, 3));
    }
}
