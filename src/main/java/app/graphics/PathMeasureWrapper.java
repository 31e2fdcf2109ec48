package app.graphics;

/**
 * Measures a path, reporting its length and testing a start–stop range against the path once it
 * has been set.
 */
public interface PathMeasureWrapper {
    float getLength();

    boolean isPointOnPath(float start, float stop, PathWrapper path, boolean startWithMoveTo);

    void setPath(PathWrapper path, boolean forceClosePath);
}
