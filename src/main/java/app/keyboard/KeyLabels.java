package app.keyboard;

/**
 * Key captions of the keyboard. The letter and symbol arrays are shuffled in place when the
 * keyboard is built shuffled.
 */
public class KeyLabels {
    /**
     * Three rows of 10, 9 and 7 letters.
     */
    public static String[] letterKeys = {
            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
            "a", "s", "d", "f", "g", "h", "j", "k", "l",
            "z", "x", "c", "v", "b", "n", "m"};

    /**
     * The number pad: three rows of three, the tenth digit on the bottom row.
     */
    public static String[] symbolKeys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    /**
     * Mode switches: numbers, symbols, letters (as KeyButton reads them).
     */
    public static String[] switchKeys = {"123", "#%", "ABC"};

    /**
     * Shift and delete.
     */
    public static String[] functionKeys = {"↑", "删除"};
}
