/* Random number generator class */
public class randoms {
    public static int seed = 0;

    public static int rand() throws Exception  {
        int rand = 0;

        // Multiplies seed with int overflow and no increment, then halves and takes the absolute
        // value, so results are never negative.
        seed = seed * 1103515245;
        rand = Math.abs(seed / -2);

        return rand;
    }

    public static void srand(int seed) throws Exception  {
        randoms.seed = seed;
    }

    public static int rnd(int limit) throws Exception {
        int rand = 0;

        rand = rand();

        rand = rand % limit;

        return rand;
    }

    public static int rnd_pr(int probability, int if_true_ret, int if_false_ret) throws Exception {
        int ret = 0;

        // rnd(101) returns 0..100, so probability p is true on p+1 of those 101 values, for
        // example 31 for 30.
        if (probability >= rnd(100 + 1)) {
            ret = if_true_ret;
        } else {
            ret = if_false_ret;
        }

        ;

        return ret;
    }
}
