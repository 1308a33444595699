/*
 * Shared colour constants: a light background and border, selection and text colours, three grays
 * from light to dark, and border and header pairs for dashboard panels. java.awt.Color is
 * immutable, so sharing these objects is harmless.
 */
package se.pelrabex.mt.ui.laf;

import java.awt.Color;

/** The program's colours. */
public final class UIColorScheme {
    public static final Color PELRABEX_BACKGROUND = new Color(250, 250, 250);
    public static final Color PELRABEX_BORDER_COLOR = new Color(210, 210, 210);
    /**
     * Same object as the border colour, so the two always match.
     */
    public static final Color PELRABEX_SCROLL_PANE_BORDER_COLOR = PELRABEX_BORDER_COLOR;
    public static final Color PELRABEX_SELECTION = new Color(220, 232, 245);
    public static final Color PELRABEX_TEXT_COLOR = new Color(40, 40, 40);
    public static final Color PELRABEX_GRAY_LIGHT = new Color(170, 170, 170);
    public static final Color PELRABEX_GRAY_MEDIUM = new Color(130, 130, 130);
    public static final Color PELRABEX_GRAY_DARK = new Color(70, 70, 70);
    /**
     * In each dashboard pair, the border is the darker tone and the header the lighter one.
     */
    public static final Color DASHBOARD_ORANGE_BORDER = new Color(214, 120, 40);
    public static final Color DASHBOARD_ORANGE_HEADER = new Color(240, 150, 60);
    public static final Color DASHBOARD_TURQUOISE_BORDER = new Color(30, 150, 150);
    public static final Color DASHBOARD_TURQUOISE_HEADER = new Color(60, 185, 180);
    public static final Color DASHBOARD_DARK_TURQUOISE_BORDER = new Color(20, 100, 110);
    public static final Color DASHBOARD_DARK_TURQUOISE_HEADER = new Color(35, 130, 140);

    /**
     * Private constructor, because the class only holds constants.
     */
    private UIColorScheme() {
    }
}
