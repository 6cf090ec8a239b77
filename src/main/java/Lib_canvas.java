import javax.microedition.lcdui.Image;

/* Image helpers */
public class Lib_canvas {
    /* The w x h piece of img at x y, turned by rot (a Sprite transform; 0 leaves it unturned) */
    public static Image rotate_image_from_image(Image img, int x, int y, int w, int h, int rot) throws Exception {
        return Image.createImage(img, x, y, w, h, rot);
    }

    /* img scaled to w x h, nearest pixel */
    public static Image resize_image(Image img, int w, int h) throws Exception {
        int sw = img.getWidth();
        int sh = img.getHeight();
        int[] src = new int[sw * sh];
        int[] dst = new int[w * h];
        int x = 0;
        int y = 0;

        img.getRGB(src, 0, sw, 0, 0, sw, sh);

        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                // The source row is y*sh/h and the column is x*sw/w. Multiplying before dividing
                // keeps it exact: an 8-wide image scaled to 16 reads column 2 for x=5.
                dst[y * w + x] = src[(y * sh / h) * sw + x * sw / w];
            }
        }

        // true keeps each pixel's alpha.
        return Image.createRGBImage(dst, w, h, true);
    }
}
