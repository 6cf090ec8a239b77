import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable {
    public static M T;
    public static Image I;
    public static Graphics G;

    /**
     * Code of the latest press; keyhandler reads it once and zeroes it, so it drives one-shot
     * actions.
     */
    public static int KC;
    /**
     * Code of the key being held, zeroed by any release; it drives walking and jumping on every
     * frame.
     */
    public static int KP;
    public static Random RNG;
    /**
     * Cursor position in tiles: curx stays in 0..255 and cury in 0..127.
     */
    public static int curx;
    public static int cury;
    public static int fx;
    public static int fy;
    /**
     * Vertical speed in pixels per frame, positive upward because phyhandler subtracts it from y.
     */
    public static int vely;
    public static int velx;
    /**
     * Subtracted from vely on each falling frame; jmp is -1 while the player may jump, and fall is
     * -1 once gravity is active.
     */
    public static int acc;
    public static int jmp;
    public static int fall;
    /**
     * 0 while walking, -1 in cursor mode; keyhandler flips it with bitwise not.
     */
    public static int mode;
    public static int key;
    /**
     * Live world as map[column][row] of block ids, where 0 is an empty tile.
     */
    public static int[][] map;
    /**
     * 16-pixel tile images indexed by block id; tex8 holds 8-pixel copies for drops.
     */
    public static Image[] tex;
    public static Image[] tex8;
    /**
     * Player frames chosen by pos: 0 after walking left, 1 after walking right.
     */
    public static Image[] plr;
    public static Image[] gui;
    public static int pos;
    public static Image sun;
    /**
     * Selected hotbar slot, kept in 0..8.
     */
    public static int invslot;
    public static int y;
    /**
     * Debug overlay is drawn while this is -1; it is flipped with bitwise not.
     */
    public static int deb;
    /**
     * Left edge of the player in world pixels; together with y it is the top-left of an 8 by 32
     * pixel box.
     */
    public static int x;
    public static int camy;
    public static int camx;

    /**
     * 36 slots with item id item_i and count sum_i, at most 64 per slot; the first 9 form the
     * hotbar.
     */
    public static R_0[] inv;

    /**
     * Pool of 256 ground items in world pixels; item_d 0 marks a free entry.
     */
    public static R_1[] drop;

    /**
     * time is the timestamp of the last proc_fps call, and del1 is the end of the last frame cap.
     */
    public static int time;
    public static int del1;
    public static int del2;
    public static int dt;
    public static int fps;
    /**
     * IC[0] serves as the loop index in R.
     */
    public static int[] IC;


    public M() {
        // false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
    }

    public void paint(Graphics g) {
        // Copies the finished frame from I; R triggers this through repaint and serviceRepaints.
        g.drawImage(I, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public void run() {
        try {
            // An exception from R ends the thread, and the empty catch discards it.
            R();
        } catch (Exception e) {
        }
    }

    public void keyPressed(int keyCode) {
        // The same code goes both to the one-shot slot and to the held slot.
        KC = keyCode;
        KP = keyCode;
    }

    public void keyReleased(int keyCode) {
        // Any release clears KP, even if another key is still held.
        KP = 0;
    }

    /* Generate a new world */
    public static void newworld() throws Exception {
        int x = 0;
        int y = 0;

        randoms.srand((int) System.currentTimeMillis());

        worldgen.genworld();

        // Copies cell by cell into M.map, which is a separate array, so mining and placing leave
        // worldgen.map as generated; getply still reads that generated terrain.
        for (x = 0; x <= 255; x++) {
            for (y = 0; y <= 127; y++) {
                int blockType = (worldgen.getblock(x, y));
                map[x][y] = blockType;
            }
        }
    }

    /* Calculate FPS */
    public static void proc_fps() throws Exception {
        // dt is the milliseconds since the previous call; for example, 40 ms gives 1000 / 40 = 25
        // fps.
        dt = ((int) System.currentTimeMillis()) - time;
        time = (int) System.currentTimeMillis();
        fps = 1000 / dt;
    }

    /* Cap FPS */
    public static void maxfps() throws Exception {
        // Busy-waits until 30 ms have passed since the last frame ended, which caps the loop near
        // 33 frames per second.
        while ((del2 = (int) System.currentTimeMillis()) - del1 < 30) {
        }

        ;

        del1 = (int) System.currentTimeMillis();
    }

    /* Load textures */
    public static void loadtexture() throws Exception {
        int x = 0;
        int y = 0;
        int c = 0;
        Image tile = Image.createImage(1, 1);
        Image sheet;

        sheet = Image.createImage("/terrain.png");

        // Tile index c = row * 16 + column on a 16 by 16 grid of 16-pixel tiles, so block id 17
        // comes from pixel (16, 16); map, inv and drop all store this index.
        c = 0;
        for (y = 0; y <= 15; y++) {
            for (x = 0; x <= 15; x++) {
                tile = Lib_canvas.rotate_image_from_image(sheet, x * 16, y * 16, 16, 16, 0);
                tex[c] = tile;

                // The same region resized to 8 by 8, which is used to draw drops.
                tile = Lib_canvas.resize_image(Lib_canvas.rotate_image_from_image(sheet, x * 16, y * 16, 16, 16, 0), 8, 8);
                tex8[c] = tile;

                c++;
            }

            ;
        }

        ;

        sheet = Image.createImage("/char.png");

        // Two 8 by 32 player frames, taken at pixel columns 0 and 24.
        tile = Lib_canvas.rotate_image_from_image(sheet, 0, 0, 8, 32, 0);
        plr[0] = tile;

        tile = Lib_canvas.rotate_image_from_image(sheet, 24, 0, 8, 32, 0);
        plr[1] = tile;

        sheet = Image.createImage("/gui.png");
        // A 16 by 16 frame marks the cursor and the selected slot, and a 162 by 18 strip forms the
        // hotbar.
        tile = Lib_canvas.rotate_image_from_image(sheet, 0, 0, 16, 16, 0);
        gui[0] = tile;

        tile = Lib_canvas.rotate_image_from_image(sheet, 0, 48, 162, 18, 0);
        gui[1] = tile;

        tile = Image.createImage("/sun.png");
        tile = Lib_canvas.resize_image(tile, I.getWidth() / 8, I.getWidth() / 8);
        sun = tile;
    }

    /* Collision detection */
    public static int coll() throws Exception {
        int check = 0;
        int bx = 0;
        int by = 0;
        int bx7 = 0;
        int by3 = 0;
        int by2 = 0;

        // Samples the left and right columns (x, x+7) against the top, middle and bottom rows (y,
        // y+15, y+31) of the player box. The middle row is needed because a 16-pixel tile can lie
        // wholly between y and y+31. For x = 20 and y = 40, both columns are tile 1 and the rows
        // are tiles 2, 3 and 4.
        bx = x / 16;
        by = y / 16;
        bx7 = (x + 7) / 16;
        by2 = (y + 15) / 16;
        by3 = (y + 31) / 16;

        // Outside the map no cell is read and 0 is returned, so the border counts as open space.
        if (bx >= 0 && bx7 <= 255 && by >= 0 && by3 <= 127) {
            if (map[bx][by] > 0 || map[bx7][by] > 0 || map[bx][by2] > 0 || map[bx][by3] > 0 || map[bx7][by2] > 0 || map[bx7][by3] > 0) {
                check = -1;
            } else {
                check = 0;
            }

            ;
        } else {
            check = 0;
        }

        ;

        return check;
    }

    /* Create a block drop */
    public static void createdrop(int item, int x, int y) throws Exception {
        int i = 0;

        // An empty tile (0) yields no drop, so mining air does nothing.
        if (item <= 0) {
            return;
        }

        ;

        // Takes the first free entry; when all 256 are in use, the item is discarded.
        for (i = 0; i <= 255; i++) {
            if (drop[i].item_d == 0) {
                drop[i].item_d = item;
                drop[i].x_d = x;
                drop[i].y_d = y;

                return;
            }

            ;
        }

        ;
    }

    /* Pick up dropped items */
    public static void getdrop() throws Exception {
        int d = 0;
        int i = 0;

        for (d = 0; d <= 255; d++) {
            if (drop[d].item_d > 0) {

                // Overlap test between the 8 by 32 player box and the 8 by 8 drop box.
                if (x + 8 > drop[d].x_d && x < drop[d].x_d + 8 && y + 32 > drop[d].y_d && y < drop[d].y_d + 8) {
                    for (i = 0; i <= 35; i++) {
                        // Finds the first slot under 64 that holds the same item or is empty. An
                        // empty slot may keep an old item_i, which is overwritten here. If no slot
                        // fits, the drop stays on the ground.
                        if (inv[i].sum_i < 64 && (inv[i].item_i == drop[d].item_d || inv[i].sum_i < 1)) {
                            inv[i].item_i = drop[d].item_d;
                            inv[i].sum_i = inv[i].sum_i + 1;

                            drop[d].item_d = 0;

                            break;
                        }

                        ;
                    }

                    ;

                    ;
                }

                ;
            }

            ;
        }

        ;
    }

    /* Place block at x y */
    public static void setblock(int x, int y) throws Exception {
        // Only fills an empty tile. item_i stays set when the count reaches 0, so draw and this
        // check rely on sum_i.
        if (map[x][y] == 0 && inv[invslot].item_i > 0 && inv[invslot].sum_i > 0) {
            int blockType = (inv[invslot].item_i);
            map[x][y] = blockType;

            inv[invslot].sum_i = inv[invslot].sum_i - 1;
        }

        ;
    }

    /* Render / Draw the game */
    public static void draw() throws Exception {
        int x = 0;
        int y = 0;
        int i = 0;

        int startBlockX = 0;
        int startBlockY = 0;
        int endBlockX = 0;
        int endBlockY = 0;

        int guiX = 0;

        G.setColor(0, 255, 255);
        G.fillRect(0, 0, I.getWidth(), I.getHeight());

        // Centers the camera on (x + 4, y + 4) and clamps it to the world; with a 240-pixel-wide
        // screen and x = 2048, camx = 2052 - 120 = 1932.
        camx = (M.x + 4) - I.getWidth() / 2;
        camy = (M.y + 4) - I.getHeight() / 2;

        if (camx < 0) {
            camx = 0;
        }

        ;

        if (camx > 4096 - I.getWidth()) {
            camx = 4096 - I.getWidth();
        }

        ;

        if (camy < 0) {
            camy = 0;
        }

        ;

        if (camy > 2048 - I.getHeight()) {
            camy = 2048 - I.getHeight();
        }

        ;

        // Inclusive range of visible tiles, clamped to the map; camx 1932 with width 240 gives
        // columns 120 to 135.
        startBlockX = camx / 16;
        startBlockY = camy / 16;

        endBlockX = (camx + I.getWidth()) / 16;
        endBlockY = (camy + I.getHeight()) / 16;

        if (startBlockX < 0) {
            startBlockX = 0;
        }

        ;

        if (startBlockY < 0) {
            startBlockY = 0;
        }

        ;

        if (endBlockX > 255) {
            endBlockX = 255;
        }

        ;

        if (endBlockY > 127) {
            endBlockY = 127;
        }

        ;

        for (x = startBlockX; x <= endBlockX; x++) {
            for (y = startBlockY; y <= endBlockY; y++) {
                if (map[x][y] > 0) {
                    G.drawImage(tex[map[x][y]], x * 16 - camx, y * 16 - camy, Graphics.LEFT | Graphics.TOP);
                }
            }

            ;
        }

        ;

        // Drops are drawn after the tiles, and the player after the drops, so each lies on top of
        // the one before.
        for (i = 0; i <= 255; i++) {
            if (drop[i].item_d > 0) {
                G.drawImage(tex8[(drop[i].item_d)], drop[i].x_d - camx, drop[i].y_d - camy, Graphics.LEFT | Graphics.TOP);
            }

            ;
        }

        ;

        G.drawImage(plr[(pos)], M.x - camx, M.y - camy, Graphics.LEFT | Graphics.TOP);

        // Centers the hotbar strip horizontally.
        guiX = (I.getWidth() / 2) - (gui[1].getWidth() / 2);

        if (mode != 0) {
            G.drawImage(gui[0], curx * 16 - camx, cury * 16 - camy, Graphics.LEFT | Graphics.TOP);
        }

        ;

        G.drawImage(gui[1], guiX, 0, Graphics.LEFT | Graphics.TOP);

        // Slot i sits at guiX + i * 18 + 1, a 16-pixel icon plus a 2-pixel gap, so slot 3 lands at
        // guiX + 55. A count of 1 is not printed.
        for (i = 0; i <= 8; i++) {
            if (inv[i].item_i > 0 && inv[i].sum_i > 0) {
                G.drawImage(tex[(inv[i].item_i)], guiX + i * 16 + i * 2 + 1, 1, Graphics.LEFT | Graphics.TOP);

                if (inv[i].sum_i > 1) {
                    G.setColor(0, 0, 0);
                    G.drawString("" + inv[i].sum_i + "", guiX + i * 16 + i * 2 + 1, 1, Graphics.LEFT | Graphics.TOP);
                }

                ;
            }

            ;
        }

        ;

        G.drawImage(gui[0], guiX + invslot * 16 + invslot * 2 + 1, 1, Graphics.LEFT | Graphics.TOP);
    }

    /* Handle input from user; -1 up, -2 down, -3 left, -4 right, -5 fire */
    public static void keyhandler() throws Exception {
        // Clearing KC here makes a single press act on only one frame.
        key = KC;
        KC = 0;

        if (key == KEY_NUM0) {
            // ~0 is -1 and ~-1 is 0, so this flips mode; each toggle puts the cursor on the tile
            // at the player's top-left.
            mode = ~mode;

            curx = x / 16;
            cury = y / 16;
        }

        ;

        if (key == KEY_POUND) {
            invslot = invslot + 1;
            if (invslot > 8) {
                invslot = 8;
            }

            ;
        }

        ;

        if (key == KEY_STAR) {
            invslot = invslot - 1;
            if (invslot < 0) {
                invslot = 0;
            }

            ;
        }

        ;

        if (key == KEY_NUM7) {
            deb = ~deb;
        }

        ;

        if (mode == 0) {
            // Walking reads the held key KP, so movement repeats while the key is held. Cursor
            // mode keeps key = KC, so the cursor moves one tile per press.
            key = KP;

            if (key == -5) {
                // A jump needs jmp == -1, which phyhandler sets on landing; vely 7 with acc 1
                // rises 6+5+4+3+2+1 = 21 pixels.
                if (jmp == -1) {
                    vely = 7;
                    jmp = 0;
                    fall = -1;
                }

                ;
            }

            ;

            if (key == -3) {
                // Moves first and undoes the move if coll reports an overlap with a solid tile.
                x = x - velx;
                pos = 0;

                if (coll() != 0) {
                    x = x + velx;
                }

                ;
            }

            ;

            if (key == -4) {
                x = x + velx;
                pos = 1;

                if (coll() != 0) {
                    x = x - velx;
                }

                ;
            }

            ;
        } else {
            if (key == -1) {
                cury = cury - 1;
                if (cury < 0) {
                    cury = 0;
                }

                ;
            }

            ;
            if (key == -2) {
                cury = cury + 1;
                if (cury > 127) {
                    cury = 127;
                }

                ;
            }

            ;
            if (key == -3) {
                curx = curx - 1;
                if (curx < 0) {
                    curx = 0;
                }

                ;
            }

            ;
            if (key == -4) {
                curx = curx + 1;
                if (curx > 255) {
                    curx = 255;
                }

                ;
            }

            ;

            if (key == -5) {
                // Drops the tile at its pixel position before clearing it.
                createdrop(map[curx][cury], curx * 16, cury * 16);

                map[curx][cury] = 0;
            }

            ;

            if (key == KEY_NUM3) {
                setblock(curx, cury);
            }

            ;
        }

        ;
    }

    /* Handle gravity and physics */
    public static void phyhandler() throws Exception {
        // While falling, vely drops by acc each frame but stops at -16, so the fastest fall is 16
        // pixels, one tile, per frame.
        if (fall == -1) {
            if (vely > -16) {
                vely = vely - acc;
            }

            ;

            y = y - vely;
        }

        ;

        // Pushes the player out one pixel at a time. When moving down (vely < 0) the push is
        // upward and marks a landing with jmp = -1; otherwise it is downward, ending a rise into a
        // ceiling. A resting player sinks one pixel each frame and is pushed back, which keeps jmp
        // at -1.
        if (coll() == -1) {
            while (coll() == -1) {
                if (vely < 0) {
                    y = y - 1;
                    jmp = -1;
                } else {
                    y = y + 1;
                    vely = 0;
                    jmp = 0;
                }
            }
            ;

            vely = 0;
        } else {
            // Gravity switches on as soon as the player touches no solid tile.
            fall = -1;
        }

        ;
    }

    /* Update game logic */
    public static void game() throws Exception {
        getdrop();

        if (x < 0) {
            x = 0;
        }

        ;

        // Keeps x in 0..4086, so the 8-pixel box ends by pixel 4094.
        if (x + 8 > 4094) {
            x = 4086;
        }

        ;
    }

    /* Run the game */
    public static void R() throws Exception {
        RNG = new Random();

        IC = new int[25];

        KC = 0;
        KP = 0;

        x = 0;
        y = 0;
        camx = 0;
        camy = 0;
        pos = 0;
        curx = 0;
        cury = 0;
        fx = 0;
        fy = 0;
        velx = 0;
        vely = 0;
        acc = 0;
        jmp = 0;
        fall = 0;
        mode = 0;
        key = 0;

        map = new int[256][128];
        tex = new Image[256];
        // Fills every slot with a 1 by 1 placeholder so no entry is null before loadtexture runs.
        for (IC[0] = 0; IC[0] <= 255; IC[0]++) {
            tex[IC[0]] = Image.createImage(1, 1);
        }
        ;
        tex8 = new Image[256];
        for (IC[0] = 0; IC[0] <= 255; IC[0]++) {
            tex8[IC[0]] = Image.createImage(1, 1);
        }
        ;
        sun = Image.createImage(1, 1);

        plr = new Image[2];
        for (IC[0] = 0; IC[0] <= 1; IC[0]++) {
            plr[IC[0]] = Image.createImage(1, 1);
        }
        ;

        gui = new Image[2];
        for (IC[0] = 0; IC[0] <= 1; IC[0]++) {
            gui[IC[0]] = Image.createImage(1, 1);
        }
        ;

        invslot = 0;
        inv = new R_0[36];
        for (IC[0] = 0; IC[0] <= 35; IC[0]++) {
            inv[IC[0]] = new R_0();
        }
        ;

        drop = new R_1[256];
        for (IC[0] = 0; IC[0] <= 255; IC[0]++) {
            drop[IC[0]] = new R_1();
        }
        ;

        del1 = 0;
        del2 = 0;
        dt = 0;
        time = 0;
        fps = 0;
        deb = 0;

        loadtexture();

        randoms.srand((int) System.currentTimeMillis());

        newworld();

        velx = 2;
        acc = 1;

        // Spawns at column 128 (pixel 2048), with y placed on the generated surface by getply.
        x = 128 * 16;
        y = (worldgen.getply());

        del1 = (int) System.currentTimeMillis();

        while (true) {

            // keyhandler runs before phyhandler so a jump's vely is used in the same frame; the
            // debug text comes after draw so it lies over the scene.
            proc_fps();

            keyhandler();

            phyhandler();

            game();

            draw();

            if (deb == -1) {
                G.setColor(0, 0, 0);

                // X and CURX are shown relative to column 128, the spawn column.
                G.drawString("X:" + (x / 16 - 128) + "", 0, 0, Graphics.LEFT | Graphics.TOP);
                G.drawString("Y:" + y / 16 + "", 0, 16, Graphics.LEFT | Graphics.TOP);

                G.drawString("CURX:" + (curx - 128) + "", 0, 32, Graphics.LEFT | Graphics.TOP);
                G.drawString("CURY:" + cury + "", 0, 48, Graphics.LEFT | Graphics.TOP);

                G.drawString("FPS:" + fps + "", 0, 64, Graphics.LEFT | Graphics.TOP);
            }

            ;

            maxfps();

            T.repaint();
            T.serviceRepaints();

            Thread.sleep(1);

            if (false) {
                FW.fw.destroyApp(true);

                break;
            }

            ;
        }
        ;
    }
}
