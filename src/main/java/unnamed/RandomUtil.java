package unnamed;

import java.util.Random;

public final class RandomUtil {
    private static final int LENGTH = 8;
    private static final Random RANDOM = new Random();

    /**
     * A random string of 8 characters taken from the given alphabet.
     */
    public static String randomString(char[] chars) {
        StringBuilder sb = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            // An empty alphabet makes nextInt throw IllegalArgumentException, and a null one
            // throws NullPointerException.
            sb.append(chars[RANDOM.nextInt(chars.length)]);
        }
        return sb.toString();
    }
}
