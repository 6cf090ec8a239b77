/* Random world generator */
public class worldgen {
    /**
     * Generated terrain as [column][row] block ids; M copies it after genworld.
     */
    public static int[][] map = new int[256][128];

    /* Generate world */
    public static void genworld() throws Exception {
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;

        /* Clean out world */
        for (x = 0; x <= 255; x++) {
            for (y = 0; y <= 127; y++) {
                map[x][y] = 0;
            }
        }

        /* Generate surface layers */
        for (x = 0; x <= 255; x++) {
            /* Generate surface */
            int blockType = (randoms.rnd_pr(30, 1, 0));
            // Rows 63, 64 and 65 are filled with rising chances of 31, 91 and 100 out of 101. Once
            // a row is filled, every row below it in that column is filled too, so the surface
            // steps by up to three tiles.
            map[x][128 / 2 - 1] = blockType;
            if (map[x][128 / 2 - 1] == 0) {
                blockType = (randoms.rnd_pr(90, 1, 0));
                map[x][128 / 2] = blockType;
            } else {
                map[x][128 / 2] = 1;
            }

            if (map[x][128 / 2] == 0) {
                blockType = (randoms.rnd_pr(99, 1, 0));
                map[x][128 / 2 + 1] = blockType;
            } else {
                map[x][128 / 2 + 1] = 1;
            }
        }

        // Rows 66 to 72 are solid block 1.
        for (x = 0; x <= 255; x++) {
            for (y = 128 / 2 + 2; y <= 128 / 2 + 8; y++) {
                map[x][y] = 1;
            }
        }

        // Rows 73 to 75 each become block 3 with rising chance, otherwise block 1, blending into
        // the block 3 fill from row 76 to 126.
        for (x = 0; x <= 255; x++) {
            int blockType = (randoms.rnd_pr(30, 3, 1));
            map[x][128 / 2 + 9] = blockType;
            blockType = (randoms.rnd_pr(90, 3, 1));
            map[x][128 / 2 + 10] = blockType;
            blockType = (randoms.rnd_pr(99, 3, 1));
            map[x][128 / 2 + 11] = blockType;
        }

        for (x = 0; x <= 255; x++) {
            for (y = 128 / 2 + 12; y <= 127 - 1; y++) {
                map[x][y] = 3;
            }
        }

        /* Generate trees; the leaves need a column on each side */
        for (x = 0; x <= 255; x++) {
            // A tree only grows on columns whose row 63 is filled and that have a neighbour on
            // each side. Its trunk of block 9 fills rows 62 to 60, with block 21 three wide on
            // rows 59 and 58 and single on row 57.
            if (randoms.rnd_pr(30, 1, 0) == 1 && map[x][128 / 2 - 1] != 0 && x > 0 && x < 255) {
                map[x][128 / 2 - 2] = 9;
                map[x][128 / 2 - 3] = 9;
                map[x][128 / 2 - 4] = 9;
                map[x][128 / 2 - 5] = 21;
                map[x - 1][128 / 2 - 5] = 21;
                map[x + 1][128 / 2 - 5] = 21;

                map[x][128 / 2 - 6] = 21;
                map[x - 1][128 / 2 - 6] = 21;
                map[x + 1][128 / 2 - 6] = 21;

                map[x][128 / 2 - 7] = 21;
            }
        }

        /* Scatter clusters of block 18 */
        for (x = 0; x <= 255; x++) {
            // Each cell from row 75 to 126 may start a 3 by 3 patch whose cells each turn into
            // block 18 with 51/101 chance. After a patch, x += 3 moves the inner scan three
            // columns right for the remaining rows. The x + w < 255 check keeps writes in range
            // even after these jumps push x past 255.
            for (y = 128 / 2 + 11; y <= 127 - 1; y++) {
                if (randoms.rnd_pr(5, 1, 0) == 1) {
                    for (w = 0; w <= 2; w++) {
                        for (h = 0; h <= 2; h++) {
                            if (x + w < 255 && y + h < 127 - 1) {
                                int blockType = (randoms.rnd_pr(50, 18, (map[x + w][y + h])));
                                map[x + w][y + h] = blockType;
                            }
                        }
                    }
                    x += 3;
                }
            }
        }

        /* Scatter clusters of block 17 */
        for (x = 0; x <= 255; x++) {
            for (y = 128 / 2 + 11; y <= 127 - 1; y++) {
                if (randoms.rnd_pr(4, 1, 0) == 1) {
                    for (w = 0; w <= 2; w++) {
                        for (h = 0; h <= 2; h++) {
                            if (x + w < 255 && y + h < 127 - 1) {
                                int blockType = (randoms.rnd_pr(40, 17, (map[x + w][y + h])));
                                map[x + w][y + h] = blockType;
                            }
                        }
                    }
                    x += 3;
                }
            }
        }

        /* Scatter clusters of block 16 */
        for (x = 0; x <= 255; x++) {
            // Later passes overwrite earlier ones and start deeper: block 16 from row 95, and
            // blocks 20 and 19 from row 113. The starting chances fall from 6/101 down to 2/101.
            for (y = 128 / 2 + 31; y <= 127 - 1; y++) {
                if (randoms.rnd_pr(3, 1, 0) == 1) {
                    for (w = 0; w <= 2; w++) {
                        for (h = 0; h <= 2; h++) {
                            if (x + w < 255 && y + h < 127 - 1) {
                                int blockType = (randoms.rnd_pr(25, 16, (map[x + w][y + h])));
                                map[x + w][y + h] = blockType;
                            }
                        }
                    }
                    x += 3;
                }
            }
        }

        /* Scatter clusters of block 20 */
        for (x = 0; x <= 255; x++) {
            for (y = 128 / 2 + 49; y <= 127 - 1; y++) {
                if (randoms.rnd_pr(2, 1, 0) == 1) {
                    for (w = 0; w <= 2; w++) {
                        for (h = 0; h <= 2; h++) {
                            if (x + w < 255 && y + h < 127 - 1) {
                                int blockType = (randoms.rnd_pr(40, 20, (map[x + w][y + h])));
                                map[x + w][y + h] = blockType;
                            }
                        }
                    }
                    x += 3;
                }
            }
        }

        /* Scatter clusters of block 19 */
        for (x = 0; x <= 255; x++) {
            for (y = 128 / 2 + 49; y <= 127 - 1; y++) {
                if (randoms.rnd_pr(1, 1, 0) == 1) {
                    for (w = 0; w <= 2; w++) {
                        for (h = 0; h <= 2; h++) {
                            if (x + w < 255 && y + h < 127 - 1) {
                                int blockType = (randoms.rnd_pr(20, 19, (map[x + w][y + h])));
                                map[x + w][y + h] = blockType;
                            }
                        }
                    }
                    x += 3;
                }
            }
        }

        // Turns the top block 1 of a column into 2 when the tile above it is empty. Each test
        // needs the row above to be 0, so at most one row per column changes. A column with a
        // trunk at row 62 keeps block 1 beneath it.
        for (x = 0; x <= 255; x++) {
            if (!(map[x][128 / 2 - 2] == 0 && map[x][128 / 2 - 1] == 1)) {
            } else {
                map[x][128 / 2 - 1] = 2;
            }
            if (!(map[x][128 / 2 - 1] == 0 && map[x][128 / 2] == 1)) {
            } else {
                map[x][128 / 2] = 2;
            }
            if (!(map[x][128 / 2] == 0 && map[x][128 / 2 + 1] == 1)) {
            } else {
                map[x][128 / 2 + 1] = 2;
            }
        }

        // Row 127 becomes block 6 in every column; the patches never reach it because y + h stays
        // below 126.
        for (x = 0; x <= 255; x++) {
            map[x][127] = 6;
        }
    }

    public static int getblock(int x, int y) throws Exception {
        int block = 0;

        block = map[x][y];

        return block;
    }

    public static int getply() throws Exception {
        /* Get start Y co-ordinate for player */
        int y = 0;
        int x = 0;
        int wy = 0;

        // Scans column 128 from the top. Because row 127 is always 6, a block is always found. A
        // tree on that column puts the spawn on its top.
        for (wy = 0; wy <= 127; wy++) {
            if (map[128][wy] == 0) {
            } else {
                // The player is two tiles tall, so its top goes two rows above the first block:
                // surface row 63 gives y = 61 * 16 = 976, and the feet end at pixel 1007, just
                // above row 63.
                y = (wy - 2) * 16;
                break;
            }
        }

        return y;
    }
}
