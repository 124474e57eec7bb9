package d.b.a;

/**
 * Stand-in for the host's holder of the current performance-monitor client (static field "a",
 * which the plugin's crash handler swaps by reflection).
 */
public class PmcHolder {
    static b a = new b();
}
