package se.pelrabex.mt.tools.graphics;

import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

public final class MTRenderingHints {
    private MTRenderingHints() {
    }

    /** The desktop's font hints, or text antialiasing where the desktop names none. */
    public static Map<?, ?> getDesktopRenderingHints() {
        Map<?, ?> hints = (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        return hints != null ? hints : Map.of(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
}
