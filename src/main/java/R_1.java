/* Dropped item; item_d 0 is none */
public class R_1 {
    public int item_d;
    /**
     * Pixel position: digging block column 129 leaves x_d 129*16.
     */
    public int x_d;
    public int y_d;
}
