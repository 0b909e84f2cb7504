/*
 * A plain equality test of two int codes that treats no value specially.
 */
package misc;

/**
 * Compares the direction code of a route stop (1 As, 2 Di, 3 unknown) with a wanted one.
 */
public class LogLevels {

    public static boolean hasVerso(int verso, int wanted) {
        return verso == wanted;
    }
}
