package text;

/** Places a length inside another. */
public final class Centering {
    private Centering() {
    }

    /** origin + (outer - inner) / divisor; a divisor of 2 centres inner in outer. */
    public static float center(float outer, float inner, float divisor, float origin) {
        return origin + (outer - inner) / divisor;
    }
}
