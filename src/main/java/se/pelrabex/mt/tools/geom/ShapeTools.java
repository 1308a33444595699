package se.pelrabex.mt.tools.geom;

public final class ShapeTools {
    private ShapeTools() {
    }

    /** Where a popup's arrow points. */
    public enum Direction { TOP }
}
