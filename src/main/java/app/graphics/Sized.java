package app.graphics;

/**
 * Reports an integer width and height for an object that must be disposed when it is no longer
 * used.
 */
public interface Sized {
    void dispose();

    int getHeight();

    int getWidth();

    public final class SizedCompanion {
        public static final SizedCompanion instance = new SizedCompanion();
    }
}
