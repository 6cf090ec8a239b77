/* Inventory slot */
public class R_0 {
    public int item_i;
    /**
     * How many of item_i the slot holds; pickup stacks up to 64.
     */
    public int sum_i;
}
